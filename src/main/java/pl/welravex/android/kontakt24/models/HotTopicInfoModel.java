/*
 * Flattens nested proxy records for a hot topic into flat fields: an HTML-unescaped title and
 * credits, one chosen photo URL, a countdown to closing, and reporter and media counts. The
 * HotTopic constructor fills every field, including lead, content, video, materials and inner
 * texts, and HotTopicDetailsModel uses this form. The HotTopicInfo constructor fills only the id,
 * title, photo URL, time left and the two counts, so the other getters return their defaults.
 * Fields are set only in the constructors.
 */
package pl.welravex.android.kontakt24.models;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;

import pl.welravex.android.kontakt24.proxydata.HotTopic;
import pl.welravex.android.kontakt24.proxydata.HotTopicInfo;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.proxydata.InnerText;
import pl.welravex.android.kontakt24.proxydata.Video;
import pl.welravex.android.kontakt24.utils.Utils;

import timber.log.Timber;

public class HotTopicInfoModel {
    private int id;
    private String title;
    private String photoUrl;
    /**
     * Credits start as "", and author and source are overwritten only with non-empty names.
     * photoTitle takes the unescaped title as it is, so unescapeHtml4 turns a null title into
     * null.
     */
    private String photoTitle = "";
    private String photoAuthor = "";
    private String photoSource = "";
    private String videoAuthor = "";
    private String videoSource = "";
    /**
     * Time from construction until the close date. It is fixed when the object is built, negative
     * once the date has passed, and null when there is no close date.
     */
    private Duration timeLeft;
    private int mediaCount;
    private int reportersCount;
    /**
     * Holds the same list object as the source's hotTopicMaterials, and only the HotTopic
     * constructor sets it.
     */
    private List<HotTopicMaterial> materials;
    private String lead;
    private String content;
    private Video video;
    private List<InnerText> innerTexts;

