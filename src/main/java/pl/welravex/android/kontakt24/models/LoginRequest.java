/*
 * Holds the auth key, format, login and password as an immutable request body. It has no getters,
 * so Jackson serializes it through the four @JsonProperty field names.
 */
package pl.welravex.android.kontakt24.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginRequest {
    @JsonProperty("authKey")
    private final String authKey;
    @JsonProperty("format")
    private final String format;
    @JsonProperty("login")
    private final String login;
    @JsonProperty("password")
    private final String password;

    public LoginRequest(String authKey, String format, String login, String password) {
        this.authKey = authKey;
        this.format = format;
        this.login = login;
        this.password = password;
    }
}
