/*
 * Turns one hot-topic material into display fields and makes them Parcelable. The material
 * constructor unescapes text, may derive a title from the start of the content, and resolves the
 * author name and avatar. It then picks the image, video and attachment data by the material's
 * type string. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * with a flag byte in front of the attachment list, which may be null.
 */
package pl.welravex.android.kontakt24.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import pl.welravex.android.kontakt24.proxydata.Attachment;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.utils.ArticleHtmlSettings;
import pl.welravex.android.kontakt24.utils.Utils;

public class HotTopicUserEntryModel implements Parcelable {
    private int id;
    private String title = "";
    private boolean isTitleFromContent = false;
    private String hotTopicTitle = "";
    private String lead = "";
    private String content = "";
    private String imageUrl = "";
    /**
     * The material constructor leaves this as an empty list. Only the Parcel constructor can make
     * it null, when the flag byte read is 0.
     */
    private List<AttachmentModel> attachments = new ArrayList<>();
    private String userName = "";
    private String avatarUrl = "";
    private String type = "";
    private String videoUrl = "";

    public int getId() {
        return id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field has to be added
     * to both in step.
     */
    protected HotTopicUserEntryModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        isTitleFromContent = (in.readByte() != 0);
        hotTopicTitle = in.readString();
        lead = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        // A flag of 1 means a list follows, and 0 restores null rather than an empty list. The
        // class loader lets readList rebuild the AttachmentModel elements.
        if (in.readByte() == 0x01) {
            attachments = new ArrayList<>();
            in.readList(attachments, AttachmentModel.class.getClassLoader());
        } else {
            attachments = null;
        }
        userName = in.readString();
        avatarUrl = in.readString();
        type = in.readString();
        videoUrl = in.readString();
    }

    /**
     * A null material leaves every field at its initializer: id 0, strings "" and an empty
     * attachment list. material.id must parse as an int, or parseInt throws. type must be
     * non-null, since the attachment check at the end always calls equalsIgnoreCase on it.
     */
    public HotTopicUserEntryModel(HotTopicMaterial hotTopicMaterial, boolean forUserPanel) {

        if(hotTopicMaterial == null)
            return;

        id = Integer.parseInt(hotTopicMaterial.id);
        type = hotTopicMaterial.type;

        if(!Utils.isNullOrEmpty(hotTopicMaterial.content)) {
            content = StringEscapeUtils.unescapeHtml4(hotTopicMaterial.content);
        }
        else
        {
            content = "";
        }

        if(hotTopicMaterial.related != null && hotTopicMaterial.related.hotTopic != null && hotTopicMaterial.related.hotTopic.title != null) {
            // Copies the hot topic title as received, without the HTML unescaping applied to the
            // other text fields.
            hotTopicTitle = hotTopicMaterial.related.hotTopic.title;
        }

        if(!Utils.isNullOrEmpty(hotTopicMaterial.title))
        {
            String materialTitle = StringEscapeUtils.unescapeHtml4(hotTopicMaterial.title);
            // The title is replaced by a cut of the content only when the title is a prefix of the
            // content and forUserPanel is false.
            if (!forUserPanel && content.startsWith(materialTitle)) {
                // Title is cut from the content at the first space after about 80 characters
                StringBuilder titleBuilder = new StringBuilder();
                int i = 0;
                // When tested, skippedChars always equals i + 1, the number of characters up to
                // and including position i.
                int skippedChars = 1;
                boolean tooShort = false;
                boolean titleBroken = false;
                for (i = 0; i < content.length(); i++, skippedChars++) {
                    // Stops at the first space at index 79 or later. That space is not copied.
                    if (skippedChars >= 80 && content.charAt(i) == ' ') {
                        titleBroken = true;
                        // A break at one of the last two positions counts as too short. Example: a
                        // space at index 98 of 100 characters gives skippedChars 99 >= 99.
                        if (skippedChars >= content.length() - 1) {
                            tooShort = true;
                        }
                        break;
                    }
                    titleBuilder.append(content.charAt(i));
                }
                // Adds "..." only after a real cut. Example: 200 characters whose first late space
                // is at index 85 give 85 characters plus "...". With no such space, the whole
                // content is copied without an ellipsis.
                if (titleBroken && !tooShort) {
                    titleBuilder.append("...");
                }
                title = titleBuilder.toString();
                // Tells callers that the title repeats the start of the content.
                isTitleFromContent = true;
            }
            else {
                title = materialTitle;
            }
        }

        // A linked user wins over the author nick and avatar on the material itself. Either path
        // falls back to the default avatar for a missing one. With neither, both stay "".
        if(hotTopicMaterial.related != null && hotTopicMaterial.related.user != null)
        {
            if(!Utils.isNullOrEmpty(hotTopicMaterial.related.user.nick)) {
                userName = StringEscapeUtils.unescapeHtml4(hotTopicMaterial.related.user.nick);
            }
            if(!Utils.isNullOrEmpty(hotTopicMaterial.related.user.avatar)) {
                avatarUrl = hotTopicMaterial.related.user.avatar;
            }
            else {
                avatarUrl = ArticleHtmlSettings.DEFAULT_AVATAR;
            }
        }
        else if(!Utils.isNullOrEmpty(hotTopicMaterial.authorNick)) {
            userName = StringEscapeUtils.unescapeHtml4(hotTopicMaterial.authorNick);
            if(!Utils.isNullOrEmpty(hotTopicMaterial.authorAvatar)) {
                avatarUrl = hotTopicMaterial.authorAvatar;
            }
            else {
                avatarUrl = ArticleHtmlSettings.DEFAULT_AVATAR;
            }
        }

        // Stays "" when absent, and getLeadOrContent then falls back to the content.
        if(!Utils.isNullOrEmpty(hotTopicMaterial.lead)) {
            lead = StringEscapeUtils.unescapeHtml4(hotTopicMaterial.lead);
        }

        // The material's own urlImage wins. Only for ARTICLE_VIDEO with such an image is the first
        // attachment's url taken as the video. Without urlImage, an ARTICLE_GALLERY uses its first
        // attachment url as the image, and a video entry gets no videoUrl.
        if(!Utils.isNullOrEmpty(hotTopicMaterial.urlImage)) {
            imageUrl = hotTopicMaterial.urlImage;
            if(hotTopicMaterial.type.equalsIgnoreCase("ARTICLE_VIDEO") && hotTopicMaterial.attachments != null && hotTopicMaterial.attachments.size() > 0) {
                if(!Utils.isNullOrEmpty(hotTopicMaterial.attachments.get(0).url)) {
                    videoUrl = hotTopicMaterial.attachments.get(0).url;
                }
            }
        }
        else if(hotTopicMaterial.type.equalsIgnoreCase("ARTICLE_GALLERY") && hotTopicMaterial.attachments != null && hotTopicMaterial.attachments.size() > 0) {
            if(!Utils.isNullOrEmpty(hotTopicMaterial.attachments.get(0).url)) {
                imageUrl = hotTopicMaterial.attachments.get(0).url;
            }
        }

        // Only gallery and plain article types collect attachments. Null entries and entries with
        // neither url nor urlPreview are skipped, so the list can stay empty.
        if((hotTopicMaterial.type.equalsIgnoreCase("ARTICLE_GALLERY") || hotTopicMaterial.type.equalsIgnoreCase("ARTICLE")) &&
                hotTopicMaterial.attachments != null && hotTopicMaterial.attachments.size() > 0) {
            for(Attachment attachment : hotTopicMaterial.attachments)
            {
                if(attachment != null && (!Utils.isNullOrEmpty(attachment.url) || !Utils.isNullOrEmpty(attachment.urlPreview))) {
                    attachments.add(new AttachmentModel(attachment));
                }
            }
        }

    }

