/*
 * Checks the reading side against real server answers fetched through ServerDataProxy. Those
 * answers are fed into the home adapter, the article HTML builder and the article message handler,
 * or the app's screens are launched and driven. Each test then asserts on positions, row texts,
 * exact HTML fragments or started intents. Because the HTML checks match exact markup, including
 * spacing around attributes, even a whitespace change in ArticleHtmlWrapper fails them. The date
 * tests are the exception: they call DateTimeUtils and JodaModule with fixed values and use no
 * server data.
 */
package pl.welravex.android.kontakt24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import pl.welravex.android.kontakt24.activities.GalleryActivity;
import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.activities.VideoActivity;
import pl.welravex.android.kontakt24.adapters.home.HomePageAdapter;
import pl.welravex.android.kontakt24.fragments.NewsFragment;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.NewsInfoModel;
import pl.welravex.android.kontakt24.proxydata.HomePage;
import pl.welravex.android.kontakt24.proxydata.HotTopicInfo;
import pl.welravex.android.kontakt24.proxydata.News;
import pl.welravex.android.kontakt24.proxydata.NewsInfo;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.utils.ArticleHtmlWrapper;
import pl.welravex.android.kontakt24.utils.ArticleJavaScriptHandler;
import pl.welravex.android.kontakt24.utils.DateTimeUtils;
import pl.welravex.android.kontakt24.utils.joda.JodaModule;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import standin.StandInServer;

/** The rules the reading jobs rest on: home rows, news list paging, article HTML and its messages, dates. */
public class ReadingRulesTest extends AppTestSupport {

    /**
     * Prefix of every media URL the server hands out, used to build the image, video and avatar
     * URLs expected in HTML and in intents.
     */
    private static final String MEDIA = StandInServer.BASE + "media/";

