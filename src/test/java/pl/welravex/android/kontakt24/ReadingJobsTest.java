package pl.welravex.android.kontakt24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.activities.SplashScreenActivity;
import pl.welravex.android.kontakt24.fragments.HomeFragment;
import pl.welravex.android.kontakt24.fragments.HotTopicDetailFragment;
import pl.welravex.android.kontakt24.fragments.NewsDetailsFragment;
import pl.welravex.android.kontakt24.fragments.NewsFragment;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.models.NewsInfoModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.Identifier;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.ArticleJavaScriptHandler;

import standin.StandInServer;

/** Jobs 1-4, 16 and 17: launch, home page, news list, article, sharing and the back key. */
public class ReadingJobsTest extends AppTestSupport {

    /**
     * Title of article 132, which row 7 of the home list opens; it is checked in the article HTML
     * and in the share text.
     */
    static final String STORM_TITLE = "Nawałnica nad Trójmiastem: zdjęcia i wideo od czytelników";

    private MainActivity activity;

    private void start(Intent intent) {
        activity = launch(MainActivity.class, intent);
    }

    private Fragment page() {
        return currentPage(activity);
    }

    private <T extends Fragment> T waitForPage(Class<T> type) {
        // Page switches happen asynchronously, so this waits for both the right fragment type and
        // its created view.
        waitUntil(() -> type.isInstance(page()) && page().getView() != null);
        return type.cast(page());
    }

    private ListView loadedList(int count) {
        ListView list = page().requireView().findViewById(R.id.list);
        // Waits until the adapter exists and holds exactly the expected number of rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private View pageView(int id) {
        return page().requireView().findViewById(id);
    }

