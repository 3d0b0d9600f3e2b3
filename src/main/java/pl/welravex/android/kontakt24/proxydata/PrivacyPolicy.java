/*
 * Jackson binding that reads the privacy policy text from the privacy_policy JSON key and ignores
 * any other keys.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivacyPolicy {

	@JsonProperty("privacy_policy")
	public String privacyPolicy;
}
