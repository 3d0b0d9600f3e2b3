/*
 * Jackson target pairing a hot topic, read from the JSON key hotTopic into content, with an
 * optional photo and video.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicInfo {

    @JsonProperty("hotTopic")
    public HotTopic content;
    @JsonProperty("photo")
    public Photo photo;
    @JsonProperty("video")
    public Video video;
}
