/*
 * Jackson target that splits hot topics into a promoted list and an opened list; either list is
 * null if its key is absent.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicsList {
    @JsonProperty("promoted")
    public List<HotTopic> promoted;
    @JsonProperty("opened")
    public List<HotTopic> opened;
}
