/*
 * Lets the user pick a video from the device or record one, shows its thumbnail, and queues the
 * file in App.UploadData before moving on. newInstance stores an open mode in the arguments;
 * onCreate reads it only on a first creation, and onCreateView fires the matching button once and
 * then resets it to NONE. Picker and camera results come back through onActivityResult, which
 * resolves a File and a path and appends them as a tuple to the shared upload list. Back clears
 * that list and pops the back stack; Next broadcasts ShowPage for the description page only when
 * at least one file is queued.
 */
package pl.welravex.android.kontakt24.fragments.addcontent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.OpenMode;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.PageFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.FileCache;
import pl.welravex.android.kontakt24.utils.IntentCodes;

public class VideoFragment extends PageFragment {
    private ImageWithTextButton recordVideoButton;
    private ImageWithTextButton addVideoButton;
    private ImageWithTextButton backButton;
    private ImageWithTextButton nextButton;
    private View rootView;
    private ImageView videoThumbnail;
    /**
     * The target file given to the camera app. It is set just before the capture activity starts
     * and read back when the RECORD_VIDEO result arrives.
     */
    private File capturedVideo;

    /**
     * The action requested for the first display. It stays null when there are no arguments or the
     * fragment is recreated, and in that case neither button is fired.
     */
    private OpenMode openMode;


    public static VideoFragment newInstance(OpenMode openMode) {
        VideoFragment f = new VideoFragment();
        Bundle bundle = new Bundle();
        // Stored as the enum constant's name so that onCreate can turn it back with
        // OpenMode.valueOf.
        bundle.putString("openMode", openMode.toString());
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects the key written by newInstance. A missing key would reach valueOf as null and
        // throw.
        // A fragment the system creates again has already acted on its open mode.
        if (bundle != null && savedInstanceState == null)
            openMode = OpenMode.valueOf(bundle.getString("openMode"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the reused view before the open-mode handling below, so an existing view never
        // launches the picker or camera again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_add_content_video, container, false);

        // The layout's photo-named ids hold the video buttons.
        this.addVideoButton = rootView.findViewById(R.id.addPhotoButton);
        this.recordVideoButton = rootView.findViewById(R.id.takePhotoButton);
        this.backButton = rootView.findViewById(R.id.backButton);
        this.nextButton = rootView.findViewById(R.id.nextButton);
        this.videoThumbnail = rootView.findViewById(R.id.videoThumbnail);

        // Created before the open-mode check because the simulated click goes through this same
        // listener.
        ButtonClickListener listener = new ButtonClickListener();
        this.addVideoButton.setOnClickListener(listener);
        this.recordVideoButton.setOnClickListener(listener);
        this.backButton.setOnClickListener(listener);
        this.nextButton.setOnClickListener(listener);

        // if bundle contains openMode, simulate click on particular button
        if (openMode == OpenMode.CHOOSE)
            listener.onClick(this.addVideoButton);
        else if (openMode == OpenMode.CAPTURE)
            listener.onClick(this.recordVideoButton);

        // clear openMode
        openMode = OpenMode.NONE;

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results return with nothing changed, and request codes other than
        // the two video codes are left to other handlers.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode != IntentCodes.CHOOSE_VIDEO && requestCode != IntentCodes.RECORD_VIDEO)
            return;

        // Both stay null if a step fails or finds nothing; the null check below then skips the
        // thumbnail and the queueing.
        File videoFile = null;
        String videoUrl = null;

        try {
            if (requestCode == IntentCodes.CHOOSE_VIDEO) {

                Uri selectedVideo = data.getData();

                // fails early if the picked video cannot be opened
                getActivity().getContentResolver().openInputStream(selectedVideo).close();

                // Asks the content resolver for MediaStore's DATA column, a filesystem path for
                // the picked content URI. If the cursor has no rows, videoFile stays null and
                // nothing is queued; a null cursor throws and reaches the catch below.
                String[] proj = {MediaStore.Video.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedVideo, proj, null, null, null);
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                    videoUrl = path;
                    videoFile = new File(path);
                }
                cursor.close();

            }
            else if (requestCode == IntentCodes.RECORD_VIDEO) {
                // fails early if the recorded video is missing
                new FileInputStream(capturedVideo).close();
                // For a recording, the same path serves both as the File and as the url string in
                // the queued tuple.
                videoUrl = capturedVideo.getPath();
                videoFile = capturedVideo;
            }
        }
        catch(Exception exc) {
            // Any failure is logged and shown as a generic error toast; the method then returns at
            // the null check because no file was set.
            exc.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
        }

        if (videoFile == null)
            return;

        // Builds a MINI_KIND thumbnail from the file path; createVideoThumbnail can return null
        // for an unreadable video, which leaves the image view empty.
        Bitmap bitmap =
                ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),MediaStore.Video.Thumbnails.MINI_KIND);
        videoThumbnail.setImageBitmap(bitmap);

        // Entries accumulate: each successful result appends one tuple, and Back in this fragment
        // clears the list.
        App.UploadData.getFiles().add(new Tuple(videoFile, videoUrl));
    }



    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == backButton) {
                // Empties the queued files before leaving so that a later visit starts without
                // this screen's earlier picks.
                App.UploadData.clearFiles();
                getFragmentManager().popBackStack();
            }
            else if (view == nextButton) {
                // Counts every file in the shared upload list, not only ones added on this screen;
                // with none queued a dialog blocks the move to the description page.
                if (App.UploadData.getFiles().size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.no_video_prompt);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    AlertDialog noVideoDialog = builder.create();
                    noVideoDialog.show();
                }
                else {
                    Tuple<Page, Object> data = new Tuple<>(Page.AddContent_ContentDescription, null);
                    EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
                }
            }
            else if (view == addVideoButton) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/x-ms-wmv", "video/mp4", "video/flv"});
                startActivityForResult(intent, IntentCodes.CHOOSE_VIDEO);
            }
            else if (view == recordVideoButton) {

                // Zero reported cameras means recording is impossible, so the user sees a
                // no-camera toast and no intent is started.
                if (Camera.getNumberOfCameras() == 0) {
                    Toast.makeText(App.getContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                try {
                    // When no file can be created, the method returns null; then nothing is
                    // launched and no message is shown.
                    File file = FileCache.createPublicVideoFile(getContext());
                    if (file != null) {
                        capturedVideo = file;
                        // The camera app writes through a content URI from FileProvider; the
                        // authority string must match the file provider configured for the app, or
                        // getUriForFile throws and the exception is only logged below.
                        Uri videoUri = FileProvider.getUriForFile(
                                getActivity(),
                                "pl.welravex.android.kontakt24.fileprovider",
                                file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                        startActivityForResult(intent, IntentCodes.RECORD_VIDEO);
                    }
                }
                catch (ActivityNotFoundException anf) {
                    // Thrown when no installed app handles video capture, which is reported to the
                    // user as having no camera.
                    Toast.makeText(App.getContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
                    anf.printStackTrace();
                }
                catch (Exception ex) {
                    // Any other failure, such as file creation or URI errors, is only logged, and
                    // no activity is started.
                    ex.printStackTrace();
                }
            }
        }
    }
}
