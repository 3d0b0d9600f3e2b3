// Stand-in for httpclientandroidlib's HttpPost (ch.boye.httpclientandroidlib, not served): a POST
// carrying an entity.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.HttpEntity;

public class HttpPost extends HttpRequestBase {
    private HttpEntity entity;

    public HttpPost(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public HttpEntity getEntity() {
        return entity;
    }
}
