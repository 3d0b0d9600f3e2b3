/*
 * Checks the rules the account flows rely on. EventBroker must deliver each message once per
 * subscriber and support partial and full unsubscribing. The saved user must be reloaded when the
 * app starts, and cleared or ignored when its id is 0. A refused sign-in must show the server's
 * message and cancel. A refused token in My submissions must show a retry button. A recycled list
 * row must show no leftover picture. The two recording subscribers write into one shared list and
 * are removed after each test.
 */
package pl.welravex.android.kontakt24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.adapters.myprofile.MySubmissionsMaterialsAdapter;
import pl.welravex.android.kontakt24.fragments.HomeFragment;
import pl.welravex.android.kontakt24.fragments.MySubmissionsFragment;
import pl.welravex.android.kontakt24.models.UserModel;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.proxydata.UserLogin;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.EventBroker.Message;

import standin.StandInServer;

/** The rules the account jobs rest on: EventBroker, the saved user, and the login and profile errors. */
public class AccountRulesTest extends AppTestSupport {

    private final List<String> heard = new ArrayList<>();
    /**
     * The prefix on each entry shows which subscriber heard the message and in what order relative
     * to the other.
     */
    private final EventBroker.ISubscriber first = (message, data) -> heard.add("first " + message);
    private final EventBroker.ISubscriber second = (message, data) -> heard.add("second " + message);
    @After
    public void stop() {
        EventBroker.unsubscribe(first);
        EventBroker.unsubscribe(second);
    }

    private MainActivity start() {
        return launch(MainActivity.class, null);
    }

    @Test
    public void eventBrokerDeliversOnceAndUnsubscribes() {
        EventBroker.subscribe(first, Message.Login, Message.Logout);
        // Subscribing the same listener to Login a second time must not make it hear Login twice,
        // as the single first entry below proves.
        EventBroker.subscribe(first, Message.Login);
        EventBroker.subscribe(second, Message.Login, Message.Logout);

        // Passing a message removes only that subscription, so the second listener still hears
        // Logout later.
        EventBroker.unsubscribe(second, Message.Login);
        EventBroker.broadcastMessage(Message.Login, null);
        assertEquals(List.of("first Login"), heard);

        // With no message given, every subscription of the first listener is dropped.
        EventBroker.unsubscribe(first);
        EventBroker.broadcastMessage(Message.Logout, null);
        // This Login reaches nobody: first has been removed, and second was unsubscribed from
        // Login only.
        EventBroker.broadcastMessage(Message.Login, null);
        assertEquals(List.of("first Login", "second Logout"), heard);
    }

    @Test
    public void savedUserIsRestoredAtStartAndCleared() {
        UserLogin login = new UserLogin();
        login.userId = 12;
        login.nick = "Marta_Reporterka";
        login.token = AccountJobsTest.TOKEN;
        UserModel.saveUser(new UserModel(login));

        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(12, App.User.getId());
        assertEquals("Marta_Reporterka", App.User.getNick());
        assertEquals(AccountJobsTest.TOKEN, App.User.getToken());
        // The login set no avatar, and the restored user reports an empty string rather than null.
        assertEquals("", App.User.getAvatarUrl());

        UserModel.clearSavedUser();
        assertNull(UserModel.getSavedUser());

        // A user saved with id 0 does not come back from getSavedUser.
        login.userId = 0;
        UserModel.saveUser(new UserModel(login));
        assertNull(UserModel.getSavedUser());
    }

    @Test
    public void refusedLoginShowsServerInfoAndStaysOnPage() {
        EventBroker.subscribe(first, Message.Login, Message.LoginCancelled);
        MainActivity activity = start();
        activity.findViewById(R.id.appBarMyProfile).performClick();
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.loginWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A redirect whose code is empty is not intercepted, and no sign-in starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://redirect.example/?code="));
        // A non-empty code starts the exchange. Its result is driven by the loop below.
        client.shouldOverrideUrlLoading(webView, "https://redirect.example/?code=4f1d");
        // The stand-in forgets the token it issued before the app signs in with it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time and resets the server before each task, so the
        // reset lands between issuing the token and using it. The loop ends when a toast appears
        // or after 15 seconds, and it does not sleep between checks.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            if (!looper.isIdle()) {
                StandInServer.reset();
                looper.runOneTask();
            }
        }
        waitUntil(() -> currentPage(activity) instanceof HomeFragment);

        // The toast carries the server's error text, shown after the app's own prefix.
        assertEquals("Logowanie nie powiodło się: nieznany token dostępu.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused sign-in sends only LoginCancelled, never Login.
        assertEquals(List.of("first LoginCancelled"), heard);
        assertNull(App.User);
        assertNull(UserModel.getSavedUser());

        // A Login broadcast after the cancel must leave the Home page in place, so the refused
        // attempt leaves no navigation waiting to run.
        App.User = AccountJobsTest.marta(AccountJobsTest.TOKEN);
        EventBroker.broadcastMessage(Message.Login, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentPage(activity) instanceof HomeFragment);
    }

    @Test
    public void mySubmissionsShowsErrorForRefusedTokenAndRetries() {
        // The server refuses this token, so the materials request fails.
        App.User = AccountJobsTest.marta("0000");
        MainActivity activity = start();
        activity.findViewById(R.id.appBarMyProfile).performClick();
        waitUntil(() -> currentPage(activity) instanceof MySubmissionsFragment);
        View page = currentPage(activity).requireView();
        View error = page.findViewById(R.id.errorContainer);
        View loading = page.findViewById(R.id.loading);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // Once the error appears, the loading indicator is hidden.
        assertEquals(View.GONE, loading.getVisibility());

        // The user is swapped before the retry so the new request carries a token the server
        // accepts.
        App.User = AccountJobsTest.marta(AccountJobsTest.TOKEN);
        page.findViewById(R.id.errorButton).performClick();
        // Both changes happen during the click itself, before any answer arrives.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        ListView list = page.findViewById(R.id.userMaterialsList);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void mySubmissionsRowWithoutPictureKeepsNoEarlierThumbnail() {
        // Two rows share one recycled view. The first has no picture; the second has an address
        // with a query part that no other test loads, which is what waitForImage asks callers to
        // use.
        MySubmissionsMaterialsAdapter adapter = new MySubmissionsMaterialsAdapter(App.getContext(), R.layout.template_my_profile_submission,
                List.of(material(null), material(StandInServer.BASE + "media/photo.png?wiersz=1")));
        ListView parent = new ListView(App.getContext());
        View row = adapter.getView(0, null, parent);
        ImageView thumbnail = row.findViewById(R.id.thumbnail);
        // Waits until the first row's thumbnail holds a drawable, so there is something that could
        // carry over.
        waitForImage(thumbnail);
        // Passing the row back as convertView makes the adapter reuse it for position 1.
        assertSame(row, adapter.getView(1, row, parent));
        // Straight after rebinding, the thumbnail holds nothing from the earlier row.
        assertNull(thumbnail.getDrawable());
    }

    private static HotTopicMaterial material(String urlImage) {
        // Only the fields a row binds are filled in.
        HotTopicMaterial material = new HotTopicMaterial();
        material.type = "ARTICLE";
        material.title = "Tytuł";
        material.lead = "Lead";
        material.urlImage = urlImage;
        return material;
    }
}
