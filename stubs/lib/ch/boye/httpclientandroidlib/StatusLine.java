// Stand-in for httpclientandroidlib's StatusLine (ch.boye.httpclientandroidlib, not served).
package ch.boye.httpclientandroidlib;

/**
 * Unlike httpclient's StatusLine, this has no getter for the protocol or the reason phrase; only
 * toString shows them.
 */
public class StatusLine {
    private final String protocol;
    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(String protocol, int statusCode, String reasonPhrase) {
        this.protocol = protocol;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return protocol + " " + statusCode + " " + reasonPhrase;
    }
}
