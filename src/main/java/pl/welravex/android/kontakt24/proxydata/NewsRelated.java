/*
 * Jackson binding for the related-objects block of a news item, holding categories, an author
 * identifier, a video, three separate photos and a list of inner texts. Each field is read from
 * the JSON key named in its annotation.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsRelated {
	@JsonProperty("categories")
	public List<Identifier> categories;
	@JsonProperty("video")
	public Video video;

	@JsonProperty("photo")
	public Photo photo;

	@JsonProperty("innerTexts")
	public List<InnerText> innerTexts;

	@JsonProperty("photoPhotoContentMain")
	public Photo mainContentPhoto;

	@JsonProperty("photoPhotoBg")
	public Photo backgroundPhoto;

	@JsonProperty("authorAuthor")
	public Identifier author;
}
