/*
 * Jackson target for one material listed under a hot topic: text, author nick and avatar, type,
 * order, image URL, creation date as a Joda DateTime, status, attachments, and the related hot
 * topic and user. Its id and order are strings, and the field _objectType keeps the JSON key name.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicMaterial {

    @JsonProperty("id")
    public String id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("lead")
    public String lead;
    @JsonProperty("content")
    public String content;
    @JsonProperty("authorNick")
    public String authorNick;
    @JsonProperty("authorAvatar")
    public String authorAvatar;
    @JsonProperty("type")
    public String type;
    @JsonProperty("order")
    public String order;
    @JsonProperty("urlImage")
    public String urlImage;
    @JsonProperty("createDate")
    public DateTime createDate;
    @JsonProperty("status")
    public String status;
    @JsonProperty("attachments")
    public List<Attachment> attachments;
    @JsonProperty("related")
    public HotTopicMaterialRelated related;
    @JsonProperty("_objectType")
    public String _objectType;
}
