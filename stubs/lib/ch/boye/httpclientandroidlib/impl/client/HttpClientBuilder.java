// Stand-in for httpclientandroidlib's HttpClientBuilder (ch.boye.httpclientandroidlib, not
// served): builds a client with no settings.
package ch.boye.httpclientandroidlib.impl.client;

public class HttpClientBuilder {
    HttpClientBuilder() {
    }

    public CloseableHttpClient build() {
        return new CloseableHttpClient();
    }
}
