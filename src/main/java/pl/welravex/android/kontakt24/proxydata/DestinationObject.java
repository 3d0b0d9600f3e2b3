/*
 * Jackson target for an object linked from inner text, made up of one wide set of optional fields.
 * Any key absent from the JSON keeps its Java default: null for objects, and false or zero for
 * primitives. The explicit no-argument constructor lets Jackson create an instance before it sets
 * the public fields.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DestinationObject {

    @JsonProperty("id")
    public String id;
    @JsonProperty("firstCategory")
    public boolean firstCategory;
    @JsonProperty("title")
    public String title;
    /**
     * The JSON key is phtUrl; the field may be renamed, but the annotation value must stay as it
     * is.
     */
    @JsonProperty("phtUrl")
    public String phtUrl;
    @JsonProperty("type")
    public String type;
    @JsonProperty("subtitle")
    public String subtitle;
    @JsonProperty("url")
    public String url;
    @JsonProperty("externalUrl")
    public String externalUrl;
    @JsonProperty("urlFlv")
    public String urlFlv;
    @JsonProperty("urlMp4")
    public String urlMp4;
    @JsonProperty("urlImage")
    public String urlImage;
    @JsonProperty("key")
    public String key;
    @JsonProperty("stillUrl")
    public String stillUrl;
    /**
     * Width, height, orgWidth and orgHeight arrive as strings, unlike aspectRatio, which Jackson
     * must be able to read as an int.
     */
    @JsonProperty("width")
    public String width;
    @JsonProperty("height")
    public String height;
    @JsonProperty("orgWidth")
    public String orgWidth;
    @JsonProperty("orgHeight")
    public String orgHeight;
    @JsonProperty("slug")
    public String slug;
    @JsonProperty("attachments")
    public List<Attachment> attachments;
    @JsonProperty("photos")
    public List<Photo> photos;
    /**
     * Declared as a List, like photos, so the JSON value is expected to be an array despite the
     * singular name.
     */
    @JsonProperty("firstPhoto")
    public List<Photo> firstPhoto;
    @JsonProperty("routeName")
    public String routeName;
    @JsonProperty("video")
    public boolean video;
    @JsonProperty("lead")
    public String lead;
    @JsonProperty("photo")
    public String photo;
    @JsonProperty("photoCrop")
    public String photoCrop;
    @JsonProperty("authorNick")
    public String authorNick;
    @JsonProperty("authorAvatar")
    public String authorAvatar;
    @JsonProperty("aspectRatio")
    public int aspectRatio;
    /**
     * Kept as a raw string here, while News and HotTopic map the same key to a Joda DateTime.
     */
    @JsonProperty("publishStartDate")
    public String publishStartDate;
    @JsonProperty("inDriver")
    public boolean inDriver;
    @JsonProperty("topicTitle")
    public String topicTitle;
    @JsonProperty("categoryForGemiusTraffic")
    public String categoryForGemiusTraffic;
    /**
     * Nests a DestinationObjectRelated, whose inner texts hold their destination objects only as
     * raw JsonNode trees.
     */
    @JsonProperty("related")
    public DestinationObjectRelated related;
    @JsonProperty("videoAuthor")
    public boolean videoAuthor;
    /**
     * The key spelling must match the JSON exactly; changing it in the annotation would stop the
     * value from binding.
     */
    @JsonProperty("tagsWithoutPunctaction")
    public String tagsWithoutPunctaction;
    @JsonProperty("advCategories")
    public String advCategories;
    @JsonProperty("advPackages")
    public String advPackages;
    @JsonProperty("empty")
    public boolean empty;
    @JsonProperty("mainCategory")
    public String mainCategory;
    @JsonProperty("firstNormalCategoryOrMainCategory")
    public String firstNormalCategoryOrMainCategory;
    @JsonProperty("orgQuality")
    public String orgQuality;
    @JsonProperty("liveForumType")
    public int liveForumType;
    @JsonProperty("forumType")
    public int forumType;
    @JsonProperty("archiveNews")
    public boolean archiveNews;
    @JsonProperty("liveNews")
    public boolean liveNews;
    @JsonProperty("description")
    public String description;
    @JsonProperty("content")
    public String content;

    public DestinationObject() {}

}
