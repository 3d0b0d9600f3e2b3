/*
 * Walks MainActivity through the hot topics list, a hot topic's detail, single materials, the
 * video player and the galleries, using the local server's seed data. Each step taps a list row or
 * a horizontal item, idles the main looper, and reads the fragment now in the page container
 * through page(). openHome always launches a new MainActivity, while openHotTopics reuses the one
 * already held in main. Article HTML is read back from ShadowWebView's last loadDataWithBaseURL,
 * and the page's JavaScript calls are replayed through the "external" interface's notify.
 */
package pl.welravex.android.kontakt24;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.sephiroth.android.library.widget.HListView;
import pl.welravex.android.kontakt24.activities.GalleryActivity;
import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.activities.VideoActivity;
import pl.welravex.android.kontakt24.fragments.GalleryFragment;
import pl.welravex.android.kontakt24.fragments.HotTopicDetailFragment;
import pl.welravex.android.kontakt24.fragments.NewsDetailsFragment;
import pl.welravex.android.kontakt24.fragments.UserEntryDetailFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.ContentTypeChoiceFragment;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.HotTopicUserEntryModel;
import pl.welravex.android.kontakt24.models.NewsInfoModel;
import pl.welravex.android.kontakt24.utils.ArticleJavaScriptHandler;
import standin.StandInServer;

/** Jobs 5-9: the hot topics list, a hot topic's detail, a material, the video player, the gallery. */
public class HotTopicJobsTest extends AppTestSupport {

    /**
     * The video address that the seed's on-air item, the video material and the article all point
     * at.
     */
    private static final String VIDEO = StandInServer.BASE + "media/video.mp4";

    /**
     * Set by openHome every time, and by openHotTopics only when it is still null.
     */
    private MainActivity main;

    @Test
    public void hotTopicsListShowsPromotedRowAndOpenTopicsPageByPage() {
        ListView list = openHotTopics();
        // These are the titles in row 0, the promoted horizontal row.
        assertEquals(List.of("Korki w centrum – jak dziś dojeżdżacie?", "Burza nad Pomorzem – pokaż, co widzisz", "Jesień w parkach – wasze zdjęcia"),
                urgentTitles(list));
        // The first page holds five topics. topicIds skips position 0, the promoted row.
        assertEquals(List.of(4, 5, 6, 7, 8), topicIds(list));

        // Selecting the last row asks for the next page. The count becomes 8: the promoted row
        // plus seven topics.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getCount() == 8);
        // The count changes before the loading footer hides, so both are awaited.
        waitUntil(() -> page().getView().findViewById(R.id.loadingMore).getVisibility() == View.GONE);
        assertEquals(List.of(4, 5, 6, 7, 8, 9, 10), topicIds(list));

        // Row 2 is topic 5, because row 1 is topic 4. Its add button opens the content type choice
        // for that topic.
        row(list, 2).findViewById(R.id.addButton).performClick();
        shadowOf(getMainLooper()).idle();
        ContentTypeChoiceFragment choice = page();
        assertEquals(5, choice.getArguments().getInt("hotTopicId"));
        assertEquals("Wasze zwierzaki w upale", ((TextView) choice.getView().findViewById(R.id.hotTopicTitle)).getText().toString());

        // Reuses the same activity and taps the hot topics button again to get a fresh list page.
        ListView again = openHotTopics();
        tap(again, 1);
        assertEquals(4, ((HotTopicDetailFragment) page()).getArguments().getInt("id"));
    }

    @Test
    public void hotTopicDetailShowsDescriptionAndMaterialsEightAPage() {
        ListView list = openHotTopic1();
        // Position 0 is the header that holds the topic's counts and description.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("12", ((TextView) header.findViewById(R.id.materialsQuantity)).getText().toString());
        assertEquals("6", ((TextView) header.findViewById(R.id.reportersNumber)).getText().toString());
        assertTrue(html(header.findViewById(R.id.content)).contains("Nad Pomorzem przechodzi front burzowy."));
        assertEquals(View.VISIBLE, main.findViewById(R.id.appBarShare).getVisibility());
        // The header plus the first page of eight materials.
        assertEquals(9, list.getCount());

        list.setSelection(list.getCount() - 1);
        // 13 is the header plus all 12 materials, so the second page adds four.
        waitUntil(() -> list.getCount() == 13);
        assertEquals(View.GONE, page().getView().findViewById(R.id.loadingMore).getVisibility());

        // The last row, position 12, is material 3001.
        tap(list, 12);
        assertEquals(3001, entry(page()).getId());
    }

