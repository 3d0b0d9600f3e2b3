package pl.welravex.android.kontakt24;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;
import pl.welravex.android.kontakt24.activities.MainActivity;
import pl.welravex.android.kontakt24.activities.VideoActivity;
import pl.welravex.android.kontakt24.adapters.hototopicdetail.HotTopicDetailAdapter;
import pl.welravex.android.kontakt24.adapters.hottopics.HotTopicsAdapter;
import pl.welravex.android.kontakt24.controls.ObservableVideoView;
import pl.welravex.android.kontakt24.fragments.HotTopicDetailFragment;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.UserEntryDetailFragment;
import pl.welravex.android.kontakt24.models.AttachmentModel;
import pl.welravex.android.kontakt24.models.HotTopicDetailsModel;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.HotTopicUserEntryModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.HotTopic;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterialsItem;
import pl.welravex.android.kontakt24.proxydata.HotTopicsList;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.joda.JodaModule;
import standin.StandInServer;

/** The rules jobs 5-8 rest on: list sections, detail paging, the hot topic and material models, the player's URL. */
public class HotTopicRulesTest extends AppTestSupport {

    /**
     * One hour in milliseconds, used to set close dates relative to now; for example 50 * HOUR is
     * 180,000,000 ms.
     */
    private static final long HOUR = 3600_000L;


    @Test
    public void hotTopicsAdapterPutsPromotedTopicsInRowZeroAndOpenTopicsAfter() {
        // All promoted topics share a single row at position 0, held as a List, and each open
        // topic takes its own row after it. Two promoted topics and one open topic therefore give
        // a count of 2, and asking past the end returns null.
        HotTopicsAdapter both = adapter("{'promoted': [" + topic(1, null) + ", " + topic(2, null) + "], 'opened': [" + topic(3, null) + "]}");
        assertEquals(2, both.getCount());
        assertEquals(2, ((List<?>) both.getItem(0)).size());
        assertEquals(3, id(both.getItem(1)));
        assertNull(both.getItem(2));
        // addItems appends after the existing rows, so topic 4 lands at position 2.
        both.addItems(List.of(json(topic(4, null), HotTopic.class)));
        assertEquals(3, both.getCount());
        assertEquals(4, id(both.getItem(2)));

        // An empty promoted array adds no row 0, so the open topic sits at position 0.
        HotTopicsAdapter openOnly = adapter("{'promoted': [], 'opened': [" + topic(5, null) + "]}");
        assertEquals(1, openOnly.getCount());
        assertEquals(5, id(openOnly.getItem(0)));

        // The 'opened' key is missing here, so the promoted row alone counts 1 and added topics
        // start at position 1.
        HotTopicsAdapter promotedOnly = adapter("{'promoted': [" + topic(6, null) + "]}");
        assertEquals(1, promotedOnly.getCount());
        promotedOnly.addItems(List.of(json(topic(7, null), HotTopic.class)));
        assertEquals(7, id(promotedOnly.getItem(1)));
    }

    @Test
    public void hotTopicsAdapterRowsShowTheirSectionAndTimeLeft() {
        Context context = App.getContext();
        ListView parent = new ListView(context);
        // Topic 2 closes 50 hours from now, which is 2 days and 2 hours and is expected as "2 dni
        // 2 godz.". Topic 3 has no close date.
        HotTopicsAdapter adapter = adapter("{'promoted': [{'id': 1, 'title': 'Temat 1', 'related': {'photo': {'url': ''}}}], 'opened': ["
                + topic(2, System.currentTimeMillis() + 50 * HOUR) + ", " + topic(3, null) + "]}");

        View urgentRow = adapter.getView(0, null, parent);
        HListView promoted = urgentRow.findViewById(R.id.horizontalList);
        assertEquals(1, promoted.getAdapter().getCount());
        assertEquals("Temat 1", text(promoted.getAdapter().getView(0, null, promoted), R.id.title));

        // Handing the promoted row in as convertView for an open row must give a new view, because
        // the two row kinds are not interchangeable.
        View closing = adapter.getView(1, urgentRow, parent);
        assertNotSame(urgentRow, closing);
        assertEquals("Temat 2", text(closing, R.id.title));
        assertEquals("2 dni 2 godz.", text(closing, R.id.timeLeft));
        assertEquals(View.VISIBLE, closing.findViewById(R.id.timeLeftLabel).getVisibility());

        View open = adapter.getView(2, closing, parent);
        // An open row passed for another open row is reused as is.
        assertSame(closing, open);
        assertEquals("Temat 3", text(open, R.id.title));
        // A topic without a close date shows the hot_topic_is_open text in place of a time and
        // hides the label.
        assertEquals(context.getString(R.string.hot_topic_is_open), text(open, R.id.timeLeft));
        assertEquals(View.GONE, open.findViewById(R.id.timeLeftLabel).getVisibility());
        // Going back to row 0 with an open row as convertView must still build the horizontal
        // list.
        assertNotNull(adapter.getView(0, open, parent).findViewById(R.id.horizontalList));
    }

