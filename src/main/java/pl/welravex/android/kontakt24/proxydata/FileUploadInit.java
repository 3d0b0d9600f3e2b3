/*
 * Jackson target for the settings returned when a file upload starts: size limit, hash, token,
 * integer settings, and upload and check URIs, each with a plain and a prod variant. Snake-case
 * and upper-case JSON keys are mapped onto camel-case fields, and unknown keys are ignored.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileUploadInit {
    @JsonProperty("MAX_FILE_SIZE")
    public long maxFileSize;
    @JsonProperty("hash")
    public String hash;
    @JsonProperty("portal_id")
    public int portalId;
    @JsonProperty("listener")
    public int listener;
    @JsonProperty("file_type")
    public int fileType;
    @JsonProperty("wait_until_ready")
    public int waitUntilReady;
    @JsonProperty("upload_uri")
    public String uploadUri;
    @JsonProperty("upload_uri_prod")
    public String uploadUriProd;
    @JsonProperty("check_uri")
    public String checkUri;
    @JsonProperty("check_uri_prod")
    public String checkUriProd;
    @JsonProperty("token")
    public String token;
}
