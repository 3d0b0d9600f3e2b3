/*
 * Jackson target for a minimal id-and-name pair, used for the author and the source of related
 * content.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Identifier {

    @JsonProperty("id")
    public String id;
    @JsonProperty("name")
    public String name;

}
