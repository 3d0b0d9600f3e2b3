/*
 * Sends the content gathered in App.UploadData, shows its progress, and then lets the user confirm
 * or retry. Opinions go straight to ServerDataProxy, with UploadOpinionCallback updating the
 * opinion panel. Other content types start FileUploadService with a fresh upload id, and that
 * flow's progress, completion and failure reach UploadStateReceiver as local broadcasts. The
 * receiver is registered before the upload starts and is unregistered in onDestroy. The OK button
 * reports completion through EventBroker, and the error button runs startUpload again.
 */
package pl.welravex.android.kontakt24.fragments.addcontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.fragments.PageFragment;
import pl.welravex.android.kontakt24.models.UploadModel;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.services.fileupload.FileUploadService;
import pl.welravex.android.kontakt24.utils.BroadcastMessages;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class UploadFragment extends PageFragment {

    /**
     * A static counter shared by every instance, so each file upload started in the process gets a
     * new id: 1, 2, 3 and so on, with retries included.
     */
    private static final AtomicInteger uploadId = new AtomicInteger(0);

    private View rootView;
    private View fileUploadContainer;
    private View opinionUploadContainer;
    private View progressContainer;
    private View okButtonContainer;
    private View errorContainer;
    private TextView filesTitle;
    private TextView opinionTitle;
    private TextView progressText;
    private TextView messageTextView;
    private ImageWithTextButton okButton;
    private ImageWithTextButton errorButton;
    private ProgressBar uploadProgress;
    private ProgressBar opinionProgress;
    private UploadStateReceiver broadcastReceiver;
    private int uploadedFiles = 0;
    private int totalFiles = 0;

    public static final UploadFragment newInstance() {

        return new UploadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the existing view on return from the back stack, so the upload is not sent again.
        // A view still attached is detached first, because a view can have only one parent.
        if (rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_add_content_upload, container, false);
        fileUploadContainer = rootView.findViewById(R.id.fileUploadContainer);
        opinionUploadContainer = rootView.findViewById(R.id.opinionUploadContainer);
        errorContainer = rootView.findViewById(R.id.errorContainer);
        filesTitle = rootView.findViewById(R.id.filesTitle);
        opinionTitle = rootView.findViewById(R.id.opinionTitle);
        messageTextView = rootView.findViewById(R.id.message);
        progressText = rootView.findViewById(R.id.progressText);
        uploadProgress = rootView.findViewById(R.id.uploadProgress);
        opinionProgress = rootView.findViewById(R.id.opinionProgress);
        okButton = rootView.findViewById(R.id.okButton);
        errorButton = rootView.findViewById(R.id.errorButton);
        okButtonContainer = rootView.findViewById(R.id.okButtonContainer);
        progressContainer = rootView.findViewById(R.id.progressContainer);

        ButtonClickListener buttonClickListener = new ButtonClickListener();
        okButton.setOnClickListener(buttonClickListener);
        errorButton.setOnClickListener(buttonClickListener);

        broadcastReceiver = new UploadStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastMessages.UPLOAD_PROGRESS);
        intentFilter.addAction(BroadcastMessages.UPLOAD_COMPLETED);
        intentFilter.addAction(BroadcastMessages.UPLOAD_FAILED);
        // Registered only once per fragment instance, because a rebuilt view returns early above.
        // LocalBroadcastManager delivers only what is sent through the same manager within the
        // app.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);

        startUpload();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the single registration made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    private void startUpload() {

        // Hides any earlier error panel, because a retry from the error button also enters here.
        errorContainer.setVisibility(View.GONE);
        if (App.UploadData.getType() == UploadModel.ContentType.OPINION) {

            opinionUploadContainer.setVisibility(View.VISIBLE);
            fileUploadContainer.setVisibility(View.GONE);

            // A null user id marks an anonymous opinion, which is sent with nick, email and phone
            // instead of user id and token.
            if (App.UploadData.getUserId() == null) {
                ServerDataProxy.uploadOpinionAnonymousAsync(App.UploadData.getContent(),
                        App.UploadData.getNick(),
                        App.UploadData.getEmail(),
                        App.UploadData.getHotTopicId(),
                        new UploadOpinionCallback(),
                        App.UploadData.getPhone());
            } else {
                ServerDataProxy.uploadOpinionAsync(App.UploadData.getContent(),
                        App.UploadData.getUserId(),
                        App.UploadData.getUserToken(),
                        App.UploadData.getHotTopicId(),
                        new UploadOpinionCallback());
            }
        } else {

            opinionUploadContainer.setVisibility(View.GONE);
            fileUploadContainer.setVisibility(View.VISIBLE);
            // A new id for each start. The intent carries only this id and nothing from
            // App.UploadData.
            int currentUploadId = uploadId.incrementAndGet();

            Intent intent = new Intent(getActivity(), FileUploadService.class);
            intent.putExtra(FileUploadService.UPLOAD_ID, currentUploadId);

            getActivity().startService(intent);
        }
    }

    @Override
    public boolean handleBackKeyPress() {
        // This page answers true to every back key press.
        return true;
    }

    private class UploadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String message = intent.getStringExtra("message");

            Timber.d("Broadcast message received: " + action);
            if (BroadcastMessages.UPLOAD_PROGRESS.equals(action)) {

                // progressTotal is a percentage that feeds both the bar and the text: 42 shows
                // "42%". A missing extra reads as 0.
                int total = intent.getIntExtra("progressTotal", 0);
                uploadProgress.setProgress(total);
                progressText.setText(Integer.toString(total) + '%');
                messageTextView.setText(message);

            } else if (BroadcastMessages.UPLOAD_COMPLETED.equals(action)) {

                // Completion sets the bar to 100 whatever the last progress value was, then swaps
                // the progress panel for the OK button.
                uploadProgress.setProgress(100);
                filesTitle.setText(App.getContext().getResources().getString(R.string.uploading_completed));
                okButtonContainer.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);

            } else if (BroadcastMessages.UPLOAD_FAILED.equals(action)) {

                // Both panels are hidden, so the error panel replaces whichever one was showing.
                opinionUploadContainer.setVisibility(View.GONE);
                fileUploadContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (view == okButton) {

                // Sent as the message payload: true when a user id was set, false for an anonymous
                // upload.
                Boolean byUser = App.UploadData.getUserId() != null;
                EventBroker.broadcastMessage(EventBroker.Message.UploadCompleted, byUser);

            } else if (view == errorButton) {
                // Repeats the whole upload from the start with the current App.UploadData; a file
                // upload gets a new id.
                startUpload();
            }
        }
    }

    /**
     * Only a 2xx response counts as success. Any other status, like a transport failure in
     * onFailure, shows the error panel.
     */
    private class UploadOpinionCallback implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            if (response.isSuccessful()) {

                opinionTitle.setText(App.getContext().getResources().getString(R.string.uploading_completed));
                opinionProgress.setVisibility(View.GONE);
                okButtonContainer.setVisibility(View.VISIBLE);

            } else {
                // Only the opinion panel needs hiding here, because startUpload already hid the
                // file panel for opinions.
                opinionUploadContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {

            Timber.e(t.getMessage());

            opinionUploadContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }
}
