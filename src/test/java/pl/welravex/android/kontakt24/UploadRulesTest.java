/*
 * Drives UploadTask, FileUploadService and MainActivity's add-content pages under Robolectric, and
 * checks the rules the sending flow must keep. Upload tests build an UploadModel with photos() and
 * collect the progress, completed and failed broadcasts with listen(). They run the task, then
 * idle the main looper before reading that list and the notification posted under the task's id.
 * Page tests set App.UploadData first and open a page through start(), which posts ShowPage on
 * EventBroker. They then click views and idle the looper after each step so the posted work runs.
 */
package pl.welravex.android.kontakt24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.addcontent.AnonymousFormFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.models.UploadModel;
import pl.welravex.android.kontakt24.models.UploadModel.ContentType;
import pl.welravex.android.kontakt24.proxydata.FileUploadInit;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.fileupload.FileUploadService;
import pl.welravex.android.kontakt24.services.fileupload.UploadTask;
import pl.welravex.android.kontakt24.utils.listeners.AddContentToHotTopicClickListener;

import standin.StandInServer;

/** The rules the sending jobs rest on: UploadTask's progress and failures, and the flow's pages. */
public class UploadRulesTest extends AppTestSupport {

    /**
     * listen() subscribes to exactly these three actions, so a broadcast under any other action
     * never reaches the captured list and the tests' indexes count only these.
     */
    private static final String PROGRESS = "pl.welravex.android.kontakt24.broadcast.uploadprogress";
    private static final String COMPLETED = "pl.welravex.android.kontakt24.broadcast.uploadcompleted";
    private static final String FAILED = "pl.welravex.android.kontakt24.broadcast.uploadfailed";

