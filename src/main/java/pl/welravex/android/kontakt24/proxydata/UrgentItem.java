/*
 * Jackson binding for an urgent entry holding a news object and a hot topic object; either one
 * stays null when its key is absent.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UrgentItem {
    @JsonProperty("news")
    public NewsInfo news;

    @JsonProperty("hotTopic")
    public HotTopicInfo hotTopic;
}
