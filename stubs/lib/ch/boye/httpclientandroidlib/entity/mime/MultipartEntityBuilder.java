// Stand-in for httpclientandroidlib's MultipartEntityBuilder (ch.boye.httpclientandroidlib, not
// served): builds a multipart/form-data body with the given boundary, in the browser-compatible
// form, whose writeTo streams file parts in 4 KB pieces.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MultipartEntityBuilder {
    private String boundary;
    private final List<Part> parts = new ArrayList<>();

    private MultipartEntityBuilder() {
    }

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        // BROWSER_COMPATIBLE is the only mode here and the form build() writes.
        return this;
    }

    public MultipartEntityBuilder setBoundary(String boundary) {
        this.boundary = boundary;
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, File file, ContentType contentType, String filename) {
        String head = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n"
                + "Content-Type: " + contentType + "\r\n\r\n";
        parts.add(new Part(head, null, file));
        return this;
    }

    public MultipartEntityBuilder addTextBody(String name, String text) {
        String head = "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n";
        parts.add(new Part(head, text.getBytes(StandardCharsets.ISO_8859_1), null));
        return this;
    }

    /**
     * An unset boundary becomes the literal text null in the header and the delimiters here,
     * whereas httpclient's builder generates a random boundary.
     */
    public HttpEntity build() {
        return new MultipartEntity(boundary, new ArrayList<>(parts));
    }

    private static class Part {
        final byte[] head;
        final byte[] text;
        final File file;

        Part(String head, byte[] text, File file) {
            this.head = head.getBytes(StandardCharsets.ISO_8859_1);
            this.text = text;
            this.file = file;
        }

        long length() {
            return head.length + (file != null ? file.length() : text.length);
        }
    }

    private static class MultipartEntity implements HttpEntity {
        private final String boundary;
        private final List<Part> parts;

        MultipartEntity(String boundary, List<Part> parts) {
            this.boundary = boundary;
            this.parts = parts;
        }

        @Override
        public Header getContentType() {
            return new Header("Content-Type", "multipart/form-data; boundary=" + boundary);
        }

        @Override
        public long getContentLength() {
            long length = 0;
            for (Part part : parts) {
                length += delimiter().length + part.length() + 2;
            }
            return length + closeDelimiter().length;
        }

        @Override
        public InputStream getContent() {
            throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            for (Part part : parts) {
                outstream.write(delimiter());
                outstream.write(part.head);
                if (part.file != null) {
                    try (InputStream in = new FileInputStream(part.file)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            outstream.write(buffer, 0, read);
                        }
                    }
                } else {
                    outstream.write(part.text);
                }
                outstream.write(new byte[] {'\r', '\n'});
            }
            outstream.write(closeDelimiter());
            outstream.flush();
        }

        private byte[] delimiter() {
            return ("--" + boundary + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        }

        private byte[] closeDelimiter() {
            return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
