// Stand-in for httpclientandroidlib's HttpClients (ch.boye.httpclientandroidlib, not served).
package ch.boye.httpclientandroidlib.impl.client;

public class HttpClients {
    private HttpClients() {
    }

    public static HttpClientBuilder custom() {
        return new HttpClientBuilder();
    }
}