    @Test
    public void hotTopicDetailLoadsTheMaterialCounterInPagesOfEightThenStops() throws Exception {
        // Four opinions for topic 1 are posted to the server before MainActivity launches, so the
        // detail sees them on its first load.
        for (int i = 0; i < 4; i++) {
            post("api/opinions", "content=Opinia+" + i + "&nick=Ola&email=ola%40example.pl&hotTopicId=1");
        }
        MainActivity main = launch(MainActivity.class, null);

        ListView list = showDetail(main, 1);
        list.setSelection(list.getCount() - 1);
        // Scrolling to the last row asks for the next page, and the wait allows for every page
        // until the list holds 17 rows.
        waitUntil(() -> list.getCount() == 17);
        // A further scroll to the end once the list is complete must leave the count at 17 and
        // keep the loadingMore indicator hidden.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.loadingMore).getVisibility());
        assertEquals(17, list.getCount());

        // Topic 4 yields a single row, and its first-load spinner must still end up hidden.
        ListView empty = showDetail(main, 4);
        assertEquals(1, empty.getCount());
        assertEquals(View.GONE, currentPage(main).requireView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void hotTopicDetailAsksAgainForAFirstOrLaterPageThatFailed() throws Exception {
        // Hosts the detail fragment in a bare FragmentActivity so that MainActivity's navigation
        // is not involved.
        FragmentActivity host = launch(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HotTopicDetailFragment.newInstance(1)).commitNow();
        shadowOf(getMainLooper()).idle();
        // The loop sleeps while the main looper has nothing queued, which means it stops once the
        // detail's response has been posted to the main thread. The server is stopped at that
        // point, so the request that follows fails.
        while (shadowOf(getMainLooper()).isIdle()) {
            Thread.sleep(10); // until the detail's answer waits on the main thread
        }
        StandInServer.stop();
        ListView first = host.findViewById(R.id.hottopicDetailListView);
        // The failure must still leave an adapter in place and the loading spinner hidden.
        waitUntil(() -> first.getAdapter() != null);
        assertEquals(View.GONE, host.findViewById(R.id.loading).getVisibility());
        StandInServer.start();
        // With the server back, selecting a row makes the fragment ask again, and the list fills
        // to 9 rows.
        first.setSelection(0);
        waitUntil(() -> first.getCount() == 9);

        MainActivity main = launch(MainActivity.class, null);
        ListView list = showDetail(main, 1);
        StandInServer.stop();
        // The current toast count is recorded so the wait can tell when the failed later page has
        // shown a new toast. The list must stay at 9 rows.
        int toasts = ShadowToast.shownToastCount();
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(9, list.getCount());

        StandInServer.start();
        // Scrolling away and back to the end after the server restarts asks again for the failed
        // page, bringing the count to 13.
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getCount() == 13);
    }

    @Test
    public void hotTopicDetailRowShowsThePlayButtonOnlyForAVideo() {
        // The first material is ARTICLE_VIDEO and the second is ARTICLE_PHOTO. The play button
        // must follow the type even when the video row's view is reused for the photo row.
        HotTopicDetailAdapter adapter = new HotTopicDetailAdapter(App.getContext(), json(topic(1, null), HotTopic.class));
        adapter.addMaterials(List.of(json("{'related': {'material': {'id': '1', 'type': 'ARTICLE_VIDEO', 'urlImage': 'still.png',"
                + "'attachments': [{'url': 'v.mp4'}]}}}", HotTopicMaterialsItem.class),
                json("{'related': {'material': {'id': '2', 'type': 'ARTICLE_PHOTO', 'urlImage': 'photo.png'}}}", HotTopicMaterialsItem.class)));
        ListView parent = new ListView(App.getContext());

        View videoRow = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.playbutton).getVisibility());
        View photoRow = adapter.getView(1, videoRow, parent);
        assertSame(videoRow, photoRow);
        assertEquals(View.GONE, photoRow.findViewById(R.id.playbutton).getVisibility());
    }

    @Test
    public void hotTopicModelsGiveTimeLeftAndCounts() {
        // The topic closes in 2 hours, so about 119 minutes are left; the delta of 1 allows for
        // time passing. The counts 3 and 12 come from topic()'s countUniqueUsers and
        // materialCounter strings.
        HotTopicDetailsModel closing = new HotTopicDetailsModel(json(topic(1, System.currentTimeMillis() + 2 * HOUR), HotTopic.class));
        assertTrue(closing.getShowTimeLeftLabel());
        assertEquals(119, closing.getTimeLeft().getStandardMinutes(), 1);
        assertEquals(3, closing.getReportersCount());
        assertEquals(12, closing.getMediaCount());

        // With no close date the label is hidden and the time left is null.
        HotTopicDetailsModel open = new HotTopicDetailsModel(json(topic(2, null), HotTopic.class));
        assertFalse(open.getShowTimeLeftLabel());
        assertNull(open.getTimeLeft());

        // A topic closed 240 hours ago still shows the label, and its time left is negative.
        HotTopicDetailsModel closed = new HotTopicDetailsModel(json(topic(3, System.currentTimeMillis() - 240 * HOUR), HotTopic.class));
        assertTrue(closed.getShowTimeLeftLabel());
        assertTrue(closed.getTimeLeft().getMillis() < 0);

        // This topic has no counter fields. The expected reporter count is 2 for user ids 5, 5 and
        // 7 plus one material that has only a nick, and the media count of 4 matches the four
        // materials.
        HotTopicInfoModel uncounted = new HotTopicInfoModel(json("{'id': 4, 'title': 'T', 'related': {'materials': ["
                + "{'id': '1', 'related': {'user': {'id': '5'}}}, {'id': '2', 'related': {'user': {'id': '5'}}},"
                + "{'id': '3', 'related': {'user': {'id': '7'}}}, {'id': '4', 'authorNick': 'Ola'}]}}", HotTopic.class));
        assertEquals(2, uncounted.getReportersCount());
        assertEquals(4, uncounted.getMediaCount());
    }

    @Test
    public void materialKeepsAttachmentsByTypeAndSurvivesTheFragmentBundle() {
        // "i " repeated 40 times makes the content far longer than 80 characters. The expected
        // title is the content cut at the first space at or after index 79, followed by "...".
        String content = "Burza nad zatoką " + "i ".repeat(40) + "koniec relacji z balkonu.";
        HotTopicMaterial gallery = json("{'id': '3002', 'type': 'ARTICLE_GALLERY', 'title': 'Burza nad zatoką', 'content': '" + content + "',"
                + "'related': {'user': {'id': '13', 'nick': 'Krzysztof W.'}, 'hotTopic': {'id': 1, 'title': 'Burza'}}, 'attachments': ["
                + "{'url': 'a.png', 'fileType': 'image/png', 'urlPreview': 'a-small.png'}, {'urlPreview': 'b-small.png', 'fileType': 'image/png'},"
                + "{'fileType': 'image/png'}, {'url': 'c.mp4', 'fileType': 'video/mp4', 'urlPreview': 'c.png'}]}", HotTopicMaterial.class);

        // The fragment's arguments go through a real Parcel to prove the model survives the
        // Bundle.
        Bundle args = UserEntryDetailFragment.newInstance(gallery, false).getArguments();
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle copy = Bundle.CREATOR.createFromParcel(parcel);
        // The copied Bundle needs the model's class loader, or getParcelable cannot rebuild
        // HotTopicUserEntryModel.
        copy.setClassLoader(HotTopicUserEntryModel.class.getClassLoader());
        HotTopicUserEntryModel entry = copy.getParcelable("userEntry");
        parcel.recycle();

        assertEquals(3002, entry.getId());
        assertTrue(entry.isTitleFromContent());
        assertEquals(content.substring(0, content.indexOf(' ', 79)) + "...", entry.getTitle());
        assertEquals("Burza", entry.getHotTopicTitle());
        assertEquals("Krzysztof W.", entry.getUserName());
        // The user has no avatar field, so the anonymous image is expected.
        assertEquals("anonymous.png", entry.getAvatarUrl());
        assertEquals("a.png", entry.getImageUrl());
        assertTrue(entry.isGallery());
        // Four attachments go in and three come out: the one with only a fileType is dropped. The
        // first keeps its url as its image, the second has no url and falls back to its preview,
        // and the mp4 becomes a VIDEO attachment with its own preview.
        assertEquals(3, entry.getAttachments().size());
        assertAttachment(entry.getAttachments().get(0), AttachmentModel.AttachmentType.PHOTO, "a.png", "a.png");
        assertAttachment(entry.getAttachments().get(1), AttachmentModel.AttachmentType.PHOTO, null, "b-small.png");
        assertAttachment(entry.getAttachments().get(2), AttachmentModel.AttachmentType.VIDEO, "c.mp4", "c.png");

        // For a video material the video URL comes from the attachment and the image from
        // urlImage, and no attachments are listed.
        HotTopicUserEntryModel video = new HotTopicUserEntryModel(json("{'id': '3003', 'type': 'ARTICLE_VIDEO', 'urlImage': 'still.png', 'authorNick': 'Ola',"
                + "'attachments': [{'url': 'v.mp4', 'fileType': 'video/mp4', 'urlPreview': 'still.png'}]}", HotTopicMaterial.class), false);
        assertEquals("v.mp4", video.getVideoUrl());
        assertEquals("still.png", video.getImageUrl());
        assertTrue(video.getAttachments().isEmpty());
    }

    @Test
    public void videoActivityFinishesWithoutUrlPlaysFlvAsMp4AndLeavesNoDialogAfterBuffering() {
        // With no URL set, the activity finishes straight away.
        assertTrue(startVideo(null).isFinishing());

        VideoActivity player = startVideo(StandInServer.BASE + "media/flv/clip.flv");
        assertFalse(player.isFinishing());
        ObservableVideoView video = player.findViewById(R.id.videoPlayer);
        // An .flv URL is rewritten in both its folder and its extension, so media/flv/clip.flv
        // plays as media/mp4/clip.mp4.
        assertEquals(StandInServer.BASE + "media/mp4/clip.mp4", shadowOf(video).getVideoPath());

        // A buffering start followed by a buffering end must leave no dialog still showing.
        video.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        video.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    private VideoActivity startVideo(String url) {
        // VideoActivity reads the URL from the static App.VideoUrl, so it has to be set before
        // launch.
        App.VideoUrl = url;
        return launch(VideoActivity.class, null);
    }

    private static ListView showDetail(MainActivity main, int id) {
        // The ShowPage message carries the page and the topic id. Idling the main looper runs the
        // page switch before the list is looked up on the current page.
        EventBroker.broadcastMessage(EventBroker.Message.ShowPage, new Tuple<>(Page.HotTopicDetail, id));
        shadowOf(getMainLooper()).idle();
        ListView list = currentPage(main).requireView().findViewById(R.id.hottopicDetailListView);
        // The adapter is set only once the detail data has arrived.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static void assertAttachment(AttachmentModel attachment, AttachmentModel.AttachmentType type, String url, String imageUrl) {
        assertEquals(type, attachment.getType());
        assertEquals(url, attachment.getUrl());
        assertEquals(imageUrl, attachment.getImageUrl());
    }

    /**
     * Counters are written as strings, and closeDate is epoch milliseconds, left out entirely when
     * null.
     */
    private static String topic(int id, Long closeDate) {
        return "{'id': " + id + ", 'title': 'Temat " + id + "', 'countUniqueUsers': '3', 'materialCounter': '12'"
                + (closeDate == null ? "" : ", 'closeDate': " + closeDate) + "}";
    }

    private static HotTopicsAdapter adapter(String list) {
        return new HotTopicsAdapter(App.getContext(), json(list, HotTopicsList.class));
    }

    private static int id(Object item) {
        return ((HotTopicInfoModel) item).getId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T> T json(String json, Class<T> type) {
        try {
            // Every single quote becomes a double quote, so test data cannot contain an
            // apostrophe. The Joda module lets Jackson read date fields.
            return new ObjectMapper().registerModule(new JodaModule()).readValue(json.replace('\'', '"'), type);
        } catch (Exception e) {
            // Parse errors are wrapped unchecked so the tests don't have to declare them.
            throw new RuntimeException(e);
        }
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
