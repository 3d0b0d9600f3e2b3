/*
 * Runs one upload in the background as a started service. onStartCommand captures the shared
 * App.UploadData model and hands it to a new thread. That thread shows a foreground notification,
 * runs an UploadTask synchronously, then swaps in a final notification and stops the service for
 * that start id. UploadTask calls back into the package-private broadcast methods, which send
 * local broadcasts and refresh the notification under the same upload id, so a single entry is
 * updated in place. Every notification builder gets its channel id from getNotificationChannel,
 * which registers the channel first on Android O and later.
 */
package pl.welravex.android.kontakt24.services.fileupload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Random;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.models.UploadModel;
import pl.welravex.android.kontakt24.utils.BroadcastMessages;

import timber.log.Timber;

public class FileUploadService extends Service
{
    public static final String UPLOAD_ID = "UploadId";
    private static Random random = new Random();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Timber.v("FileUploadService onStartCommand");
        // Read here on the main thread so the worker uses the model that was current for this
        // start, even if App.UploadData is reassigned before the thread runs.
        final UploadModel model = App.UploadData;

        Runnable uploadTask = () -> {
            handleUpload(intent, model);
            Timber.v("FileUploadService stopSelf");
            // stopSelf(startId) stops the service only if no newer start request has arrived, so
            // an overlapping upload keeps it alive.
            stopSelf(startId);
        };

        // onStartCommand runs on the main thread, so the blocking network upload must run on its
        // own thread.
        Thread thread = new Thread(uploadTask);
        thread.start();

        // With START_NOT_STICKY the system does not recreate the service after the process is
        // killed, so handleUpload is never re-run without an intent.
        return START_NOT_STICKY;
    }

    private void handleUpload(Intent intent, UploadModel model) {
        // Falls back to 1 when the extra is missing. The same id is used for startForeground and
        // every later notify, so they all replace one notification.
        final int uploadId = intent.getIntExtra(UPLOAD_ID, 1);

        final Notification notification = new NotificationCompat.Builder(this, getNotificationChannel())
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("Dodawanie materiału")
                .setContentText("Rozpoczynanie wysyłania... ")
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(App.getContext(), 0, new Intent(), 0))
                .build();

        // The service enters the foreground before the long upload starts, so it keeps running
        // while the upload is in progress.
        startForeground(uploadId, notification);

        UploadTask task = new UploadTask(this, uploadId, model);
        // This blocks until the whole upload is done. start() catches every exception and tells
        // whether the upload went through, so the steps below also run after a failure.
        boolean uploaded = task.start();
        // Removes the ongoing foreground notification. The non-ongoing one posted below under the
        // same id replaces it and can be dismissed.
        stopForeground(true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                getNotificationChannel())
                .setSmallIcon(R.drawable.logo_alpha)
                .setContentTitle("Dodawanie materiału")
                .setContentText(uploaded ? "Zakończono" : "Wystąpił błąd")
                .setOngoing(false)
                .setContentIntent(PendingIntent.getActivity(App.getContext(), 0, new Intent(), 0));
        // Zero max and zero progress hide the progress bar in the final notification.
        builder.setProgress(0, 0, false);
        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(uploadId, builder.build());
    }

    /**
     * UploadTask calls this after each finished file and repeatedly while bytes are written.
     * uploadedFileIndex is the count of files already finished.
     */
    void broadcastUploadProgress(int uploadId, int uploadedFileIndex, int totalFiles, int totalProgress) {
        Intent broadcast = new Intent();
        broadcast.setAction(BroadcastMessages.UPLOAD_PROGRESS);
        broadcast.putExtra("filesUploaded", uploadedFileIndex);
        broadcast.putExtra("filesTotal", totalFiles);
        broadcast.putExtra("progressTotal", totalProgress);
        // Adds one to turn the finished count into the position of the file being sent, e.g. 0
        // finished of 3 shows file 1 of 3.
        broadcast.putExtra("message", String.format(App.getContext().getResources().getString(R.string.uploading_file), uploadedFileIndex + 1, totalFiles));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                getNotificationChannel())
                .setSmallIcon(R.drawable.logo_alpha)
                .setContentTitle("Dodawanie materiału")
                .setContentText("Trwa wysyłanie... " + totalProgress + "%")
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(App.getContext(), 0, new Intent(), 0));
        builder.setProgress(100, totalProgress, false);
        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(uploadId, builder.build());
    }

    /**
     * Sends only progress and message, without the file counts, so receivers must not rely on
     * filesUploaded or filesTotal for this action.
     */
    void broadcastProcessing(int uploadId, int totalProgress) {
        Intent broadcast = new Intent();
        broadcast.setAction(BroadcastMessages.UPLOAD_PROGRESS);
        broadcast.putExtra("progressTotal", totalProgress);
        broadcast.putExtra("message", "Przetwarzanie materiałów...");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                getNotificationChannel())
                .setSmallIcon(R.drawable.logo_alpha)
                .setContentTitle("Dodawanie materiału")
                .setContentText("Przetwarzanie materiałów... " + totalProgress + "%")
                .setContentIntent(PendingIntent.getActivity(App.getContext(), 0, new Intent(), 0));
        builder.setProgress(100, totalProgress, false);
        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(uploadId, builder.build());
    }

    /**
     * Posts no notification. handleUpload replaces it with the final one after UploadTask.start
     * returns true. A page impression is tracked before the broadcast goes out.
     */
    void broadcastCompletion() {
        Intent broadcast = new Intent();
        broadcast.setAction(BroadcastMessages.UPLOAD_COMPLETED);
        broadcast.putExtra("progressTotal", 100);
        broadcast.putExtra("message", "Wysyłanie zakończone");
        App.trackPageImpression();
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * e.getMessage() is null for the bare exceptions UploadTask throws, so the error extra may be
     * null. handleUpload later overwrites this notification with its own final one.
     */
    void broadcastFailure(int uploadId, Exception e) {
        Timber.d(e.getMessage());
        Intent broadcast = new Intent();
        broadcast.setAction(BroadcastMessages.UPLOAD_FAILED);
        broadcast.putExtra("message", "Wystąpił błąd");
        broadcast.putExtra("error", e.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                getNotificationChannel())
                .setSmallIcon(R.drawable.logo_alpha)
                .setContentTitle("Dodawanie materiału")
                .setContentText("Wystąpił błąd")
                .setOngoing(false)
                .setContentIntent(PendingIntent.getActivity(App.getContext(), 0, new Intent(), 0));
        builder.setProgress(100, 100, false);
        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(uploadId, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    private String getNotificationChannel() {
        // Called before every notification build. Re-creating a channel that already exists with
        // the same id does not add a second one, and builders before O ignore the returned id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.upload_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel("upload_notification", channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
        return "upload_notification";
    }
}
