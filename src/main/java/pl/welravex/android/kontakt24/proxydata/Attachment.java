/*
 * Jackson target for one attachment record. Every field, including size, width, height and
 * duration, is held as a String, so callers must parse numbers themselves. Unknown keys are
 * skipped.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment {

    @JsonProperty("id")
    public String id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("description")
    public String description;
    @JsonProperty("size")
    public String size;
    @JsonProperty("width")
    public String width;
    @JsonProperty("height")
    public String height;
    @JsonProperty("url")
    public String url;
    @JsonProperty("fileType")
    public String fileType;
    @JsonProperty("urlPreview")
    public String urlPreview;
    @JsonProperty("duration")
    public String duration;

}
