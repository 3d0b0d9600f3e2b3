// Stand-in for httpclientandroidlib's HttpResponse (ch.boye.httpclientandroidlib, not served):
// status line, body and headers of a response.
package ch.boye.httpclientandroidlib;

public interface HttpResponse {
    StatusLine getStatusLine();

    HttpEntity getEntity();

    /** The first header of that name, or null. */
    Header getFirstHeader(String name);
}
