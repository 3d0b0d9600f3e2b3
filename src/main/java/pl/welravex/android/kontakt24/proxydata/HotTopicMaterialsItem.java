/*
 * Jackson target for one entry of a hot topic materials listing: status, the hot and sourceId
 * integers, destination type, and the material itself, reached through related.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicMaterialsItem {

    @JsonProperty("status")
    public String status;
    @JsonProperty("hot")
    public int hot;
    @JsonProperty("sourceId")
    public int sourceId;
    @JsonProperty("destinationType")
    public String destinationType;
    @JsonProperty("related")
    public HotTopicMaterialsItemRelated related;
}
