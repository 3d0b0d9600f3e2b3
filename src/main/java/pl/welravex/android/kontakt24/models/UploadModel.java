package pl.welravex.android.kontakt24.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The submission being prepared in the add-content flow: its type, the hot topic it goes to (null
 * when none), the files with their names, the description and the sender. A null user id means the
 * submission is sent anonymously with nick, email and phone.
 */
public class UploadModel {

    public enum ContentType {
        PHOTOS, VIDEO, OPINION
    }

    private ContentType type;
    private Integer hotTopicId;
    private List<Tuple<File, String>> files = new ArrayList<>();
    private String title;
    private String content;
    private String nick;
    private String email;
    private String phone;
    private Integer userId;
    private String userToken;

    public UploadModel(ContentType type, Integer hotTopicId) {
        this.type = type;
        this.hotTopicId = hotTopicId;
    }

    public ContentType getType() {
        return type;
    }

    public Integer getHotTopicId() {
        return hotTopicId;
    }

    public List<Tuple<File, String>> getFiles() {
        return files;
    }

    public void clearFiles() {
        files.clear();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
