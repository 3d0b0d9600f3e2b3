package pl.welravex.android.kontakt24.models;

import android.os.Parcel;
import android.os.Parcelable;

import pl.welravex.android.kontakt24.proxydata.Attachment;
import pl.welravex.android.kontakt24.utils.Utils;

/**
 * One attachment of a material, passable inside HotTopicUserEntryModel as a Parcelable. The type
 * comes from the attachment's file type: "image..." is a photo, "video..." a video.
 */
public class AttachmentModel implements Parcelable {

    public enum AttachmentType {
        PHOTO,
        VIDEO,
        OTHER
    }

    private AttachmentType type;
    private String url;
    private String imageUrl;

    /**
     * A photo shows its url, falling back to the preview. A video shows its preview and plays its
     * url.
     */
    public AttachmentModel(Attachment attachment) {
        String fileType = attachment.fileType == null ? "" : attachment.fileType.toLowerCase();
        if (fileType.startsWith("image")) {
            type = AttachmentType.PHOTO;
        } else if (fileType.startsWith("video")) {
            type = AttachmentType.VIDEO;
        } else {
            type = AttachmentType.OTHER;
        }

        url = attachment.url;
        if (type == AttachmentType.VIDEO || Utils.isNullOrEmpty(attachment.url)) {
            imageUrl = attachment.urlPreview;
        } else {
            imageUrl = attachment.url;
        }
    }

    protected AttachmentModel(Parcel in) {
        type = AttachmentType.valueOf(in.readString());
        url = in.readString();
        imageUrl = in.readString();
    }

    public AttachmentType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(url);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<AttachmentModel> CREATOR = new Parcelable.Creator<AttachmentModel>() {
        @Override
        public AttachmentModel createFromParcel(Parcel in) {
            return new AttachmentModel(in);
        }

        @Override
        public AttachmentModel[] newArray(int size) {
            return new AttachmentModel[size];
        }
    };
}
