/*
 * Jackson target for one menu entry: id, title, type and URL, plus newWindow and nofollow flags,
 * both kept as strings, with the JSON key nofollow mapped to noFollow.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Menu {

    @JsonProperty("id")
    public String id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("type")
    public String type;
    @JsonProperty("newWindow")
    public String newWindow;
    @JsonProperty("nofollow")
    public String noFollow;
    @JsonProperty("url")
    public String url;

}
