// Stand-in for httpclientandroidlib's HttpRequestBase (ch.boye.httpclientandroidlib, not served):
// method, address and headers of a request.
package ch.boye.httpclientandroidlib.client.methods;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HttpRequestBase {
    private final String uri;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected HttpRequestBase(String uri) {
        this.uri = uri;
    }

    public abstract String getMethod();

    public String getUri() {
        return uri;
    }

    /** Replaces any header of that name. */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
