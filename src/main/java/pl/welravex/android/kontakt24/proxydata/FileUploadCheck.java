/*
 * Jackson target for a file upload status check. It maps the orgFilesize and orgName keys onto
 * originalFileSize and originalFileName, and its long ID and size default to zero when absent.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileUploadCheck {
    @JsonProperty("id")
    public long id;
    @JsonProperty("status")
    public String status;
    @JsonProperty("orgFilesize")
    public long originalFileSize;
    @JsonProperty("orgName")
    public String originalFileName;
    @JsonProperty("thumb")
    public String thumb;
    @JsonProperty("fileName")
    public String fileName;
}
