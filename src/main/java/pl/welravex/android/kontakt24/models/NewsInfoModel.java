/*
 * Gathers a news item's id, HTML-unescaped title, photo URL and publication date from either a
 * NewsInfo summary or a News record. The NewsInfo path falls back from the photo URL to the
 * video's preview URL. The News path uses only the related photo. The three-argument constructor
 * stores its values as given, without unescaping, and leaves publicationDate null.
 */
package pl.welravex.android.kontakt24.models;

import org.apache.commons.text.StringEscapeUtils;
import org.joda.time.DateTime;

import pl.welravex.android.kontakt24.proxydata.News;
import pl.welravex.android.kontakt24.proxydata.NewsInfo;
import pl.welravex.android.kontakt24.utils.Utils;

public class NewsInfoModel {
    private int id;
    private String title;
    private String photoUrl;
    private DateTime publicationDate;

    public NewsInfoModel(int id, String title, String photoUrl) {
        this.id = id;
        this.title = title;
        this.photoUrl = photoUrl;
    }

    public NewsInfoModel(NewsInfo newsInfo)
    {
        id = newsInfo.content.id;
        title = StringEscapeUtils.unescapeHtml4(newsInfo.content.title);
        publicationDate = newsInfo.content.publishStartDate;
        // photoUrl stays null when no source has a non-empty URL.
        if(newsInfo.photo != null && !Utils.isNullOrEmpty(newsInfo.photo.url)) {
            photoUrl = newsInfo.photo.url;
        }
        else if(newsInfo.video != null && !Utils.isNullOrEmpty(newsInfo.video.photoUrl)) {
            photoUrl = newsInfo.video.photoUrl;
        }
    }

    public NewsInfoModel(News news) {
        id = news.id;
        title = StringEscapeUtils.unescapeHtml4(news.title);
        publicationDate = news.publishStartDate;
        if(news.related != null && news.related.photo != null && !Utils.isNullOrEmpty(news.related.photo.url)) {
            photoUrl = news.related.photo.url;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoUrl() { return photoUrl; }

    public DateTime getPublicationDate() {
        return publicationDate;
    }
}
