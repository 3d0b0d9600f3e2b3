/*
 * Jackson binding for the related block of a video, holding its author and source identifiers in
 * the same shape as PhotoRelated.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRelated {

	@JsonProperty("authorAuthor")
	public Identifier author;

	@JsonProperty("source")
	public Identifier source;
}
