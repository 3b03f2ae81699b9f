// Stand-in for the Google HTTP client's com.google.api.client.http.HttpTransport: here a plain
// HttpURLConnection GET, the one request the People client below sends.
package com.google.api.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpTransport {

    /** Sends a GET with the given headers and returns the body; a status other than 2xx throws IOException. */
    public String get(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            if (status < 200 || status >= 300) {
                throw new IOException(status + " " + connection.getResponseMessage() + "\n" + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
