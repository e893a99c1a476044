/*
 * Runs one blocking HTTP exchange described by an HttpRequest and leaves the outcome in
 * package-private fields that HttpManager reads afterwards. A GET carries the signed string in its
 * query, and a POST writes the body, or that string, as its request body. Any IOException becomes
 * code -1 with the exception text, so execute never throws it to the caller.
 */
package com.talvalio.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one HTTP call with HttpURLConnection and keeps its status and body.
 */
public class BaseRequest {
    /** The status, or -1 when no answer came. */
    int code;
    /** The body, or the error when no answer came. */
    String response;

    final void execute(HttpRequest<?> request) {
        HttpURLConnection connection = null;
        try {
            boolean post = "POST".equals(request.method);
            String url = request.url;
            // The separator depends on the url: one without "?" gets "?" plus the signed string,
            // and one that already has "?x=1" gets "&" plus it.
            if (!post && request.sign != null) {
                url += (url.contains("?") ? "&" : "?") + request.sign;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(post ? "POST" : "GET");
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }
            if (request.headers != null) {
                connection.setRequestProperty("Client-Info", request.headers);
            }
            if (post) {
                // String.valueOf writes a null payload as the text "null".
                Object payload = request.body != null ? request.body : request.sign;
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(String.valueOf(payload).getBytes("UTF-8"));
                out.close();
            }
            code = connection.getResponseCode();
            // getInputStream throws for a status of 400 or more, so the error stream is read
            // instead; when that is null too, the status message becomes the response.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = in == null ? connection.getResponseMessage() : read(in);
        } catch (IOException e) {
            code = -1;
            response = e.toString();
        } finally {
            // Runs on every path, including after an exception, so each connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end in 4 KB chunks and decodes all bytes at once as UTF-8, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
