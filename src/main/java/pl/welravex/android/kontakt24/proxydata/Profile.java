/*
 * Jackson binding for a user profile: id, nick and avatar as strings, plus a related block listing
 * that profile's materials.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile {

	@JsonProperty("id")
	public String id;
	@JsonProperty("nick")
	public String nick;
	@JsonProperty("avatar")
	public String avatar;
	@JsonProperty("related")
	public ProfileRelated related;
}
