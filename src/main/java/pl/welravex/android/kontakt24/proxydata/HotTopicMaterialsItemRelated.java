/*
 * Jackson target wrapping a single HotTopicMaterial under the JSON key material; unknown keys are
 * ignored.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicMaterialsItemRelated {

    @JsonProperty("material")
    public HotTopicMaterial material;
}
