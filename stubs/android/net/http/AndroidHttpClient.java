package android.net.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Stand-in for android.net.http.AndroidHttpClient, which android-all 15 no longer has: the
 * members the app calls, sending each request through java.net.HttpURLConnection. Redirects are
 * never followed (a 3xx comes back as it is), the timeouts are read from getParams(), and the
 * whole response body is read before execute returns.
 */
public final class AndroidHttpClient {

    private final String userAgent;
    private final HttpParams params = new BasicHttpParams();
    private boolean closed;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (closed) {
            throw new IllegalStateException("AndroidHttpClient is closed");
        }
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params));
            connection.setReadTimeout(HttpConnectionParams.getSoTimeout(params));
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (userAgent != null && !request.containsHeader("User-Agent")) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            HttpEntity entity = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (entity != null) {
                if (!request.containsHeader("Content-Type") && entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                // not in streaming mode: HttpURLConnection buffers the body and, unlike in
                // streaming mode, keeps the body of a 401 answer
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, status, connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        response.addHeader(field.getKey(), value);
                    }
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayEntity body = new ByteArrayEntity(readAll(in));
                body.setContentType(connection.getContentType());
                body.setContentEncoding(connection.getContentEncoding());
                response.setEntity(body);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    public void close() {
        closed = true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
