// Stand-in for httpclientandroidlib's HttpEntity (ch.boye.httpclientandroidlib, not served): the
// body of a request or a response.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpEntity {
    /** The Content-Type header of this body, or null. */
    Header getContentType();

    /** The length in bytes, or -1 when unknown. */
    long getContentLength();

    InputStream getContent() throws IOException;

    void writeTo(OutputStream outstream) throws IOException;
}
