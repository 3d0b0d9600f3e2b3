/*
 * Plays the single video whose address another screen stores in App.VideoUrl. It finishes when
 * there is no address, when playback fails or completes, or when the user presses back over the
 * progress dialog. A progress dialog covers loading and buffering, and callbacks from
 * ObservableVideoView dismiss it and attach the media controls once playback starts. The pause and
 * resume hooks keep the playback position while the activity is in the background. Seek events are
 * debounced through a shared scheduler.
 */
package pl.welravex.android.kontakt24.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.Toast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ObservableVideoView;
import pl.welravex.android.kontakt24.utils.Utils;

import timber.log.Timber;

public class VideoActivity extends Activity {

	/**
	 * Static, so one scheduler thread is shared by every instance of this activity and outlives
	 * any single one.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	ProgressDialog progressDialog;
	ObservableVideoView videoPlayer;
	MediaController mediaController;
	private int stopPosition = 0;
	private boolean isVideoFinished = false;
	private ScheduledFuture future;
	private boolean isSeeking;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		videoPlayer = findViewById(R.id.videoPlayer);
		videoPlayer.setListener(new VideoPlayerListener());
		mediaController = new MediaController(this);

		// App.VideoUrl is set before this activity is started, as the home page's on-air list does
		// when an item is tapped.
		if (!Utils.isNullOrEmpty(App.VideoUrl))
			playVideo();
		else
			finish();
	}

	private void playVideo() {
		showProgressDialog(getResources().getString(R.string.loading_video));

		// String.replace swaps every occurrence, so ".../clip.flv" becomes ".../clip.mp4".
		String videoUrl = App.VideoUrl.replace("flv", "mp4");
		Timber.i("Video url: " + videoUrl);
		videoPlayer.setVideoPath(videoUrl);
		videoPlayer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Remember the current playback position
        stopPosition = videoPlayer.getCurrentPosition();
	}

	@Override
	public void onResume() {
		super.onResume();
        // A zero position means nothing was saved, as on the first resume after onCreate, so the
        // video is left to play from where it started.
        if (stopPosition > 0) {
            videoPlayer.resumeFrom(stopPosition);
        }
	}

	private class VideoPlayerListener implements ObservableVideoView.ObservableVideoViewListener {
		@Override
		public void onVideoPaused() {
		}

		@Override
		public void onVideoResumed() {
		}

		@Override
		public void onVideoStart() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The controller is attached only after playback starts, so it isn't shown while the
			// loading dialog is up.
			videoPlayer.setMediaController(mediaController);
		}

		@Override
		public void onVideoError() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

            Toast.makeText(App.getContext(), getResources().getString(R.string.error_playing_video), Toast.LENGTH_LONG).show();
            finish();
		}

		@Override
		public void onVideoCompletion() {
			isVideoFinished = true;
			finish();
		}

		@Override
		public void onVideoBufferingStart() {
			showProgressDialog(getResources().getString(R.string.buffering));
		}

		@Override
		public void onVideoBufferingEnd() {
			progressDialog.dismiss();
		}

		@Override
		public void onVideoSeek() {
			checkSeeking();
		}
	}

	private void showProgressDialog(String msg) {
		// Each call creates a new dialog and overwrites the field, so a dialog still showing is
		// dismissed first. Later dismiss calls act only on the most recent one.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		// Not cancelable, so back doesn't just close the dialog; the key listener below handles
		// back by leaving the activity.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					// abort buffering, dismiss dialog, and stop the activity
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					finish();
					return true;
				}

				return false;
			}
		});
		progressDialog.show();
	}

	/**
	 * Keeps isSeeking true until 1.5 s after the most recent seek, because each call cancels the
	 * pending reset and schedules a new one. For example, seeks at 0 ms and 1000 ms clear the flag
	 * at 2500 ms.
	 */
	void checkSeeking() {
		isSeeking = true;

		Runnable resetSeeking = new Runnable() {
			@Override
			public void run() {
				isSeeking = false;
			}
		};

		if (future != null) {
			future.cancel(true);
		}

		future = worker.schedule(resetSeeking, 1500, TimeUnit.MILLISECONDS);
	}
}
