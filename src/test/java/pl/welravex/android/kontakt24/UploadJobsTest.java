/*
 * Walks the add-content flow page by page, clicking ids on whatever fragment MainActivity
 * currently shows, and plays the device's part where the app reaches outside itself. It answers
 * the gallery picker with a file served through the Gallery provider, and it runs
 * FileUploadService from the intent the upload page started. Each test then checks the final page,
 * the notification posted under the upload id, and what the server lists for hot topic 1. App.User
 * decides the route: left null, a sender must fill the anonymous form and lands on the home page;
 * set, the form is skipped and the flow ends in My submissions.
 */
package pl.welravex.android.kontakt24;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;

import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.fragments.HomeFragment;
import pl.welravex.android.kontakt24.fragments.MySubmissionsFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.UploadFragment;
import pl.welravex.android.kontakt24.models.UserModel;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.proxydata.UserLogin;
import pl.welravex.android.kontakt24.services.fileupload.FileUploadService;
import pl.welravex.android.kontakt24.utils.listeners.AddContentToHotTopicClickListener;

import standin.StandInServer;

/** Jobs 13 to 15 (photos, a video, an opinion) and the upload page's refusal and back key. */
public class UploadJobsTest extends AppTestSupport {

    /**
     * Launched fresh before each test.
     */
    private MainActivity activity;

    @Before
    public void startApp() {
        // Registered under the authority that pick's content URIs use, so the app's media queries
        // on those URIs reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity = launch(MainActivity.class, null);
    }

    @Test
    public void sendPhotosAnonymouslyToHotTopic() throws Exception {
        // Called with no view, to open the flow for hot topic 1 without a row to click.
        new AddContentToHotTopicClickListener(1, "Burza").onClick(null);
        click(R.id.choosePhotoButton);
        // Kept so the bytes the server stored can be compared with the file later.
        File first = file("burza.png", png(8));
        pick(activity, first);
        click(R.id.addPhotoButton);
        pick(activity, file("chmury.png", png(6)));
        assertEquals(2, ((GridView) view(R.id.photosGrid)).getAdapter().getCount());
        click(R.id.nextButton);
        describe("Burza w Gdańsku");
        click(R.id.anonymousButton);
        fillForm(activity, true, "Jan", "jan@example.pl");
        click(R.id.publishButton);

        // The notification is looked up under the same id the upload intent carried.
        int id = runUpload();
        assertEquals(View.VISIBLE, view(R.id.okButtonContainer).getVisibility());
        assertEquals(activity.getString(R.string.uploading_completed), ((TextView) view(R.id.filesTitle)).getText().toString());
        Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Zakończono", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        click(R.id.okButton);
        // An anonymous sender goes back to the home page.
        assertTrue(page() instanceof HomeFragment);

        JsonNode material = topicMaterial("Burza w Gdańsku");
        assertEquals("ARTICLE_GALLERY", material.get("type").asText());
        assertEquals("Jan", material.get("authorNick").asText());
        assertEquals(2, material.get("attachments").size());
        // The first stored attachment matches the picked file byte for byte.
        try (InputStream sent = new URL(material.get("attachments").get(0).get("url").asText()).openStream()) {
            assertArrayEquals(Files.readAllBytes(first.toPath()), sent.readAllBytes());
        }
    }

