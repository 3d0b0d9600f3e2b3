/*
 * Jackson target for the home page payload. The JSON key informations fills news, ones fills a
 * single urgent item, and hotTopics and onAir fill lists.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomePage {


    @JsonProperty("informations")
    public List<NewsInfo> news;
    @JsonProperty("ones")
    public UrgentItem urgentItem;
    @JsonProperty("hotTopics")
    public List<HotTopicInfo> hotTopics;
    @JsonProperty("onAir")
    public List<Video> onAir;

}