    @Test
    public void uploadProgressSharesFilesAndEndsProcessingAt98() throws Exception {
        // One 20000-byte file ahead of two 10-byte ones: the multipart entity streams the big file
        // in several 4 KB pieces, which lets progress move inside the first file's share (the
        // check for a value strictly between 0 and 32).
        UploadModel model = photos(UploadJobsTest.file("duza.jpg", new byte[20000]), UploadJobsTest.file("b.png", new byte[10]), UploadJobsTest.file("c.jpeg", new byte[10]));
        List<Intent> broadcasts = listen();
        new UploadTask(service(), 7, model).start();
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so the list
        // only fills after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> progress = new ArrayList<>();
        broadcasts.stream().filter(b -> PROGRESS.equals(b.getAction())).forEach(b -> progress.add(b.getIntExtra("progressTotal", -1)));
        assertEquals("Wysyłanie pliku 1 z 3", broadcasts.get(0).getStringExtra("message"));
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 32));
        // The expected values fit 98 points shared evenly over three files: after file 1, 98·1/3 ≈
        // 32.7 gives 32; after file 2, 98·2/3 ≈ 65.3 gives 65.
        assertTrue(progress.containsAll(List.of(32, 65)));
        // Progress may repeat a value but must never go back, across file boundaries too.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i - 1) <= progress.get(i));
        }
        // Order rule: the processing message at 98 is the second-to-last broadcast and COMPLETED
        // is the last, so no progress arrives after processing starts.
        Intent processing = broadcasts.get(broadcasts.size() - 2);
        assertEquals("Przetwarzanie materiałów...", processing.getStringExtra("message"));
        assertEquals(98, processing.getIntExtra("progressTotal", 0));
        assertEquals(COMPLETED, broadcasts.get(broadcasts.size() - 1).getAction());
        // The notification is looked up by the id given to UploadTask (7), and it is expected to
        // stay at 98 after completion.
        assertEquals(98, shadowOf(notification(7)).getProgress());
    }

    @Test
    public void unsupportedFileOrRefusedCheckFailsTheUpload() throws Exception {
        // The second file's extension is refused, so the task fails after the first of two files.
        UploadModel model = photos(UploadJobsTest.file("a.png", new byte[10]), UploadJobsTest.file("notatki.txt", new byte[10]));
        List<Intent> broadcasts = listen();
        UploadTask task = new UploadTask(service(), 8, model);
        task.start();
        shadowOf(Looper.getMainLooper()).idle();

        Intent failed = broadcasts.get(broadcasts.size() - 1);
        assertEquals(FAILED, failed.getAction());
        assertEquals("Extension not supported", failed.getStringExtra("error"));
        // The last progress before the failure is 49, which is 98·1/2: the first file's full share
        // and nothing of the refused one.
        assertEquals(49, broadcasts.get(broadcasts.size() - 2).getIntExtra("progressTotal", 0));
        assertEquals("Wystąpił błąd", notification(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        FileUploadInit unknown = new FileUploadInit();
        unknown.token = "nieznany";
        unknown.checkUriProd = StandInServer.BASE + "upload/check";
        assertThrows(Exception.class, () -> task.checkUpload(unknown, "sesja=0"));
    }

    @Test
    public void anonymousFormChecksTermsThenFieldsThenEmailFormat() {
        // UploadData must be set before the page opens; the assertNull below checks that no
        // refused attempt wrote the nick into it.
        App.UploadData = new UploadModel(ContentType.OPINION, 1);
        MainActivity activity = start(Page.AddContent_AnonymousForm, null);

        // The checks run in a fixed order: missing consent wins even with valid fields, then empty
        // required fields win over a malformed email, and only after that is the email format
        // judged.
        assertEquals(activity.getString(R.string.terms_prompt_message), publish(activity, false, "Jan", "jan@example.pl"));
        assertEquals(activity.getString(R.string.required_fields_prompt_message), publish(activity, true, "", "zly-adres"));
        assertEquals(activity.getString(R.string.incorrect_email_format), publish(activity, true, "Jan", "zly-adres"));
        // All three refusals leave the user on the form.
        assertTrue(currentPage(activity) instanceof AnonymousFormFragment);
        assertNull(App.UploadData.getNick());
    }

    @Test
    public void pickedAndCapturedPhotosStayAlignedWithThumbnailsOnRemoval() throws Exception {
        App.UploadData = new UploadModel(ContentType.PHOTOS, null);
        MainActivity activity = start(Page.AddContent_Photos, OpenMode.CHOOSE);
        UploadJobsTest.pick(activity, UploadJobsTest.file("a.png", UploadJobsTest.png(4)));
        activity.findViewById(R.id.addPhotoButton).performClick();
        UploadJobsTest.pick(activity, UploadJobsTest.file("b.png", UploadJobsTest.png(4)));
        // The build order gives grid items [a.png, b.png, captured]; third keeps the captured
        // photo's item so it can be compared after the removal.
        File captured = capture(activity);
        GridView grid = activity.findViewById(R.id.photosGrid);
        Object third = grid.getAdapter().getItem(2);
        assertNotNull(third);

        // Tapping position 1 removes b.png, so [a, b, captured] becomes [a, captured]; the file
        // list must shrink at the same index so thumbnails and files stay paired.
        grid.performItemClick(null, 1, 1);
        assertEquals(2, grid.getAdapter().getCount());
        assertSame(third, grid.getAdapter().getItem(1));
        assertEquals("/a.png", App.UploadData.getFiles().get(0).getValue2());
        assertEquals(captured, App.UploadData.getFiles().get(1).getValue1());
    }

    @Test
    public void turnedPhotoIsSentWholeAndUpright() throws Exception {
        App.UploadData = new UploadModel(ContentType.PHOTOS, null);
        MainActivity activity = start(Page.AddContent_Photos, OpenMode.CHOOSE);
        ByteArrayOutputStream wide = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, wide);
        // Gallery.orientation is static, so the finally block resets it and the 90° turn does not
        // leak into other tests.
        UploadJobsTest.Gallery.orientation = 90;
        try {
            UploadJobsTest.pick(activity, UploadJobsTest.file("szeroki.png", wide.toByteArray()));
        } finally {
            UploadJobsTest.Gallery.orientation = 0;
        }
        Bitmap sent = BitmapFactory.decodeFile(App.UploadData.getFiles().get(0).getValue1().getPath());
        // A 600×400 image turned by 90 must come out 400 wide and 600 high: rotated in full, not
        // cropped or scaled to the old frame.
        assertEquals(400, sent.getWidth());
        assertEquals(600, sent.getHeight());
    }

    @Test
    public void opinionOfferedOnlyForHotTopic() {
        MainActivity activity = start(Page.Home, null);
        activity.findViewById(R.id.appBarAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no hot topic chosen, the opinion choice is hidden.
        assertEquals(View.GONE, currentPage(activity).requireView().findViewById(R.id.opinionButton).getVisibility());
        // Topic id 0 counts as no topic: the button stays hidden even though a title is given.
        new AddContentToHotTopicClickListener(0, "Bez tematu").onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, currentPage(activity).requireView().findViewById(R.id.opinionButton).getVisibility());

        new AddContentToHotTopicClickListener(1, "Burza").onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Id 1 shows the button and puts the topic's title on the page.
        assertEquals(View.VISIBLE, currentPage(activity).requireView().findViewById(R.id.opinionButton).getVisibility());
        assertEquals("Burza", ((TextView) currentPage(activity).requireView().findViewById(R.id.hotTopicTitle)).getText().toString());
    }

    private MainActivity start(Page page, Object data) {
        // Registers the Gallery provider under the authority gallery before the activity launches,
        // then opens the page by posting ShowPage with the (page, data) pair.
        Robolectric.setupContentProvider(UploadJobsTest.Gallery.class, "gallery");
        MainActivity activity = launch(MainActivity.class, null);
        EventBroker.broadcastMessage(EventBroker.Message.ShowPage, new Tuple<>(page, data));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The host's part of the camera: writes a photo where the app asked and answers OK. */
    private static File capture(MainActivity activity) throws IOException {
        // Adds camera id 0 to Robolectric's ShadowCamera, which otherwise reports no cameras.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity.findViewById(R.id.takePhotoButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the app's external Pictures folder under the file name taken
        // from EXTRA_OUTPUT, so it sits where the app asked the camera to put it.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.write(photo.toPath(), UploadJobsTest.png(4));
        // Answers RESULT_OK with null data, as a camera does after writing to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    private static String publish(MainActivity activity, boolean terms, String nick, String email) {
        UploadJobsTest.fillForm(activity, terms, nick, email);
        activity.findViewById(R.id.publishButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestAlertDialog gives the last dialog shown, so each publish must open a new
        // dialog; otherwise the previous message is returned again.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static UploadModel photos(File... files) {
        UploadModel model = new UploadModel(ContentType.PHOTOS, null);
        model.setTitle("Burza");
        model.setNick("Jan");
        model.setEmail("jan@example.pl");
        for (File file : files) {
            // Each entry pairs the file with its bare name as the second value.
            model.getFiles().add(new Tuple<>(file, file.getName()));
        }
        return model;
    }

    private static FileUploadService service() {
        // create() runs onCreate before the service is handed to UploadTask.
        return Robolectric.buildService(FileUploadService.class).create().get();
    }

    private static Notification notification(int id) {
        // Gives the notification Robolectric recorded for that id, or null if none was posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static List<Intent> listen() {
        List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(PROGRESS);
        filter.addAction(COMPLETED);
        filter.addAction(FAILED);
        // Intents are appended in delivery order, which the tests rely on when they index from the
        // end.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        return broadcasts;
    }
}