    /** What the server answers to one of ServerDataProxy's calls. */
    private static <T> T fetch(Consumer<Callback<T>> request) {
        // The reference carries the body from Retrofit's callback to the test thread. The wait
        // polls for a non-null value, so a response whose body is null never ends it.
        AtomicReference<T> body = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A failed call surfaces as an AssertionError rather than leaving the wait to run
                // on with no body.
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> body.get() != null);
        return body.get();
    }

    private static String text(View view, int id) {
        // Casts the found view, so the id must name a TextView in that row or a ClassCastException
        // follows.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int newsId(Object item) {
        // Only news rows hold a NewsInfoModel. Section rows return lists, and passing one here
        // fails the cast.
        return ((NewsInfoModel) item).getId();
    }

    @Test
    public void homePageAdapterMapsPositionsToPresentSections() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        HomePage page = fetch(ServerDataProxy::getHomepage);
        // Gives the urgent item a hot topic as well as its news, so later steps can show that news
        // wins while it is set. The topic with id 1 takes the row only once news is null.
        page.urgentItem.hotTopic = page.hotTopics.get(1);

        HomePageAdapter all = new HomePageAdapter(context, page);
        // Thirteen rows: the urgent news row (news 136), the three-item list at row 1, the
        // ten-item list at row 2, then ten news rows at 3 to 12 (136 down to 127).
        assertEquals(13, all.getCount());
        assertEquals(136, newsId(all.getItem(0)));
        assertEquals(3, ((List<?>) all.getItem(1)).size());
        assertEquals(10, ((List<?>) all.getItem(2)).size());
        assertEquals(135, newsId(all.getItem(4)));
        assertEquals(127, newsId(all.getItem(12)));

        ListView parent = new ListView(context);
        // With no convert view the adapter inflates the row for position 1, whose item is the
        // three-item list.
        View onAirRow = all.getView(1, null, parent);
        View newsRow = all.getView(4, onAirRow, parent);
        // A row of another kind is not reused: passing the list row as convert view for a news
        // position yields a new view.
        assertNotSame(onAirRow, newsRow);
        assertEquals("Start-upy z Wrocławia pozyskały rekordowe finansowanie", text(newsRow, R.id.text));
        // A news row passed back for another news position is reused and rebound, so the same view
        // now shows position 5's title.
        assertSame(newsRow, all.getView(5, newsRow, parent));
        assertEquals("Wulkan na Islandii znów aktywny", text(newsRow, R.id.text));

        page.urgentItem.news = new NewsInfo(); // unreadable: the urgent row is left out
        HomePageAdapter unreadableNews = new HomePageAdapter(context, page);
        // Twelve rows: with news set but empty, the urgent row is dropped even though hotTopic is
        // set, and the three-item list moves to row 0.
        assertEquals(12, unreadableNews.getCount());
        assertEquals(3, ((List<?>) unreadableNews.getItem(0)).size());
        assertEquals(127, newsId(unreadableNews.getItem(11)));

        page.urgentItem.news = null;
        page.onAir = null;
        // Clearing news lets the hot topic fill the urgent row. Clearing onAir removes the
        // three-item list, so the count is 1 + 1 + 10 = 12.
        HomePageAdapter topicFirst = new HomePageAdapter(context, page);
        assertEquals(12, topicFirst.getCount());
        assertEquals(1, ((HotTopicInfoModel) topicFirst.getItem(0)).getId());
        assertEquals(10, ((List<?>) topicFirst.getItem(1)).size());
        assertEquals(136, newsId(topicFirst.getItem(2)));
        View urgentTopic = topicFirst.getView(0, null, parent);
        assertEquals("Burza nad Pomorzem – pokaż, co widzisz", text(urgentTopic, R.id.title));
        assertEquals("5 dni 0 godz.", text(urgentTopic, R.id.timeLeft));
        page.urgentItem.hotTopic = new HotTopicInfo();
        HomePageAdapter unreadableTopic = new HomePageAdapter(context, page);
        // An empty HotTopicInfo is dropped like empty news, leaving the ten-item list and ten news
        // rows: 11.
        assertEquals(11, unreadableTopic.getCount());
        assertEquals(10, ((List<?>) unreadableTopic.getItem(0)).size());
        assertEquals(127, newsId(unreadableTopic.getItem(10)));

        page.urgentItem = null;
        page.hotTopics = null;
        // With no urgent item, no hot topics and no onAir, only the ten news rows remain.
        HomePageAdapter newsOnly = new HomePageAdapter(context, page);
        assertEquals(10, newsOnly.getCount());
        assertEquals(136, newsId(newsOnly.getItem(0)));
        assertEquals(127, newsId(newsOnly.getItem(9)));
    }

    @Test
    public void newsListStopsAtCategoryEndAndPagesAgainInNextCategory() {
        MainActivity activity = launch(MainActivity.class, null);
        activity.findViewById(R.id.appBarNews).performClick();
        waitUntil(() -> currentPage(activity) instanceof NewsFragment);
        View page = currentPage(activity).requireView();
        Spinner categories = page.findViewById(R.id.categories);
        ListView list = page.findViewById(R.id.list);
        View loadingMore = page.findViewById(R.id.loadingMore);
        // The first category opens with 30 rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);

        ReadingJobsTest.select(categories, 2);
        // Category 2 has 9 rows, starting with news 134.
        waitUntil(() -> list.getAdapter().getCount() == 9);
        assertEquals(134, newsId(list.getAdapter().getItem(0)));
        ReadingJobsTest.scrollTo(list, 8);
        // Reaching the last row asks for a further page. The empty answer hides the loading
        // indicator and adds no rows.
        waitUntil(() -> loadingMore.getVisibility() == View.GONE);
        ReadingJobsTest.scrollTo(list, 0);
        ReadingJobsTest.scrollTo(list, 8);
        // Scrolling back to the end does not show the indicator again or add rows, so the fragment
        // remembers that this category has ended.
        assertEquals(View.GONE, loadingMore.getVisibility());
        assertEquals(9, list.getAdapter().getCount());

        ReadingJobsTest.select(categories, 0);
        waitUntil(() -> list.getAdapter().getCount() == 30);
        ReadingJobsTest.scrollTo(list, 29);
        // Going back to category 0 resets that end: its 30 rows load again, and reaching row 29
        // appends a page of 6, giving 36.
        waitUntil(() -> list.getAdapter().getCount() == 36);

        // a category picked while the last one still loads a page
        ReadingJobsTest.select(categories, 2);
        waitUntil(() -> list.getAdapter().getCount() == 9);
        // Jumping to the last row starts a page request for category 2. The 20 ms idle lets it get
        // going before the switch.
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // Calls the selection listener directly, so the switch to category 0 happens while that
        // request is still open.
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 0, 0);
        waitUntil(() -> list.getAdapter().getCount() == 30);
        ReadingJobsTest.scrollTo(list, 29);
        // Category 0 still loads its 30 rows and pages on to 36 after category 2's request was
        // left open.
        waitUntil(() -> list.getAdapter().getCount() == 36);
    }

    @Test
    public void storyInnerTextsBecomeHtmlAfterTheirParagraphs() {
        News news = fetch(callback -> ServerDataProxy.getNewsDetail(callback, 132));
        // Pins the publish date so the header text is fixed; the assertion below expects it as
        // 06.05.2024 18:30 followed by the author.
        news.publishStartDate = new DateTime(2024, 5, 6, 18, 30, DateTimeZone.UTC);
        String html = ArticleHtmlWrapper.getHtml(news);

        // The page carries the bridge call that ArticleJavaScriptHandler receives, plus the play
        // icon and font referenced by relative names.
        assertTrue(html.contains("window.external.notify(query)"));
        assertTrue(html.contains("url(\"play.png\")"));
        assertTrue(html.contains("url('fonts/opensans.ttf')"));
        assertTrue(html.contains("06.05.2024 18:30 Redakcja"));
        // Each inner text is inserted right after the paragraph it follows. Note the spaced class
        // attribute here, which differs from the user inner text's markup.
        assertTrue(html.contains("nagrania.</p><div class = \"innerText\""));
        // A photo inner text becomes an image with a caption built as title, Autor and Źródło, and
        // the article goes on with its next paragraph.
        assertTrue(html.contains("src=\"" + MEDIA + "photo3.png\"/><div class=\"photoDetails\" style=\"float: none;\" >Połamane drzewa w Sopocie, Autor: Piotr Zieliński | Źródło: Czytelnik</div></div><p>Najwięcej"));
        // A video inner text becomes an OpenVideo call with the media URL, shown through its still
        // image.
        assertTrue(html.contains("w Sopocie.</p><div onclick=\"OpenVideo('" + MEDIA + "video.mp4')\""));
        assertTrue(html.contains("src=\"" + MEDIA + "still.png\"/>"));
        assertTrue(html.contains(">Nagranie nawałnicy z Gdyni    </div>\n</div><div class=\"photoDetails\" style=\"margin-bottom: 10px;\">Autor: Ewa Kowalska | Źródło: Redakcja</div><p>Służby"));
        assertTrue(html.contains("prądu.</p><div class = \"innerText\""));
        // A newsroom gallery is opened by id with 'false' and carries no image list, under a
        // gallery icon in its top-right corner.
        assertTrue(html.contains("<div onclick=\"OpenGallery('901', 'false')\" style=\" position: relative; \"><div style=\" position: absolute; top: 5px; right: 5px; width: 40px; height: 40px; \"> <img src=\"gallery.png\" >"));
        assertTrue(html.contains(">Chmury nad zatoką, Autor: Jan Nowak | Źródło: Agencja Foto</div></div></div><p>Poniżej"));
        assertTrue(html.contains("czytelniczek.</p><div class=\"innerText\""));
        // A user's inner text shows the user's avatar as a background image.
        assertTrue(html.contains("background-image:url(" + MEDIA + "avatar.png)"));
        assertTrue(html.contains("<div class=\"innerTextUsername \"> Krzysztof W.</div>"));
        String encoded = "'http%3A%2F%2F127.0.0.1%3A18024%2Fmedia%2Fphoto";
        // A user gallery passes 'true' and each image URL percent-encoded inside the OpenGallery
        // call.
        assertTrue(html.contains("OpenGallery('3002', 'true', [" + encoded + ".png'," + encoded + "2.png'," + encoded + "3.png'])"));
        assertTrue(html.contains("<p>Woda sięgała do kolan.</p></div></div><p>Synoptycy zapowiadają, że burze wrócą wieczorem.</p>"));

        // With no avatar, the user block falls back to anonymous.png.
        news.related.innerTexts.get(3).destinationObject.authorAvatar = null;
        assertTrue(ArticleHtmlWrapper.getHtml(news).contains("background-image:url(anonymous.png)"));
    }

    @Test
    public void articleMessagesOpenGalleryOrVideoOnlyWhenComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleJavaScriptHandler handler = new ArticleJavaScriptHandler(activity);
        String encoded = "http%3A%2F%2F127.0.0.1%3A18024%2Fmedia%2Fphoto";
        // The only complete gallery message: an id, fromUser and three image URLs, two
        // percent-encoded and one, 50%.png, that is not valid encoding.
        handler.notify("OpenGallery?id=3002&fromUser=true&imageUrl=" + encoded + ".png&imageUrl=" + encoded + "2.png&imageUrl=" + MEDIA + "50%.png");
        // An empty id, a message with neither id nor images, and an unknown action must start
        // nothing.
        handler.notify("OpenGallery?id=&fromUser=true&imageUrl=" + encoded + ".png");
        handler.notify("OpenGallery?fromUser=false");
        handler.notify("OpenMap?id=3002&fromUser=true");
        // The video URL has its own query part after the one that starts the parameters.
        handler.notify("OpenVideo?url=" + MEDIA + "video.mp4?jakosc=hd");
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric hands back the most recently started activity first, so the video, sent
        // last, is read before the gallery.
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The whole URL, including ?jakosc=hd, reaches App.VideoUrl.
        assertEquals(MEDIA + "video.mp4?jakosc=hd", App.VideoUrl);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("3002", gallery.getStringExtra("id"));
        assertEquals("true", gallery.getStringExtra("fromUser"));
        // Encoded URLs arrive decoded, while 50%.png is passed on as written.
        assertEquals(Arrays.asList(MEDIA + "photo.png", MEDIA + "photo2.png", MEDIA + "50%.png"), gallery.getStringArrayListExtra("images"));
        // Only two activities were started, so the three incomplete or unknown messages were
        // ignored.
        assertNull(shadowOf(activity).getNextStartedActivity());

        handler.destroy();
        // After destroy, even a complete video message starts nothing.
        handler.notify("OpenVideo?url=" + MEDIA + "video.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryWithoutImagesClosesAndARefusedNewsroomGalleryShowsTheError() {
        Intent userGallery = new Intent(App.getContext(), GalleryActivity.class).putExtra("id", "3002").putExtra("fromUser", "true");
        // A user gallery with no images extra finishes as soon as it starts.
        assertTrue(launch(GalleryActivity.class, userGallery).isFinishing());

        Intent unknown = new Intent(App.getContext(), GalleryActivity.class).putExtra("id", "999").putExtra("fromUser", "false");
        // The server does not know newsroom gallery 999, so the screen shows the error toast and
        // finishes.
        GalleryActivity gallery = launch(GalleryActivity.class, unknown);
        waitUntil(gallery::isFinishing);
        assertEquals(App.getContext().getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPageKeepsItsImageWhenTheScreenIsMadeAgain() {
        Intent photos = new Intent(App.getContext(), GalleryActivity.class).putExtra("id", "3002").putExtra("fromUser", "true")
                .putStringArrayListExtra("images", new ArrayList<>(List.of(MEDIA + "photo.png?strona=1")));
        // Setup followed by recreate() destroys the first instance and builds a new one from the
        // same intent, which must still load its page image.
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, photos).setup().recreate();
        ImageView page = gallery.get().findViewById(R.id.galleryPage);
        waitForImage(page);
        // Takes the rebuilt screen through its remaining lifecycle steps.
        gallery.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "pl-rPL")
    public void dateTextsForTodayYesterdayOlderAndTimeLeft() {
        // Today's local midnight. It counts as yesterday, so only times after it are shown as
        // today.
        DateTime midnight = new DateTime().withTime(0, 0, 0, 0);
        // Today shows just the time.
        assertEquals("00:01", DateTimeUtils.toShortText(midnight.plusMinutes(1)));
        assertEquals("Wczoraj 00:00", DateTimeUtils.toShortText(midnight));
        assertEquals("Wczoraj 23:59", DateTimeUtils.toShortText(midnight.minusMinutes(1)));
        // Older dates show the weekday and the day with the month in Polish, as set by the pl-rPL
        // qualifier.
        assertEquals("czwartek, 7 marca", DateTimeUtils.toShortText(new DateTime(2024, 3, 7, 12, 0)));
        assertEquals("", DateTimeUtils.toShortText(null));

        // Hours are rounded before days are split off: 49 h 30 min gives 2 days and 1.5 h, which
        // rounds to 2 h.
        assertEquals("2 dni 2 godz.", DateTimeUtils.getTimeLeftText(Duration.standardMinutes(49 * 60 + 30)));
        // 23 h 30 min rounds up to 24 h, which becomes 1 day 0 h and uses the singular dzień.
        assertEquals("1 dzień 0 godz.", DateTimeUtils.getTimeLeftText(Duration.standardMinutes(24 * 60 - 30)));
        // 29 minutes rounds down to 0 h.
        assertEquals("0 dni 0 godz.", DateTimeUtils.getTimeLeftText(Duration.standardMinutes(29)));
        assertEquals("", DateTimeUtils.getTimeLeftText(null));
    }

    @Test
    public void jodaModuleRoundTripsServerDates() throws Exception {
        // JSON properties that News does not declare are skipped.
        ObjectMapper mapper = new ObjectMapper().registerModule(new JodaModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        DateTime read = mapper.readValue("{\"id\":7,\"publishStartDate\":\"2024-05-06 18:30:15\"}", News.class).publishStartDate;
        // A server date with no zone is read as UTC.
        assertEquals(new DateTime(2024, 5, 6, 18, 30, 15, DateTimeZone.UTC).getMillis(), read.getMillis());
        // With timestamps turned off, the date is written back in the server's format.
        assertEquals("\"2024-05-06 18:30:15\"", mapper.writer().without(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS).writeValueAsString(read));
        assertEquals(Long.toString(read.getMillis()), mapper.writeValueAsString(read));
        assertEquals(read.getMillis(), mapper.readValue(mapper.writeValueAsString(read), DateTime.class).getMillis());
        // A blank date string is read as null.
        assertNull(mapper.readValue("{\"publishStartDate\":\" \"}", News.class).publishStartDate);
    }
}
