/*
 * Jackson binding for a login response, carrying the user's id, nick, avatar URL and token
 * together with status, result and error fields.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLogin {
	@JsonProperty("userId")
	public int userId;
	@JsonProperty("nick")
	public String nick;
	@JsonProperty("avatar")
	public String avatarUrl;
	@JsonProperty("token")
	public String token;
	@JsonProperty("status")
	public String status;
	/**
	 * The info and code keys map to errorMessage and errorCode. errorCode is an int and reads 0
	 * when absent.
	 */
	@JsonProperty("info")
	public String errorMessage;
	@JsonProperty("code")
	public int errorCode;
	@JsonProperty("result")
	public String result;
}
