/*
 * Holds one video's id, title, video URL and photo URL, filled either from explicit values or
 * copied field by field from a deserialized Video, and exposes them through getters with no
 * setters.
 */
package pl.welravex.android.kontakt24.models;

import pl.welravex.android.kontakt24.proxydata.Video;

public class VideoModel {

    private int id;
    private String title, videoUrl, photoUrl;

    public VideoModel(int id, String title, String videoUrl, String photoUrl) {
        this.id = id;
        this.title = title;
        this.videoUrl = videoUrl;
        this.photoUrl = photoUrl;
    }

    /**
     * Copies video.url into videoUrl; passing a null video throws NullPointerException.
     */
    public VideoModel(Video video) {
        this.id = video.id;
        this.title = video.title;
        this.videoUrl = video.url;
        this.photoUrl = video.photoUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