    /**
     * hotTopic must be non-null, because its fields are read at once.
     */
    public HotTopicInfoModel(HotTopic hotTopic) {
        // Logs the inner-text count at debug level, or "0" when there are none. This does not
        // affect any field.
        if(hotTopic.related != null && hotTopic.related.innerTexts != null) {
            Timber.d(String.valueOf(hotTopic.related.innerTexts.size()));
        }
        else {
            Timber.d("0");
        }
        id = hotTopic.id;
        title = StringEscapeUtils.unescapeHtml4(hotTopic.title);
        // Takes the first image source present, in this order: photo, backgroundPhoto,
        // mainContentPhoto, then the video's preview photo. Title, author and source come from
        // that same source, so the credits match the chosen URL. The video fallback sets only the
        // URL and title, with no photo author or source.
        if(hotTopic.related != null) {
            if(hotTopic.related.photo != null) {
                photoUrl = hotTopic.related.photo.url;
                photoTitle = StringEscapeUtils.unescapeHtml4(hotTopic.related.photo.title);
                if(hotTopic.related.photo.related != null) {
                    if (hotTopic.related.photo.related.author != null && !Utils.isNullOrEmpty(hotTopic.related.photo.related.author.name)) {
                        photoAuthor = StringEscapeUtils.unescapeHtml4(hotTopic.related.photo.related.author.name);
                    }
                    if (hotTopic.related.photo.related.source != null && !Utils.isNullOrEmpty(hotTopic.related.photo.related.source.name)) {
                        photoSource = StringEscapeUtils.unescapeHtml4(hotTopic.related.photo.related.source.name);
                    }
                }
            }
            else if(hotTopic.related.backgroundPhoto != null) {
                photoUrl = hotTopic.related.backgroundPhoto.url;
                photoTitle = StringEscapeUtils.unescapeHtml4(hotTopic.related.backgroundPhoto.title);
                if(hotTopic.related.backgroundPhoto.related != null) {
                    if (hotTopic.related.backgroundPhoto.related.author != null && !Utils.isNullOrEmpty(hotTopic.related.backgroundPhoto.related.author.name)) {
                        photoAuthor = StringEscapeUtils.unescapeHtml4(hotTopic.related.backgroundPhoto.related.author.name);
                    }
                    if (hotTopic.related.backgroundPhoto.related.source != null && !Utils.isNullOrEmpty(hotTopic.related.backgroundPhoto.related.source.name)) {
                        photoSource = StringEscapeUtils.unescapeHtml4(hotTopic.related.backgroundPhoto.related.source.name);
                    }
                }
            }
            else if(hotTopic.related.mainContentPhoto != null) {
                photoUrl = hotTopic.related.mainContentPhoto.url;
                photoTitle = StringEscapeUtils.unescapeHtml4(hotTopic.related.mainContentPhoto.title);
                if(hotTopic.related.mainContentPhoto.related != null) {
                    if (hotTopic.related.mainContentPhoto.related.author != null && !Utils.isNullOrEmpty(hotTopic.related.mainContentPhoto.related.author.name)) {
                        photoAuthor = StringEscapeUtils.unescapeHtml4(hotTopic.related.mainContentPhoto.related.author.name);
                    }
                    if (hotTopic.related.mainContentPhoto.related.source != null && !Utils.isNullOrEmpty(hotTopic.related.mainContentPhoto.related.source.name)) {
                        photoSource = StringEscapeUtils.unescapeHtml4(hotTopic.related.mainContentPhoto.related.source.name);
                    }
                }
            }
            else if(hotTopic.related.video != null) {
                photoUrl = hotTopic.related.video.photoUrl;
                photoTitle = StringEscapeUtils.unescapeHtml4(hotTopic.related.video.title);
            }
            // Video credits are read whichever image source was chosen, so a topic with both a
            // photo and a video gets both sets of credits.
            if(hotTopic.related.video != null && hotTopic.related.video.related != null) {
                if (hotTopic.related.video.related.author != null && !Utils.isNullOrEmpty(hotTopic.related.video.related.author.name)) {
                    videoAuthor = StringEscapeUtils.unescapeHtml4(hotTopic.related.video.related.author.name);
                }
                if (hotTopic.related.video.related.source != null && !Utils.isNullOrEmpty(hotTopic.related.video.related.source.name)) {
                    videoSource = StringEscapeUtils.unescapeHtml4(hotTopic.related.video.related.source.name);
                }
            }
        }

        // Duration from now to closeDate. Example: a close date two hours ahead gives 7,200,000
        // ms.
        if(hotTopic.closeDate != null) {
            DateTime now = new DateTime();
            timeLeft = new Duration(now, hotTopic.closeDate);
        }

        // The server's countUniqueUsers is preferred. When it is null or empty, the count is the
        // number of distinct user ids among the materials, skipping materials without one.
        // Example: users 5, 5 and 9 give 2. A non-numeric value makes parseInt throw
        // NumberFormatException.
        if(Utils.isNullOrEmpty(hotTopic.countUniqueUsers)) {
            Set<Object> userIds = new HashSet<>();
            reportersCount = 0;
            mediaCount = 0;
            if (hotTopic.related != null && hotTopic.related.hotTopicMaterials != null && hotTopic.related.hotTopicMaterials.size() > 0) {
                for (HotTopicMaterial hotTopicMaterial : hotTopic.related.hotTopicMaterials) {
                    if (hotTopicMaterial.related != null && hotTopicMaterial.related.user != null && hotTopicMaterial.related.user.id != null) {
                        userIds.add(hotTopicMaterial.related.user.id);
                    }

                }
            }
            reportersCount = userIds.size();
        }
        else {
            reportersCount = Integer.parseInt(hotTopic.countUniqueUsers);
        }

        // Prefers materialCounter, then the size of the material list, which counts materials that
        // have no user, and otherwise stays 0. So three materials from two users give 2 reporters
        // and 3 media.
        if(!Utils.isNullOrEmpty(hotTopic.materialCounter)) {
            mediaCount = Integer.parseInt(hotTopic.materialCounter);
        }
        else if(hotTopic.related != null && hotTopic.related.hotTopicMaterials != null) {
            mediaCount = hotTopic.related.hotTopicMaterials.size();
        }

        materials = hotTopic.related != null ? hotTopic.related.hotTopicMaterials : null;

        lead = hotTopic.lead;
        content = hotTopic.content;
        // Keeps the video even when its url is empty, which is why hasVideo checks both.
        video = hotTopic.related != null ? hotTopic.related.video : null;
        innerTexts = hotTopic.related != null ? hotTopic.related.innerTexts : null;
    }

