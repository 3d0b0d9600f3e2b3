/*
 * Jackson target for an article entry: id, title, lead, content, status, creation date parsed into
 * a Joda DateTime, and related objects. Unknown JSON keys are ignored instead of failing
 * deserialization.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleEntryDetails {

    @JsonProperty("id")
    public int id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("lead")
    public String lead;
    @JsonProperty("content")
    public String content;
    @JsonProperty("related")
    public DestinationObjectRelated related;
    @JsonProperty("status")
    public String status;
    @JsonProperty("createDate")
    public DateTime createDate;
}
