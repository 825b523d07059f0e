/*
 * Serves a WebView resource whose bytes are fetched with OkHttp on first read. getData hands out
 * an HttpStream, which sends a GET with the stored headers on its first read() and then relays the
 * body.
 */
package me.welretor.net;

import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpWebResponse extends WebResourceResponse {
    private String url;
    private Map<String, String> headers;

    public HttpWebResponse(String url, Map<String, String> headers) {
        // Mime type and encoding are empty and no data goes to the superclass, since getData is
        // overridden to supply the stream.
        super("","",null);
        this.url = url;
        this.headers = headers;
    }

    @Override
    public InputStream getData() {
        // Each call returns a new stream, and each stream makes its own request.
        return new HttpStream(url, headers);
    }

    private static class HttpStream extends InputStream {
        private static OkHttpClient client = new OkHttpClient();

        private InputStream stream;
        private String url;
        private boolean started;
        private Map<String, String> headers;

        HttpStream(String url, Map<String, String> headers) {
            this.url = url;
            this.started = false;
            this.headers = headers;
        }

        @Override
        public int read() throws IOException {
            // The request is only made on the first read
            if (!started) {
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            builder.addHeader(key, headers.get(key));
                        }
                    }
                    Request request = builder.build();
                    stream = client.newCall(request).execute().body().byteStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set even when the request failed, so the call is never retried; a failed request
                // leaves stream null, and every read then reports end of stream with -1.
                started = true;
            }

            return stream != null ? stream.read() : -1;
        }

    }
}
