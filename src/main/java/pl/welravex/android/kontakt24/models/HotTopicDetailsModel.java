/*
 * Builds the data for one hot topic's detail view from a HotTopic record. The constructor passes
 * the record to HotTopicInfoModel and copies from it the id, title, lead, content, time left,
 * inner texts and counts. It then picks an image URL and joins the photo and video credits into
 * one line. Every field is set only in the constructor and read through getters. A null HotTopic
 * leaves all fields at their Java defaults: null strings and list, zero counts.
 */
package pl.welravex.android.kontakt24.models;

import java.util.List;

import org.joda.time.Duration;

import pl.welravex.android.kontakt24.proxydata.HotTopic;
import pl.welravex.android.kontakt24.proxydata.InnerText;
import pl.welravex.android.kontakt24.utils.Utils;

public class HotTopicDetailsModel {
    private int id;
    private String title;
    private String lead;
    private String content;
    /**
     * Null when the topic has no close date, and getShowTimeLeftLabel keys off exactly that.
     */
    private Duration timeLeft;
    private List<InnerText> innerTexts;
    private int reportersCount;
    private int mediaCount;
    private String videoUrl;
    private String imageUrl;
    /**
     * Combined photo and video credits built at the end of the constructor. For a non-null
     * HotTopic it is never null, but it may be the empty string.
     */
    private String imageTitle;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLead() {
        return lead;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public String getVideoUrl() { return videoUrl; }

    /**
     * True only for a non-empty URL, while the image choice in the constructor only checks that a
     * video object exists.
     */
    public boolean hasVideo() { return !Utils.isNullOrEmpty(videoUrl); }

    public int getReportersCount() { return reportersCount; }

    public int getMediaCount() { return mediaCount; }

    public Duration getTimeLeft() { return timeLeft; }

    /**
     * True whenever a close date existed, even if that date has passed and the duration is
     * negative.
     */
    public boolean getShowTimeLeftLabel() {
        return timeLeft != null;
    }

    public List<InnerText> getInnerTexts() { return innerTexts; }

    public HotTopicDetailsModel(HotTopic hotTopic)
    {
        if(hotTopic == null)
            return;

        HotTopicInfoModel hotTopicInfo = new HotTopicInfoModel(hotTopic);
        id = hotTopicInfo.getId();
        title = hotTopicInfo.getTitle();
        // An empty lead or content from the source leaves the field null rather than "".
        if(!Utils.isNullOrEmpty(hotTopicInfo.getLead())) {
            lead = hotTopicInfo.getLead();
        }
        if (!Utils.isNullOrEmpty(hotTopicInfo.getContent())) {
            content = hotTopicInfo.getContent();
        }
        timeLeft = hotTopicInfo.getTimeLeft();
        innerTexts = hotTopicInfo.getInnerTexts();
        reportersCount = hotTopicInfo.getReportersCount();
        mediaCount = hotTopicInfo.getMediaCount();

        // With a video object present, imageUrl is never null: it takes the photo URL or, if that
        // is empty, the literal "placeholder.png". Without a video, imageUrl stays null unless a
        // photo URL exists.
        if(hotTopicInfo.getVideo() != null) {
            videoUrl = hotTopicInfo.getVideo().url;
            if(!Utils.isNullOrEmpty(hotTopicInfo.getPhotoUrl())) {
                imageUrl = hotTopicInfo.getPhotoUrl();
            }
            else {
                imageUrl = "placeholder.png";
            }
        }
        else if(!Utils.isNullOrEmpty(hotTopicInfo.getPhotoUrl())) {
            imageUrl = hotTopicInfo.getPhotoUrl();
        }

        // Photo credits put the title first. They add ", " only if a title was added, then "Foto:
        // " followed by author and source joined by ", ", or by whichever of the two exists.
        // Example: title "T", author "A" and source "S" give "T, Foto: A, S".
        String photoCredits = "";
        String delimiter = "";
        if(!Utils.isNullOrEmpty(hotTopicInfo.getPhotoTitle())) {
            photoCredits += hotTopicInfo.getPhotoTitle();
            delimiter = ", ";
        }
        if(!Utils.isNullOrEmpty(hotTopicInfo.getPhotoAuthor()) && !Utils.isNullOrEmpty(hotTopicInfo.getPhotoSource())) {
            photoCredits += (delimiter + "Foto: " + hotTopicInfo.getPhotoAuthor() + ", " + hotTopicInfo.getPhotoSource());
        }
        else if(!Utils.isNullOrEmpty(hotTopicInfo.getPhotoAuthor())) {
            photoCredits += (delimiter + "Foto: " + hotTopicInfo.getPhotoAuthor());
        }
        else if(!Utils.isNullOrEmpty(hotTopicInfo.getPhotoSource())) {
            photoCredits += (delimiter + "Foto: " + hotTopicInfo.getPhotoSource());
        }
        // Video credits take the author over the source and never show both.
        String videoCredits = "";
        if(!Utils.isNullOrEmpty(hotTopicInfo.getVideoAuthor())) {
            videoCredits = "Wideo: " + hotTopicInfo.getVideoAuthor();
        }
        else if(!Utils.isNullOrEmpty(hotTopicInfo.getVideoSource())) {
            videoCredits = "Wideo: " + hotTopicInfo.getVideoSource();
        }
        // Adds " | " only when both parts are non-empty. Example: "T, Foto: A" and "Wideo: V" give
        // "T, Foto: A | Wideo: V".
        if(Utils.isNullOrEmpty(photoCredits)) {
            imageTitle = videoCredits;
        }
        else if(Utils.isNullOrEmpty(videoCredits)) {
            imageTitle = photoCredits;
        }
        else
        {
            imageTitle = photoCredits + " | " + videoCredits;
        }
    }

}
