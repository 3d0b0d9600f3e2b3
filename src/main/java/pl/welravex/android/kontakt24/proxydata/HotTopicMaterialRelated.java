/*
 * Jackson target that links a material back to its hot topic and to a user.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicMaterialRelated {

    @JsonProperty("hotTopic")
    public HotTopic hotTopic;
    @JsonProperty("user")
    public User user;
}
