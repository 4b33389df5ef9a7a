/*
 * Builds query URLs and runs blocking HTTP requests. URLBuilder appends UTF-8-encoded key=value
 * pairs, picking '?' or '&' by whether the URL already has a query. get and post share request,
 * which sets 15-second timeouts and sends a body only for POST. It turns any status outside 2xx
 * into an IOException and decodes the body as UTF-8, blocking the calling thread until the answer
 * or a timeout.
 */
package com.misarel.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Appends URL-encoded query parameters to a base URL; a null value is sent empty.
     */
    public static class URLBuilder {
        private final StringBuilder url;
        private boolean hasQuery;

        public URLBuilder(String base) {
            url = new StringBuilder(base);
            // A base that already has '?' gets '&' before its first pair: new
            // URLBuilder("a?x=1").put("k", "v w") gives a?x=1&k=v+w.
            hasQuery = base.indexOf('?') >= 0;
        }

        public URLBuilder put(String key, String value) {
            url.append(hasQuery ? '&' : '?');
            hasQuery = true;
            try {
                url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch only turns the checked
                // exception into an unchecked one.
                throw new IllegalStateException(e);
            }
            return this;
        }

        /**
         * Pairs follow the map's iteration order; a null map adds nothing.
         */
        public URLBuilder put(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        @Override
        public String toString() {
            return url.toString();
        }
    }

    /**
     * Returns the response body; throws when the request fails or the answer is not 2xx.
     */
    public static String get(String url) throws IOException {
        return request(url, null);
    }

    public static String post(String url, byte[] data) throws IOException {
        return request(url, data);
    }

    private static String request(String url, byte[] data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null data means GET, the default method; an empty array still makes a POST, with
            // an empty body.
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            // getResponseCode sends the request if it hasn't gone yet and waits for the status, so
            // a 404, for example, throws before any body is read.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(FileUtils.readStream(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