    @Test
    public void sendVideoAsUserFromAppBar() throws Exception {
        // Setting a user here means the flow below has no anonymous step.
        App.User = seedUser();
        activity.findViewById(R.id.appBarAdd).performClick();
        click(R.id.chooseVideoButton);
        // Only the file's arrival matters here; its 3000 zero bytes are never checked.
        pick(activity, file("ulewa.mp4", new byte[3000]));
        click(R.id.nextButton);
        describe("Ulewa na Mokotowie");
        click(R.id.publishButton);

        runUpload();
        assertEquals(View.VISIBLE, view(R.id.okButtonContainer).getVisibility());
        click(R.id.okButton);
        assertTrue(page() instanceof MySubmissionsFragment);
        ListView list = (ListView) view(R.id.userMaterialsList);
        waitUntil(() -> list.getAdapter() != null);
        HotTopicMaterial sent = null;
        // Scans every row and keeps the last one with the title, so duplicates do not fail the
        // search.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HotTopicMaterial material = (HotTopicMaterial) list.getAdapter().getItem(i);
            sent = "Ulewa na Mokotowie".equals(material.title) ? material : sent;
        }
        assertNotNull("not in My submissions", sent);
        assertEquals("ARTICLE_VIDEO", sent.type);
    }

    @Test
    public void sendOpinionToHotTopicAnonymouslyAndAsUser() throws Exception {
        sendOpinion("Grad wielkości orzecha");
        assertTrue(page() instanceof HomeFragment);
        App.User = seedUser();
        sendOpinion("Zalane ulice w Sopocie");
        assertTrue(page() instanceof MySubmissionsFragment);

        JsonNode anonymous = topicMaterial("Grad wielkości orzecha");
        assertEquals("ARTICLE_OPINION", anonymous.get("type").asText());
        assertEquals("Jan", anonymous.get("authorNick").asText());
        // The signed-in send carries the seeded user's id, 12, under related.user.
        assertEquals(12, topicMaterial("Zalane ulice w Sopocie").path("related").path("user").path("id").asInt());
    }

    @Test
    public void refusedUploadKeepsBackKeyAndRetriesWithNewId() throws Exception {
        activity.findViewById(R.id.appBarAdd).performClick();
        click(R.id.chooseVideoButton);
        pick(activity, file("film.wmv", new byte[100]));
        click(R.id.nextButton);
        describe("Film");
        click(R.id.anonymousButton);
        fillForm(activity, true, "Jan", "jan@example.pl");
        click(R.id.publishButton);

        // The test expects this 100-byte .wmv send to end in the error state rather than finish.
        int id = runUpload();
        assertEquals(View.VISIBLE, view(R.id.errorContainer).getVisibility());
        assertEquals(View.GONE, view(R.id.fileUploadContainer).getVisibility());
        Notification failed = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Wystąpił błąd", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Back while the error shows keeps the upload page instead of leaving it.
        activity.onBackPressed();
        assertTrue(page() instanceof UploadFragment);
        click(R.id.errorButton);
        assertEquals(View.GONE, view(R.id.errorContainer).getVisibility());
        // Retrying hides the error and starts the service again with the previous id plus one, so
        // each attempt gets a new id.
        assertEquals(id + 1, shadowOf(activity).getNextStartedService().getIntExtra(FileUploadService.UPLOAD_ID, 0));
    }

    private void sendOpinion(String opinion) {
        new AddContentToHotTopicClickListener(1, "Burza").onClick(null);
        click(R.id.opinionButton);
        ((EditText) view(R.id.opinion)).setText(opinion);
        click(R.id.nextButton);
        // The anonymous form appears only when nobody is signed in.
        if (App.User == null) {
            click(R.id.anonymousButton);
            fillForm(activity, true, "Jan", "jan@example.pl");
        }
        click(R.id.publishButton);
        waitUntil(() -> view(R.id.okButtonContainer).getVisibility() == View.VISIBLE);
        // An opinion is sent without starting FileUploadService.
        assertNull(shadowOf(activity).getNextStartedService());
        click(R.id.okButton);
    }

    private void describe(String title) {
        ((EditText) view(R.id.contentTitle)).setText(title);
        click(R.id.nextButton);
    }

    /** The host's part: starts the service the upload page asked for and lets it run out. */
    private int runUpload() {
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(FileUploadService.class.getName(), start.getComponent().getClassName());
        // Creates the service and delivers the start intent with no flags and start id 1. Its
        // finish shows only through stopSelf, which the wait watches for.
        FileUploadService service = Robolectric.buildService(FileUploadService.class, start).create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        // Returns 0 when the intent carries no upload id.
        return start.getIntExtra(FileUploadService.UPLOAD_ID, 0);
    }

    private Fragment page() {
        // Idling first runs pending fragment transactions, so a page switched by the last click is
        // the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return currentPage(activity);
    }

    private View view(int id) {
        // Searches only the current page's views, unlike fillForm, which searches the whole
        // activity.
        return page().getView().findViewById(id);
    }

    private void click(int id) {
        // Idling after the click lets the next lookup see whatever page the click led to.
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UserModel seedUser() {
        UserLogin login = new UserLogin();
        login.userId = 12;
        login.token = "5f2b9c1e7a44d0b3e6a1";
        login.nick = "Marta_Reporterka";
        return new UserModel(login);
    }

    private static JsonNode topicMaterial(String title) throws IOException {
        // Reads only the first page of hot topic 1's materials and returns the first whose title
        // matches, so a material listed later is not found.
        for (JsonNode item : new ObjectMapper().readTree(new URL(StandInServer.BASE + "api/hottopics/1/materials?page=1"))) {
            JsonNode material = item.path("related").path("material");
            if (title.equals(material.path("title").asText())) {
                return material;
            }
        }
        throw new AssertionError("hot topic 1 has no material " + title);
    }

    static void fillForm(Activity activity, boolean terms, String nick, String email) {
        ((CheckBox) activity.findViewById(R.id.terms)).setChecked(terms);
        ((EditText) activity.findViewById(R.id.nick)).setText(nick);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
    }

    static File file(String name, byte[] data) throws IOException {
        // Writes into the app's files directory, replacing any earlier file of that name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank size-by-size bitmap encoded as PNG, so different sizes give different bytes.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The host's part of a gallery pick: answers the picker the app started with the file's uri. */
    static void pick(Activity activity, File picked) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the app's latest request for a result is a pick.
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The file's absolute path becomes the URI path after the gallery authority, which
        // Gallery.query returns as the file location.
        Uri uri = Uri.parse("content://gallery" + picked.getPath());
        // Each read of the URI opens a fresh stream on the file.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picked);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Delivers the pick as RESULT_OK with the URI, then idles so the app handles it before the
        // next step.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store as a picker's answer reaches it: the picked file's path. */
    public static class Gallery extends ContentProvider {

        /**
         * Static, so a value set by one test carries into the following ones.
         */
        static int orientation = 0;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, and MatrixCursor's row builder skips any
            // of the two columns that it leaves out.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(MediaStore.MediaColumns.DATA, uri.getPath()).add(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
