// Stand-in for httpclientandroidlib's HttpGet (ch.boye.httpclientandroidlib, not served).
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends HttpRequestBase {
    public HttpGet(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
