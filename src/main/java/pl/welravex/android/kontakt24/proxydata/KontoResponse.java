package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of the sign-in server to an authorization code: the access token that logs the user in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KontoResponse {
    @JsonProperty("access_token")
    public String accessToken;
}