    public String getTitle() {
        return title;
    }

    public boolean isTitleFromContent() {
        return isTitleFromContent;
    }

    public String getHotTopicTitle() {
        return hotTopicTitle;
    }

    public String getLead() {
        return lead;
    }

    public String getContent() {
        return content;
    }

    /**
     * Opinions always show the full content. Other types show a non-empty lead, or else the
     * content.
     */
    public String getLeadOrContent() {
        if(isOpinion()) {
            return content;
        }
        if(!Utils.isNullOrEmpty(lead)) {
            return lead;
        }
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<AttachmentModel> getAttachments() {
        return attachments;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getType() {
        return type;
    }

    public boolean isGallery() {
        // Type checks ignore case and are false for a null or empty type.
        return !Utils.isNullOrEmpty(type) && type.equalsIgnoreCase("ARTICLE_GALLERY");
    }

    public boolean isOpinion() {
        return !Utils.isNullOrEmpty(type) && type.equalsIgnoreCase("ARTICLE_OPINION");
    }

    public boolean isArticle() {
        return !Utils.isNullOrEmpty(type) && type.equalsIgnoreCase("ARTICLE");
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean hasVideo() { return !Utils.isNullOrEmpty(videoUrl); }

    @Override
    public int describeContents() {
        // Returns 0 because the model holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // Stores the boolean as one byte, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isTitleFromContent ? 0x01 : 0x00));
        dest.writeString(hotTopicTitle);
        dest.writeString(lead);
        dest.writeString(content);
        dest.writeString(imageUrl);
        // Writes a flag byte so that a null list survives the round trip as null.
        if (attachments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(attachments);
        }
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeString(type);
        dest.writeString(videoUrl);
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<HotTopicUserEntryModel> CREATOR = new Parcelable.Creator<HotTopicUserEntryModel>() {
        @Override
        public HotTopicUserEntryModel createFromParcel(Parcel in) {
            return new HotTopicUserEntryModel(in);
        }

        @Override
        public HotTopicUserEntryModel[] newArray(int size) {
            return new HotTopicUserEntryModel[size];
        }
    };
}
