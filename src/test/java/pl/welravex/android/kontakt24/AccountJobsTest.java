/*
 * Drives MainActivity through signing in from the login dialog's web view, signing out, and the
 * signed-in user's list of materials, all against the local server's seed data. Each test calls
 * start(), which subscribes a recorder to the three account messages before the activity launches,
 * so messages sent while it starts are also recorded. The @After method removes the recorder.
 * Asynchronous steps are awaited with waitUntil, which pumps the main looper until a page or view
 * state appears.
 */
package pl.welravex.android.kontakt24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.controls.LoginDialog;
import pl.welravex.android.kontakt24.fragments.HomeFragment;
import pl.welravex.android.kontakt24.fragments.MySubmissionsFragment;
import pl.welravex.android.kontakt24.fragments.UserEntryDetailFragment;
import pl.welravex.android.kontakt24.models.HotTopicUserEntryModel;
import pl.welravex.android.kontakt24.models.UserModel;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.proxydata.UserLogin;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.EventBroker.Message;

/** Jobs 10-12: login, logout and My submissions, through MainActivity against the stand-ins. */
public class AccountJobsTest extends AppTestSupport {

    /**
     * The token the server's sign-in hands out for user 12. The tests compare the saved user
     * against it, and AccountRulesTest reuses it.
     */
    static final String TOKEN = "5f2b9c1e7a44d0b3e6a1";

    /**
     * Messages in the order they arrive, so assertions can check both which messages came and how
     * many.
     */
    private final List<Message> heard = new ArrayList<>();
    private final EventBroker.ISubscriber listener = (message, data) -> heard.add(message);
    private MainActivity activity;

    /** Starts MainActivity with a recorder of the account messages. */
    private void start() {
        // Subscribing before launch means a Login or Logout sent while the activity starts is
        // recorded too.
        EventBroker.subscribe(listener, Message.Login, Message.Logout, Message.LoginCancelled);
        activity = launch(MainActivity.class, null);
    }

    @After
    public void stop() {
        // Without this, the recorder would keep receiving messages in later tests and fill a list
        // nobody reads.
        EventBroker.unsubscribe(listener);
    }

    /** The seed's user 12 as the sign-in answers it, with the given token. */
    static UserModel marta(String token) {
        // Builds the same user that the sign-in returns, so a test can start signed in without
        // going through the dialog.
        UserLogin login = new UserLogin();
        login.userId = 12;
        login.nick = "Marta_Reporterka";
        login.token = token;
        return new UserModel(login);
    }

    private Fragment page() {
        return currentPage(activity);
    }

    @Test
    public void loginFromMyProfileSavesUserAndOpensMySubmissions() {
        start();
        // With no user signed in, the profile button opens the login dialog, and ShadowDialog
        // reports it as the latest dialog.
        activity.findViewById(R.id.appBarMyProfile).performClick();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        View policy = dialog.findViewById(R.id.privacy_policy_button);
        // The click is repeated on each pass until an activity start is recorded, so the test does
        // not depend on how many looper turns pass before the dialog acts.
        waitUntil(() -> {
            policy.performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // Unlike peek, this takes the intent off the recorded queue.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18024/media/privacy.html", browser.getDataString());

        // Clearing the consent SDK's stored preferences first makes the banner assertion depend on
        // the settings button alone, not on state left by earlier runs.
        activity.getSharedPreferences("OTPublishersHeadlessSDK", Context.MODE_PRIVATE).edit().clear().commit();
        dialog.findViewById(R.id.privacy_settings_button).performClick();
        assertFalse(new OTPublishersHeadlessSDK(activity).shouldShowBanner());

        WebView webView = dialog.findViewById(R.id.loginWebView);
        // Feeding the client a redirect that carries a code must be intercepted (returns true).
        // The code exchange then runs off the main thread, so the test waits for the page to
        // change.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://redirect.example/?code=4f1d"));
        waitUntil(() -> page() instanceof MySubmissionsFragment);

        assertFalse(dialog.isShowing());
        // Exactly one Login, with no LoginCancelled before it.
        assertEquals(List.of(Message.Login), heard);
        assertEquals("Marta_Reporterka", App.User.getNick());
        UserModel saved = UserModel.getSavedUser();
        assertEquals(12, saved.getId());
        assertEquals(TOKEN, saved.getToken());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBarLogout).getVisibility());
    }

    @Test
    public void logoutClearsSavedUserAndLeavesMyProfile() {
        // The user is saved before launch so the activity starts signed in and shows the logout
        // button.
        App.User = marta(TOKEN);
        UserModel.saveUser(App.User);
        start();
        View logout = activity.findViewById(R.id.appBarLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        activity.findViewById(R.id.appBarMyProfile).performClick();
        // When signed in, the profile button goes straight to My submissions with no dialog.
        waitUntil(() -> page() instanceof MySubmissionsFragment);

        logout.performClick();
        waitUntil(() -> page() instanceof HomeFragment);

        assertNull(UserModel.getSavedUser());
        assertNull(App.User);
        assertEquals(List.of(Message.Logout), heard);
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void mySubmissionsListsNewestFirstAndOpensMaterialInUserPanel() {
        App.User = marta(TOKEN);
        start();
        activity.findViewById(R.id.appBarMyProfile).performClick();
        waitUntil(() -> page() instanceof MySubmissionsFragment);
        ListView list = page().requireView().findViewById(R.id.userMaterialsList);
        // The adapter is set only after the server has answered.
        waitUntil(() -> list.getAdapter() != null);

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((HotTopicMaterial) list.getAdapter().getItem(i)).id);
        }
        // Six materials, newest first, so a higher id comes earlier.
        assertEquals(List.of("3018", "3014", "3010", "3007", "3005", "3001"), ids);
        assertEquals("Marta_Reporterka", ((TextView) page().requireView().findViewById(R.id.username)).getText().toString());
        // getView with a null convertView inflates a fresh row, which is enough to read the bound
        // title.
        TextView firstTitle = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("Zaspy na wsi", firstTitle.getText().toString());

        // Position 1 is the second row, material 3014. A null view is passed, so the click handler
        // has to work from the position alone.
        list.performItemClick(null, 1, 1);
        waitUntil(() -> page() instanceof UserEntryDetailFragment);
        HotTopicUserEntryModel entry = page().requireArguments().getParcelable("userEntry");
        assertEquals(3014, entry.getId());
        assertTrue(page().requireArguments().getBoolean("forUserPanel"));
    }
}