    /** Scrolls the row into view and returns it as shown. */
    static View scrollTo(ListView list, int position) {
        list.setSelection(position);
        // Idling 100 ms lets the list lay out the selected row. Child indexes count from the first
        // visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Picks a spinner entry; the framework then reports it once, as on a device. */
    static void select(Spinner spinner, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(position);
    }

    static void tapRow(ListView list, int position) {
        // The position is passed as the id as well as the row index.
        list.performItemClick(scrollTo(list, position), position, position);
    }

    /** Taps the text shown in the view, as a finger would: the nearest view that takes taps gets it. */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        // Walks up from the matched text to the nearest ancestor with a click listener, as a tap
        // would reach it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth first and returns the first TextView whose text matches, or null.
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String rowText(ListView list, int position) {
        StringBuilder texts = new StringBuilder();
        // Joins the texts of the visible TextViews in the row with '|', so checks can match a
        // substring while hidden views are ignored.
        collect(scrollTo(list, position), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private int shownNewsId() {
        return page().requireArguments().getInt("newsId");
    }

    private WebView openStormArticle() {
        start(null);
        ListView list = loadedList(13);
        // Row 7 on the home list is the storm article; the web view becomes visible once the
        // article has loaded.
        tapRow(list, 7);
        WebView webView = waitForPage(NewsDetailsFragment.class).requireView().findViewById(R.id.articleWebView);
        waitUntil(() -> webView.getVisibility() == View.VISIBLE);
        return webView;
    }

    @Test
    public void launcherPassesConsentAndOpensMainAfterTwoSeconds() {
        Context context = App.getContext();
        // The launcher intent must resolve to the splash screen, and the consent banner must be
        // due before the first launch.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(new OTPublishersHeadlessSDK(context).shouldShowBanner());

        Intent next = null;
        // The splash runs twice. Each time it must start nothing at once, finish no earlier than
        // two seconds, leave the banner no longer due, and then start MainActivity.
        for (int launches = 0; launches < 2; launches++) {
            long begun = System.nanoTime();
            ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
            assertNull(shadowOf(splash.get()).peekNextStartedActivity());
            waitUntil(() -> splash.get().isFinishing());
            assertTrue(System.nanoTime() - begun >= 2_000_000_000L);
            assertFalse(new OTPublishersHeadlessSDK(context).shouldShowBanner());
            next = shadowOf(splash.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Each splash is torn down before the next launch.
            splash.pause().stop().destroy();
        }

        // MainActivity is started with the intent the splash produced, and it must open on Home
        // with the Home bar selected.
        start(next);
        assertTrue(page() instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.appBarHome).isSelected());
    }

    @Test
    public void homeShowsServerRowsAndOpensNewsAndHotTopic() {
        start(null);
        ListView list = loadedList(13);
        assertTrue(rowText(list, 0).contains("Pilne: ostrzeżenia trzeciego stopnia przed burzami"));
        assertTrue(rowText(list, 1).contains("Na żywo: konferencja IMGW"));
        assertTrue(rowText(list, 2).contains("Jesień w parkach – wasze zdjęcia"));
        assertTrue(rowText(list, 4).contains("Start-upy z Wrocławia pozyskały rekordowe finansowanie"));
        assertTrue(rowText(list, 12).contains("Energia z wiatru"));

        // Tapping home row 4 opens news 135.
        tapRow(list, 4);
        waitForPage(NewsDetailsFragment.class);
        assertEquals(135, shownNewsId());

        activity.findViewById(R.id.appBarHome).performClick();
        waitForPage(HomeFragment.class);
        list = loadedList(13);
        // Row 2 holds the hot topic text, and tapping it opens hot topic detail id 2.
        tapText(scrollTo(list, 2), "Korki w centrum – jak dziś dojeżdżacie?");
        assertEquals(2, waitForPage(HotTopicDetailFragment.class).requireArguments().getInt("id"));
    }

    @Test
    public void homeRetryLoadsAgainOnceServerAnswers() {
        // The server is down during the first load, so the home page shows its error. Retrying
        // hides the error at once and then loads 13 rows.
        StandInServer.stop();
        start(null);
        waitUntil(() -> pageView(R.id.errorContainer).getVisibility() == View.VISIBLE);
        StandInServer.start();
        pageView(R.id.errorButton).performClick();
        assertEquals(View.GONE, pageView(R.id.errorContainer).getVisibility());
        loadedList(13);
    }

    @Test
    public void newsListFiltersByCategoryLoadsMoreAndOpensArticle() {
        start(null);
        activity.findViewById(R.id.appBarNews).performClick();
        waitForPage(NewsFragment.class);
        Spinner categories = (Spinner) pageView(R.id.categories);
        waitUntil(() -> categories.getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            names.append(((Identifier) categories.getAdapter().getItem(i)).name).append(',');
        }
        // "Wszystkie" comes first, followed by the server's categories in order.
        assertEquals("Wszystkie,Polska,Świat,Biznes,Pogoda,", names.toString());
        assertEquals(View.VISIBLE, pageView(R.id.categoryContainer).getVisibility());

        // The first page has 30 items starting at id 136. Scrolling to row 29 loads 6 more, so the
        // list ends at id 101 with 36 items.
        ListView list = loadedList(30);
        assertEquals(136, ((NewsInfoModel) list.getAdapter().getItem(0)).getId());
        scrollTo(list, 29);
        loadedList(36);
        assertEquals(101, ((NewsInfoModel) list.getAdapter().getItem(35)).getId());

        // Category index 4 gives 9 items whose ids step down by 4, from 136 to 104, so row 1 is
        // article 132.
        select(categories, 4);
        waitUntil(() -> list.getAdapter().getCount() == 9);
        for (int i = 0; i < 9; i++) {
            assertEquals(136 - 4 * i, ((NewsInfoModel) list.getAdapter().getItem(i)).getId());
        }
        tapRow(list, 1);
        waitForPage(NewsDetailsFragment.class);
        assertEquals(132, shownNewsId());
    }

    @Test
    public void articleShowsItsHtmlAndRetriesAfterError() {
        WebView webView = openStormArticle();
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The HTML is loaded with the assets folder as its base URL, and the "external" JavaScript
        // interface must be registered.
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data.contains("<h1 style=\"clear:both; margin-top: -5px; font-family: muli-light\">" + STORM_TITLE + "</h1>"));
        assertTrue(loaded.data.contains("Zalane ulice, połamane drzewa i setki interwencji straży pożarnej."));
        assertTrue(loaded.data.contains("<p>Synoptycy zapowiadają, że burze wrócą wieczorem.</p>"));
        assertTrue(shadowOf(webView).getJavascriptInterface("external") instanceof ArticleJavaScriptHandler);
        assertEquals(View.GONE, pageView(R.id.loading).getVisibility());

        // Article 999 is not served, so its page shows the error. Retry hides the error and shows
        // loading, then the error returns and the web view stays hidden.
        EventBroker.broadcastMessage(EventBroker.Message.ShowPage, new Tuple<>(Page.NewsDetails, 999));
        waitUntil(() -> page() instanceof NewsDetailsFragment && shownNewsId() == 999 && page().getView() != null);
        View error = pageView(R.id.errorContainer);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pageView(R.id.loading).getVisibility());
        pageView(R.id.errorButton).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, pageView(R.id.loading).getVisibility());
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pageView(R.id.articleWebView).getVisibility());
    }

    @Test
    public void shareSendsArticleUntilPageLeft() {
        openStormArticle();
        View share = activity.findViewById(R.id.appBarShare);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Share starts a chooser wrapping ACTION_SEND. The text is the title, the lead and the
        // article URL, separated by newlines.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORM_TITLE, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(STORM_TITLE + "\nZalane ulice, połamane drzewa i setki interwencji straży pożarnej.\n" + StandInServer.BASE + "news/132",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Moving to the news page hides the share button.
        activity.findViewById(R.id.appBarNews).performClick();
        waitForPage(NewsFragment.class);
        assertEquals(View.GONE, share.getVisibility());
    }

    @Test
    public void backReturnsToPreviousPageThenCloses() {
        start(null);
        ListView home = loadedList(13);
        tapRow(home, 3);
        waitForPage(NewsDetailsFragment.class);
        activity.onBackPressed();
        waitForPage(HomeFragment.class);
        // Back from the article returns to Home with the same adapter instead of a reloaded one,
        // and a second back finishes the activity.
        assertSame(home.getAdapter(), ((ListView) pageView(R.id.list)).getAdapter());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
