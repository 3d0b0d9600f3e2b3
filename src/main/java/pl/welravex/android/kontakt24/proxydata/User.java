/*
 * Jackson binding for a user's id, nick and avatar, all kept as strings, with unknown JSON keys
 * ignored.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	@JsonProperty("id")
	public String id;
	@JsonProperty("nick")
	public String nick;
	@JsonProperty("avatar")
	public String avatar;
}
