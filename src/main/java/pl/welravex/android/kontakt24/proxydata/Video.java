/*
 * Jackson binding for a video object: identity, text, stream and still-image URLs, related author
 * and source, and the org-prefixed quality, aspect ratio, duration and size fields.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {

	@JsonProperty("id")
	public int id;

	@JsonProperty("title")
	public String title;

    @JsonProperty("description")
    public String description;

	@JsonProperty("url")
	public String url;

	/**
	 * The still image URL arrives under the stillUrl key but is stored as photoUrl.
	 */
	@JsonProperty("stillUrl")
	public String photoUrl;

	@JsonProperty("related")
	public VideoRelated related;
	@JsonProperty("orgQuality")
	public String quality;
	@JsonProperty("orgAspectRatio")
	public String aspectRatio;
	/**
	 * The org-prefixed numeric fields are primitive ints, so any missing key reads as 0.
	 */
	@JsonProperty("orgDuration")
	public int durationInSeconds;
	@JsonProperty("orgHeight")
	public int height;
	@JsonProperty("orgWidth")
	public int width;
}
