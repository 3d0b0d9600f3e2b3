/*
 * Passes an HTTP entity's type, length and content straight through, but on writeTo wraps the
 * target stream in a counter that reports the running byte total and the entity's length to the
 * listener after each write. A listener has to be set before writeTo, because the counter calls it
 * without a null check. Each writeTo builds a new counter, so a second write of the same entity
 * reports from zero again.
 */
package pl.welravex.android.kontakt24.services.fileupload;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps an entity and, while it is written out, tells the listener how many of its bytes have
 * been written so far, so the upload progress moves as the bytes go.
 */
public class ObservableHttpEntity implements HttpEntity
{
    public interface OnWriteListener
    {
        void onWrite(long totalWritten, long totalSize);
    }

    private HttpEntity entity;
    private OnWriteListener onWriteListener;

    public ObservableHttpEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public void setOnWriteListener(OnWriteListener onWriteListener) {
        this.onWriteListener = onWriteListener;
    }

    @Override
    public Header getContentType() {
        return entity.getContentType();
    }

    @Override
    public long getContentLength() {
        return entity.getContentLength();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity.getContent();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        entity.writeTo(new CountingOutputStream(outstream));
    }

    private class CountingOutputStream extends FilterOutputStream
    {
        private long totalWritten = 0;

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Forwards the whole block in one call rather than through FilterOutputStream's
            // byte-by-byte loop, and counts only after the write returns, so bytes from a failed
            // write are never reported. For example, a length of 10000 written as 4096, 4096 and
            // 1808 reports 4096, 8192 and 10000.
            out.write(b, off, len);
            written(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            written(1);
        }

        private void written(int count) {
            totalWritten += count;
            // totalSize is whatever getContentLength returns, and HttpEntity allows that to be
            // negative when the length is unknown.
            onWriteListener.onWrite(totalWritten, getContentLength());
        }
    }
}
