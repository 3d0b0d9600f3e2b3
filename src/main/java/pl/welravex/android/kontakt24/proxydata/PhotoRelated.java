/*
 * Jackson binding for the related block of a photo, holding its author and source identifiers.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoRelated {
	@JsonProperty("authorAuthor")
	public Identifier author;

	@JsonProperty("source")
	public Identifier source;
}
