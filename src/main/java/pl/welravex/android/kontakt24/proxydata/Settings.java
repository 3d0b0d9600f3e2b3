/*
 * Jackson binding for a settings record read from same-named JSON keys. Every field is a string
 * except atm_id.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Settings {
	@JsonProperty("id")
	public String id;

	/**
	 * The annotation has to match the key exactly as the server sends it, so it must keep this
	 * spelling.
	 */
	@JsonProperty("orginalHtml")
	public String orginalHtml;

	@JsonProperty("clone")
	public String clone;

	@JsonProperty("value")
	public String value;

	@JsonProperty("align")
	public String align;

	@JsonProperty("title")
	public String title;

	@JsonProperty("vse_id")
	public String vse_id;

	@JsonProperty("adm_id")
	public String adm_id;

	@JsonProperty("prt_id")
	public String prt_id;

    /**
     * atm_id is a primitive int, so it reads as 0 when the key is absent.
     */
    @JsonProperty("atm_id")
    public int atm_id;

    @JsonProperty("create_date")
    public String create_date;

    @JsonProperty("update_date")
    public String update_date;
}
