/*
 * Jackson target for an inner text link within hot topic content: the field and position it
 * belongs to, source and destination IDs, settings, and the destination fully parsed as a
 * DestinationObject.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InnerText {

    @JsonProperty("id")
    public String id;
    @JsonProperty("field")
    public String field;
    @JsonProperty("destinationType")
    public String destinationType;
    @JsonProperty("destinationObject")
    public DestinationObject destinationObject;
    @JsonProperty("destinationId")
    public String destinationId;
    @JsonProperty("position")
    public int position;
    @JsonProperty("sourceId")
    public String sourceId;
    @JsonProperty("settings")
    public Settings settings;
}
