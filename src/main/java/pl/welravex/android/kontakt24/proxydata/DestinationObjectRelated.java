/*
 * Jackson target for the related block of a destination object or article entry: user, inner
 * texts, and author and source identifiers. The author is read from the JSON key authorAuthor.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DestinationObjectRelated {

    @JsonProperty("user")
    public User user;
    @JsonProperty("innerTexts")
    public List<InnerTextInDestinationObject> innerTexts;
    @JsonProperty("authorAuthor")
    public Identifier author;
    @JsonProperty("source")
    public Identifier source;

}
