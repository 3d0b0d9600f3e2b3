// Stand-in for httpclientandroidlib's CloseableHttpClient (ch.boye.httpclientandroidlib, not
// served): hands each request to OkHttp. A request's entity is streamed into OkHttp's sink through
// its writeTo, so an entity watching its writes sees the bytes go. The Content-Type is the
// request's own header, else the entity's. The response body is read whole and the connection
// released at once, since callers do not always close it.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Has no close(), unlike httpclient's CloseableHttpClient, which is Closeable.
 */
public class CloseableHttpClient {
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    CloseableHttpClient() {
    }

    public HttpResponse execute(HttpRequestBase request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUri());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        RequestBody body = null;
        if (request instanceof HttpPost) {
            String contentType = request.getHeaders().get("Content-Type");
            // A POST without an entity fails here on the null entity, whereas httpclient sends it
            // with an empty body.
            body = new EntityBody(((HttpPost) request).getEntity(), contentType);
        }
        builder.method(request.getMethod(), body);
        Response response = okHttpClient.newCall(builder.build()).execute();
        return new OkHttpResponse(response, response.body().bytes());
    }

    private static class EntityBody extends RequestBody {
        private final HttpEntity entity;
        private final MediaType mediaType;

        EntityBody(HttpEntity entity, String contentType) {
            this.entity = entity;
            if (contentType == null && entity.getContentType() != null) {
                contentType = entity.getContentType().getValue();
            }
            this.mediaType = contentType == null ? null : MediaType.parse(contentType);
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            return entity.getContentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            OutputStream out = sink.outputStream();
            entity.writeTo(out);
            out.flush();
        }
    }

    private static class OkHttpResponse implements HttpResponse {
        private final Response response;
        private final byte[] body;

        OkHttpResponse(Response response, byte[] body) {
            this.response = response;
            this.body = body;
        }

        @Override
        public StatusLine getStatusLine() {
            return new StatusLine(response.protocol().toString().toUpperCase(), response.code(), response.message());
        }

        @Override
        public HttpEntity getEntity() {
            // Each call builds a fresh entity over the buffered bytes, so the content can be read
            // any number of times; httpclient's response entity streams from the connection and
            // can be read once.
            return new HttpEntity() {
                @Override
                public Header getContentType() {
                    return getFirstHeader("Content-Type");
                }

                @Override
                public long getContentLength() {
                    return body.length;
                }

                @Override
                public InputStream getContent() {
                    return new ByteArrayInputStream(body);
                }

                @Override
                public void writeTo(OutputStream outstream) throws IOException {
                    outstream.write(body);
                }
            };
        }

        @Override
        public Header getFirstHeader(String name) {
            List<String> values = response.headers(name);
            return values.isEmpty() ? null : new Header(name, values.get(0));
        }
    }
}
