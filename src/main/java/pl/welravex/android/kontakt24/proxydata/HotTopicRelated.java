/*
 * Jackson target for content attached to a hot topic: lists of inner texts, materials and news,
 * plus a main content photo, a background photo, a plain photo and a video, read from keys such as
 * photoPhotoContentMain and photoPhotoBg.
 */
package pl.welravex.android.kontakt24.proxydata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotTopicRelated {

    @JsonProperty("innerTexts")
    public List<InnerText> innerTexts;
    @JsonProperty("materials")
    public List<HotTopicMaterial> hotTopicMaterials;
    @JsonProperty("news")
    public List<HotTopicNews> hotTopicNews;
    @JsonProperty("photoPhotoContentMain")
    public Photo mainContentPhoto;
    @JsonProperty("photoPhotoBg")
    public Photo backgroundPhoto;
    @JsonProperty("photo")
    public Photo photo;
    @JsonProperty("video")
    public Video video;
}
