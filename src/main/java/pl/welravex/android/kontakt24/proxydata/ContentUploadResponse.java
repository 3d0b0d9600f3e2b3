/*
 * Jackson target for the reply to a content upload: task ID, status, resulting URL, and numeric
 * duration, size and dimensions. Numeric keys that are missing leave the Java default of zero.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentUploadResponse {
    @JsonProperty("taskId")
    public long taskId;
    @JsonProperty("status")
    public String status;
    @JsonProperty("url")
    public String url;
    @JsonProperty("duration")
    public long duration;
    @JsonProperty("size")
    public long size;
    @JsonProperty("width")
    public int width;
    @JsonProperty("height")
    public int height;
}
