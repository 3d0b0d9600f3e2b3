// Stand-in for httpclientandroidlib's ContentType (ch.boye.httpclientandroidlib, not served): a
// MIME type for a multipart part.
package ch.boye.httpclientandroidlib.entity;

public class ContentType {
    public static final ContentType APPLICATION_OCTET_STREAM = new ContentType("application/octet-stream");

    private final String mimeType;

    private ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
