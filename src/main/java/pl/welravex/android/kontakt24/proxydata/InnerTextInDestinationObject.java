/*
 * Has the same shape as InnerText, but is used inside DestinationObjectRelated, where the
 * destination is kept as an untyped Jackson tree.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InnerTextInDestinationObject {

    @JsonProperty("id")
    public String id;
    @JsonProperty("field")
    public String field;
    @JsonProperty("destinationType")
    public String destinationType;
    /**
     * A JsonNode accepts any JSON value here, so a destination of a different shape still binds,
     * and callers read it by key.
     */
    @JsonProperty("destinationObject")
    public JsonNode destinationObject;
    @JsonProperty("destinationId")
    public String destinationId;
    @JsonProperty("position")
    public int position;
    @JsonProperty("sourceId")
    public String sourceId;
    @JsonProperty("settings")
    public Settings settings;

}
