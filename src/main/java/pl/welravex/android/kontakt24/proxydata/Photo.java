/*
 * Jackson binding for one photo object: its identity, text, URL, dimensions and a related block
 * with author and source identifiers.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Photo {

	/**
	 * id is a primitive int, so a missing key leaves it 0. By contrast, width, height and size are
	 * Integer and stay null when absent.
	 */
	@JsonProperty("id")
	public int id;

	@JsonProperty("_objectType")
	public String objectType;

	@JsonProperty("title")
	public String title;

	@JsonProperty("description")
	public String description;

	@JsonProperty("url")
	public String url;

	@JsonProperty("width")
	public Integer width;

	@JsonProperty("height")
	public Integer height;

	@JsonProperty("size")
	public Integer size;

	@JsonProperty("related")
	public PhotoRelated related;
}