    /**
     * hotTopicInfo and its content must be non-null. The photo URL falls back from the photo to
     * the video's preview. No credits, lead, content, video, materials or inner texts are set, so
     * those getters return "" or null.
     */
    public HotTopicInfoModel(HotTopicInfo hotTopicInfo) {
        id = hotTopicInfo.content.id;
        title = StringEscapeUtils.unescapeHtml4(hotTopicInfo.content.title);
        if(hotTopicInfo.photo != null) {
            photoUrl = hotTopicInfo.photo.url;
        }
        else if(hotTopicInfo.video != null) {
            photoUrl = hotTopicInfo.video.photoUrl;
        }

        if(hotTopicInfo.content.closeDate != null) {
            DateTime now = new DateTime();
            timeLeft = new Duration(now, hotTopicInfo.content.closeDate);
        }

        // Follows the same counting rule as the HotTopic constructor, but reads from
        // content.related.
        if(Utils.isNullOrEmpty(hotTopicInfo.content.countUniqueUsers)) {
            Set<Object> userIds = new HashSet<>();
            reportersCount = 0;
            mediaCount = 0;

            if(hotTopicInfo.content.related != null && hotTopicInfo.content.related.hotTopicMaterials != null) {
                for (HotTopicMaterial hotTopicMaterial : hotTopicInfo.content.related.hotTopicMaterials) {
                    if (hotTopicMaterial.related != null && hotTopicMaterial.related.user != null && hotTopicMaterial.related.user.id != null) {
                        userIds.add(hotTopicMaterial.related.user.id);
                    }
                }
            }
            reportersCount = userIds.size();
        }
        else {
            reportersCount = Integer.parseInt(hotTopicInfo.content.countUniqueUsers);
        }

        // mediaCount stays 0 when there is neither a counter nor a material list.
        if(Utils.isNullOrEmpty(hotTopicInfo.content.materialCounter)) {
            if(hotTopicInfo.content.related != null && hotTopicInfo.content.related.hotTopicMaterials != null) {
                mediaCount = hotTopicInfo.content.related.hotTopicMaterials.size();
            }
        }
        else {
            mediaCount = Integer.parseInt(hotTopicInfo.content.materialCounter);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoUrl() { return photoUrl; }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public String getPhotoAuthor() { return photoAuthor; }

    public String getPhotoSource() { return photoSource; }

    public String getVideoAuthor() { return videoAuthor; }

    public String getVideoSource() { return videoSource; }

    public Duration getTimeLeft() {
        return timeLeft;
    }

    public int getMediaCount() { return mediaCount; }

    public int getReportersCount() {
        return reportersCount;
    }

    public List<HotTopicMaterial> getMaterials() {
        return materials;
    }

    /**
     * Passes straight to List.get, so a null list (always the case for the HotTopicInfo
     * constructor) or an out-of-range position throws.
     */
    public HotTopicMaterial getMaterial(int position) {
        return materials.get(position);
    }

    public String getContent() { return content; }

    public String getLead() { return lead; }

    public Video getVideo() { return video; }

    public List<InnerText> getInnerTexts() { return innerTexts; }

    /**
     * Needs both a video object and a non-empty url.
     */
    public boolean hasVideo() { return video != null && !Utils.isNullOrEmpty(video.url); }
}
