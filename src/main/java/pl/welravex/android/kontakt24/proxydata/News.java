/*
 * Jackson target for a news article: int id, title, lead, content, publish date as a Joda
 * DateTime, related content, photo title and author from phtTitle and phtAuthor, and the web URL
 * that the article screen broadcasts for sharing.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class News {

    @JsonProperty("id")
    public int id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("lead")
    public String lead;
    @JsonProperty("content")
    public String content;
    @JsonProperty("publishStartDate")
    public DateTime publishStartDate;
    @JsonProperty("related")
    public NewsRelated related;
    @JsonProperty("phtTitle")
    public String photoTitle;
    @JsonProperty("phtAuthor")
    public String photoAuthor;
    @JsonProperty("webUrl")
    public String webURL;

}
