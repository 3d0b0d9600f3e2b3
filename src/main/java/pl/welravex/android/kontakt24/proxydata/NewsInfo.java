/*
 * Jackson target pairing a news article, read from the JSON key news into content, with an
 * optional photo and video.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsInfo {

    @JsonProperty("news")
    public News content;
    @JsonProperty("photo")
    public Photo photo;
    @JsonProperty("video")
    public Video video;
}
