/*
 * Wraps VideoView so that one ObservableVideoViewListener hears about start, pause, resume, seek,
 * completion, error and buffering. The view registers itself as the prepared, completion and error
 * listener when it is built. It adds itself as the player's info listener only once the player is
 * prepared, so buffering events flow only after preparation. resumeFrom sets a flag that the next
 * seekTo consumes, so a resume does not also report a seek.
 */
package pl.welravex.android.kontakt24.controls;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import timber.log.Timber;

public class ObservableVideoView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Null until setListener is called; every callback checks it, so events raised before then are
     * dropped.
     */
    private ObservableVideoViewListener _listener = null;
    private MediaPlayer _mediaPlayer;
    private double aspectRatio = 0;
    /**
     * Set only by resumeFrom and cleared by the next seekTo, which then skips onVideoSeek.
     */
    private boolean isResumed = false;

    public ObservableVideoView(Context context) {
        super(context);
        attachListeners();
    }

    public ObservableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachListeners();
    }

    public ObservableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachListeners();
    }

    private void attachListeners() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (_listener != null) {
            _listener.onVideoError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and VideoView shows no error dialog of its own.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (_listener != null) {
            _listener.onVideoCompletion();
        }
    }

    @Override
    public void pause() {
        // Reports a pause on every call, even when the video was not playing.
        super.pause();
        if (_listener != null) {
            _listener.onVideoPaused();
        }
    }

    @Override
    public void start() {
        // Checked before super.start(), since afterwards isPlaying would be true; a position above
        // zero with playback stopped means a restart after a pause, while a first start from zero
        // reports nothing here.
        if (_listener != null && getCurrentPosition() > 0 && !isPlaying()) {
            _listener.onVideoResumed();
        }
        super.start();
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);

        if(isResumed) {
            isResumed = false;
        } else if (_listener != null) {
            _listener.onVideoSeek();
        }
    }

    public void resumeFrom(int position) {
        isResumed = true;
        // The flag must be set before seekTo so that this seek is not reported as a user seek.
        seekTo(position);
        start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _mediaPlayer = mp;
        mp.setOnInfoListener(this);
        if (_listener != null) {
            _listener.onVideoStart();
        }
    }

    public void setListener(ObservableVideoViewListener listener) {
        _listener = listener;
    }

    public ObservableVideoViewListener getListener() {
        return _listener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (_listener == null) {
            return false;
        }
        Timber.d("MediaPlayer info code: " + Integer.toString(what));

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            _listener.onVideoBufferingStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            _listener.onVideoBufferingEnd();
        }
        return true;
    }

    @Override
    protected void onMeasure(int measureSpecWidth, int measureSpecHeight) {
        // A zero or negative ratio falls back to VideoView's own measuring; only the spec sizes
        // are used, not their modes.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(measureSpecWidth);
            int height = MeasureSpec.getSize(measureSpecHeight);

            double finalWidth = width;
            double finalHeight = height;

            // Example for ratio 16/9 in a 1080 by 500 space: height 1080 / 1.778 = 607.5 exceeds
            // 500, so width shrinks to 500 / 607.5 * 1080 = 888.9 and the view measures 888 by
            // 500.
            if (aspectRatio >= 1) {
                double heightBaseOnRatio = finalWidth / aspectRatio;
                if (heightBaseOnRatio > finalHeight) {
                    finalWidth = finalHeight / heightBaseOnRatio * finalWidth;
                } else {
                    finalHeight = heightBaseOnRatio;
                }
            } else {
                // Example for ratio 0.5 in a 1080 by 1920 space: width 0.5 * 1920 = 960 fits
                // within 1080, so the view measures 960 by 1920.
                double widthBaseOnRatio = (int) (aspectRatio * finalHeight);
                if (widthBaseOnRatio > finalWidth) {
                    finalHeight = finalWidth / widthBaseOnRatio * finalHeight;
                } else {
                    finalWidth = widthBaseOnRatio;
                }
            }

            setMeasuredDimension((int) finalWidth, (int) finalHeight);
        } else {
            super.onMeasure(measureSpecWidth, measureSpecHeight);
        }
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
        invalidate();
    }

    public interface ObservableVideoViewListener {
        void onVideoStart();
        void onVideoCompletion();
        void onVideoSeek();
        void onVideoPaused();
        void onVideoResumed();
        void onVideoError();
        void onVideoBufferingStart();
        void onVideoBufferingEnd();
    }
}
