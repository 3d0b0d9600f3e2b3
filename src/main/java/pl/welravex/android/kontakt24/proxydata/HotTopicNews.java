/*
 * Jackson target for a news item within a hot topic: string id and order, title, content, photo
 * author and title read from the phtAuthor and phtTitle keys, related content, and the raw
 * _objectType.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicNews {

    @JsonProperty("id")
    public String id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("order")
    public String order;
    @JsonProperty("content")
    public String content;
    @JsonProperty("phtAuthor")
    public String photoAuthor;
    @JsonProperty("phtTitle")
    public String photoTitle;
    @JsonProperty("related")
    public HotTopicRelated related;
    @JsonProperty("_objectType")
    public String _objectType;
}