    @Test
    public void materialViewFetchesArticleDetailsAndRendersOtherTypesItself() {
        // Row 5 is article 3008. Its body is fetched from the server, and the image address inside
        // it is built on the server's base address.
        tap(openHotTopic1(), 5);
        WebView article = page().getView().findViewById(R.id.webView);
        assertEquals(3008, entry(page()).getId());
        waitUntil(() -> shadowOf(article).getLastLoadDataWithBaseURL() != null);
        assertTrue(html(article).contains("<img src=\"" + StandInServer.BASE + "media/photo.png\""));

        // Row 6 is a video material, which is rendered locally with an OpenVideo call and no
        // fetch.
        tap(openHotTopic1(), 6);
        WebView video = page().getView().findViewById(R.id.webView);
        assertEquals("ARTICLE_VIDEO", entry(page()).getType());
        assertTrue(html(video).contains("OpenVideo('" + VIDEO + "')"));
    }

    @Test
    public void playerStartsWithTheVideoOfAnOnAirItemOrAMaterial() {
        // Row 1 of the home list is the on-air row. Its first item starts the player and stores
        // the address in App.VideoUrl.
        tapItem(row(openHome(), 1).findViewById(R.id.horizontalList), 0);
        assertStarted(VideoActivity.class);
        assertEquals(VIDEO, App.VideoUrl);
        // Cleared so the next assertion proves that the play button sets it again.
        App.VideoUrl = null;

        View videoRow = row(openHotTopic1(), 2);
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.playbutton).getVisibility());
        videoRow.findViewById(R.id.playbutton).performClick();
        assertEquals(VIDEO, App.VideoUrl);

        // Launches the intent that was recorded, so the player itself reads the address and starts
        // playing.
        VideoActivity player = start(VideoActivity.class, assertStarted(VideoActivity.class));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlayer));
        assertEquals(VIDEO, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void articleGalleryOpensOnePagePerImageAndItsVideoThePlayer() {
        WebView webView = openArticle132();
        ArticleJavaScriptHandler page = (ArticleJavaScriptHandler) shadowOf(webView).getJavascriptInterface("external");

        // Captures the id, the fromUser flag and the bracketed list of quoted image addresses.
        // replaceAll turns ['a','b'] into &imageUrl=a&imageUrl=b, which matches the query form
        // that notify takes.
        Matcher gallery = Pattern.compile("OpenGallery\\('([^']*)', '([^']*)', \\[([^\\]]*)\\]\\)").matcher(html(webView));
        assertTrue(gallery.find());
        page.notify("OpenGallery?id=" + gallery.group(1) + "&fromUser=" + gallery.group(2) + gallery.group(3).replaceAll("'([^']*)',?", "&imageUrl=$1"));
        shadowOf(getMainLooper()).idle();
        GalleryActivity galleryActivity = start(GalleryActivity.class, assertStarted(GalleryActivity.class));
        ViewPager pager = galleryActivity.findViewById(R.id.galleryPager);
        // One page for each of the three images.
        assertEquals(3, pager.getAdapter().getCount());
        Fragment first = galleryActivity.getSupportFragmentManager().getFragments().get(0);
        // The first page's fragment must have inflated its gallery view.
        assertTrue(first instanceof GalleryFragment && first.getView().findViewById(R.id.galleryPage) != null);

        Matcher video = Pattern.compile("OpenVideo\\('([^']*)'\\)").matcher(html(webView));
        assertTrue(video.find());
        page.notify("OpenVideo?url=" + video.group(1));
        shadowOf(getMainLooper()).idle();
        assertStarted(VideoActivity.class);
        assertEquals(VIDEO, App.VideoUrl);
    }

    @Test
    public void newsroomGalleryOfAnArticleFetchesItsPhotosById() throws Exception {
        WebView webView = openArticle132();
        // This pattern needs a closing parenthesis right after the second argument, so it skips
        // the image-list form matched above and finds the call with only an id.
        Matcher gallery = Pattern.compile("OpenGallery\\('([^']*)', '([^']*)'\\)").matcher(html(webView));
        assertTrue(gallery.find());
        ((ArticleJavaScriptHandler) shadowOf(webView).getJavascriptInterface("external"))
                .notify("OpenGallery?id=" + gallery.group(1) + "&fromUser=" + gallery.group(2));
        shadowOf(getMainLooper()).idle();
        GalleryActivity galleryActivity = start(GalleryActivity.class, assertStarted(GalleryActivity.class));
        ViewPager pager = galleryActivity.findViewById(R.id.galleryPager);
        // The adapter appears only once the photos fetched by id have arrived.
        waitUntil(() -> pager.getAdapter() != null);

        // Reads each page's private url field, since the pages expose no other way to check it.
        Field url = GalleryFragment.class.getDeclaredField("url");
        url.setAccessible(true);
        List<Object> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // getItem builds the fragment for position i, with its url already set.
            pages.add(url.get(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i)));
        }
        String media = StandInServer.BASE + "media/";
        assertEquals(List.of(media + "photo.png", media + "photo2.png", media + "photo3.png"), pages);
    }

    private WebView openArticle132() {
        ListView home = openHome();
        int position = 0;
        // Walks the home list until news 132. The loop has no bound, so the seed must contain that
        // item.
        while (!(home.getAdapter().getItem(position) instanceof NewsInfoModel)
                || ((NewsInfoModel) home.getAdapter().getItem(position)).getId() != 132) {
            position++;
        }
        tap(home, position);
        NewsDetailsFragment article = page();
        WebView webView = article.getView().findViewById(R.id.articleWebView);
        // The article HTML is loaded only after the server answers.
        waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return webView;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent);
    }

    /**
     * The unchecked cast lets callers assign the page to any fragment type. A wrong type fails
     * with ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page() {
        return (T) currentPage(main);
    }

    private Intent assertStarted(Class<? extends Activity> type) {
        // Takes the next recorded start off the queue, so repeated calls check starts in order.
        // The intent is returned so a test can launch it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    private ListView openHome() {
        main = start(MainActivity.class, null);
        ListView home = page().getView().findViewById(R.id.list);
        // The list may get an adapter before it has rows, so both are awaited.
        waitUntil(() -> home.getAdapter() != null && home.getCount() > 0);
        return home;
    }

    private ListView openHotTopics() {
        // Reusing the activity keeps the whole flow in one back stack when home was opened first.
        if (main == null) {
            main = start(MainActivity.class, null);
        }
        main.findViewById(R.id.appBarHotTopics).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = page().getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps "Burza nad Pomorzem" (topic 1, 12 materials) in the promoted row. */
    private ListView openHotTopic1() {
        tapItem(row(openHotTopics(), 0).findViewById(R.id.horizontalList), 1);
        ListView list = page().getView().findViewById(R.id.hottopicDetailListView);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static void tapItem(HListView list, int position) {
        // The item views sit two levels inside the HListView. getChildAt only sees items that have
        // been laid out, so position must be among those.
        ViewGroup items = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        items.getChildAt(position).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view, and the idle lets layout run. The child index is
        // then relative to the first visible position.
        list.setSelection(position);
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(ListView list, int position) {
        // Passes the row view and its id as a real tap would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> urgentTitles(ListView list) {
        Adapter urgent = ((HListView) row(list, 0).findViewById(R.id.horizontalList)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < urgent.getCount(); i++) {
            titles.add(((HotTopicInfoModel) urgent.getItem(i)).getTitle());
        }
        return titles;
    }

    private static List<Integer> topicIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Starts at 1 to skip the promoted row at position 0.
        for (int i = 1; i < list.getCount(); i++) {
            ids.add(((HotTopicInfoModel) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static HotTopicUserEntryModel entry(UserEntryDetailFragment fragment) {
        return fragment.getArguments().getParcelable("userEntry");
    }

    private static String html(View webView) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) webView).getLastLoadDataWithBaseURL();
        // Yields an empty string when nothing has been loaded, so contains checks fail instead of
        // throwing.
        return loaded == null ? "" : loaded.data;
    }
}
