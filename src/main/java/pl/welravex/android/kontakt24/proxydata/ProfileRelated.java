/*
 * Jackson binding for a profile's related block, holding the list of materials read from the
 * materials key.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileRelated {
	@JsonProperty("materials")
	public List<HotTopicMaterial> materials;
}
