/*
 * Jackson target for one hot topic: its text, counters, publish, open and close dates as Joda
 * DateTime values, related content and web URL. Unknown keys are ignored.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopic {

    @JsonProperty("id")
    public int id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("lead")
    public String lead;
    @JsonProperty("content")
    public String content;
    @JsonProperty("status")
    public String status;
    /**
     * Both counters arrive as strings, not numbers.
     */
    @JsonProperty("countUniqueUsers")
    public String countUniqueUsers;
    @JsonProperty("materialCounter")
    public String materialCounter;
    @JsonProperty("publishStartDate")
    public DateTime publishStartDate;
    @JsonProperty("openDate")
    public DateTime openDate;
    @JsonProperty("closeDate")
    public DateTime closeDate;
    @JsonProperty("related")
    public HotTopicRelated related;
    /**
     * promoted and isLive use the Integer wrapper, so an absent or null key stays null instead of
     * becoming zero.
     */
    @JsonProperty("promoted")
    public Integer isPromoted;
    @JsonProperty("isLive")
    public Integer isLive;
    @JsonProperty("_objectType")
    public String objectType;
    @JsonProperty("webUrl")
    public String webURL;
}
