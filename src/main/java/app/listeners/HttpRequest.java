/*
 * Performs one blocking HTTP request as a Callable and returns the response body as either a
 * ByteBuffer or a String, depending on mode. call picks the reader, and the reader goes through
 * getResponseConnection. That method opens the connection with openConnection, reads the status
 * into responseCode and, after a TLS handshake failure, retries once. Failures never throw out of
 * call: they leave a message in errorMessage and yield null or an empty string. responseCode and
 * errorMessage are written as the request proceeds and can be read after call returns.
 */
package app.listeners;

import app.gl.ConnectionHandle;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequest implements Callable {
    public String errorMessage;
    public final String body;
    public final Map headers;
    public final int timeoutMillis;
    public final String url;
    public final int mode;
    /**
     * Starts at 503 and changes only once a status is read, so a request that never got a response
     * still reads as 503.
     */
    public int responseCode;

    /**
     * A request with body and headers, a fixed 60000 ms timeout and mode 1, so call returns the
     * body as a String.
     */
    public HttpRequest(String url, String body, final HashMap headers) {
        this.mode = 1;
        this.errorMessage = "";
        this.responseCode = 503;
        this.url = url;
        this.timeoutMillis = 60000;
        this.body = body;
        this.headers = headers;
    }

    /**
     * A request with no body and no headers; n picks the result type in call: 0 for a ByteBuffer,
     * any other value for a String.
     */
    public HttpRequest(String url, final int timeout, final int n) {
        this.mode = n;
        this.errorMessage = "";
        this.responseCode = 503;
        this.url = url;
        this.body = "";
        this.headers = Collections.emptyMap();
        this.timeoutMillis = timeout;
    }

    /**
     * Returns the connection for any status, including error statuses, and returns null only when
     * opening the connection or reading the status fails.
     */
    public final HttpURLConnection getResponseConnection() {
        HttpURLConnection connection = this.openConnection();
        if (connection == null) {
            return null;
        }
        try {
            this.responseCode = connection.getResponseCode();
        } catch (final Throwable ex) {
            try {
                // Only a TLS handshake failure is retried; any other failure stores its message
                // and gives up.
                if (!ex.toString().contains("javax.net.ssl.SSLHandshakeException")) {
                    final String message = ex.getMessage();
                    if (message != null) {
                        this.errorMessage = message;
                    }
                    return null;
                }
                // Retry once with a custom socket factory after a TLS handshake failure
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                connection = this.openConnection();
                if (connection == null) {
                    return null;
                }
                // A second failure lands in the inner catch and ends the request with null.
                this.responseCode = connection.getResponseCode();
            } catch (final Throwable th) {
                final String retryMessage = th.getMessage();
                if (retryMessage != null) {
                    this.errorMessage = retryMessage;
                }
                return null;
            }
        }
        try {
            // readLine drops line breaks, so the error body is joined without separators before it
            // goes into errorMessage with the request body. The connection is still returned.
            if (this.responseCode != 200 && connection.getErrorStream() != null) {
                try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()))) {
                    final StringBuilder sb = new StringBuilder();
                    while (true) {
                        final String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    this.errorMessage = "Error: " + sb + ", request body: " + this.body;
                }
            }
            return connection;
        } catch (final Throwable th) {
            // Reading the error body failed, so the connection is released before giving up.
            connection.disconnect();
            final String message = th.getMessage();
            if (message != null) {
                this.errorMessage = message;
            }
            return null;
        }
    }

    public final HttpURLConnection openConnection() {
        final String body = this.body;
        final Map headers = this.headers;
        final int timeoutMillis = this.timeoutMillis;
        try {
            // Each call opens a fresh connection, wrapped for Firebase Performance monitoring, so
            // the handshake retry gets a new one.
            final HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(this.url).openConnection());
            httpURLConnection.setAllowUserInteraction(false);
            httpURLConnection.setConnectTimeout(timeoutMillis);
            httpURLConnection.setReadTimeout(timeoutMillis);
            if (!headers.isEmpty()) {
                // Keys and values are cast to String; any other type throws, and the outer catch
                // turns that into a null result.
                for (final Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                    httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // An empty body leaves the default request method, GET, so only a non-empty body makes
            // this a POST.
            if (!body.isEmpty()) {
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                final OutputStream outputStream = httpURLConnection.getOutputStream();
                try {
                    final byte[] bytes = body.getBytes("utf-8");
                    outputStream.write(bytes, 0, bytes.length);
                    outputStream.flush();
                } catch (final Throwable writeError) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (final Throwable closeError) {
                            writeError.addSuppressed(closeError);
                        }
                    }
                    throw writeError;
                }
                outputStream.close();
            }
            return httpURLConnection;
        } catch (final Throwable th) {
            // A non-null message is stored and null is returned; a null message keeps the earlier
            // errorMessage, which starts out empty.
            final String message = th.getMessage();
            if (message != null) {
                this.errorMessage = message;
            }
            return null;
        }
    }

    @Override
    public final Object call() {
        final int mode = this.mode;
        switch (mode) {
            // Every mode other than 0 reads the body as text.
            default: {
                return this.readString();
            }
            case 0: {
                final HttpURLConnection responseConnection = this.getResponseConnection();
                if (responseConnection != null) {
                    try {
                        final ConnectionHandle connectionHandle = new ConnectionHandle(responseConnection);
                        ByteBuffer byteBuffer = null;
                        try {
                            if (this.responseCode == 200) {
                                final int contentLength = responseConnection.getContentLength();
                                // The body is read only for status 200 with a known positive
                                // length, so a reply that reports length -1 yields null even on
                                // success.
                                if (contentLength > 0) {
                                    final InputStream inputStream = responseConnection.getInputStream();
                                    try {
                                        byteBuffer = MediaUtils.readToByteBuffer(inputStream, contentLength);
                                    } catch (final Throwable readError) {
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (final Throwable closeError) {
                                                readError.addSuppressed(closeError);
                                            }
                                        }
                                        throw readError;
                                    }
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                }
                            }
                        } catch (final Throwable bodyError) {
                            try {
                                // JoinAndClose.closeHttpCall receives the handle on both the
                                // failure and the success path, and its own failure is attached to
                                // the body error.
                                io.realm.internal.JoinAndClose.closeHttpCall(connectionHandle);
                            } catch (final Throwable handleError) {
                                bodyError.addSuppressed(handleError);
                            }
                            throw bodyError;
                        }
                        io.realm.internal.JoinAndClose.closeHttpCall(connectionHandle);
                        return byteBuffer;
                    } catch (final Throwable t) {
                        // Any failure while reading is printed, and the method falls through to
                        // return null.
                        t.printStackTrace();
                    }
                }
                return null;
            }
        }
    }

    /**
     * Yields the body text only for status 200; any other status, a missing connection or any read
     * failure gives an empty string.
     */
    public String readString() {
        final HttpURLConnection responseConnection = this.getResponseConnection();
        if (responseConnection != null) {
            try {
                final ConnectionHandle connectionHandle = new ConnectionHandle(responseConnection);
                String s = "";
                try {
                    if (this.responseCode == 200) {
                        final InputStream inputStream = responseConnection.getInputStream();
                        try {
                            s = MediaUtils.readToString(inputStream);
                        } catch (final Throwable readError) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (final Throwable closeError) {
                                    readError.addSuppressed(closeError);
                                }
                            }
                            throw readError;
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } catch (final Throwable bodyError) {
                    try {
                        // As in call, the handle goes to JoinAndClose.closeHttpRead whether
                        // reading succeeded or failed.
                        io.realm.internal.JoinAndClose.closeHttpRead(connectionHandle);
                    } catch (final Throwable handleError) {
                        bodyError.addSuppressed(handleError);
                    }
                    throw bodyError;
                }
                io.realm.internal.JoinAndClose.closeHttpRead(connectionHandle);
                return s;
            } catch (final Throwable t) {
                return "";
            }
        }
        return "";
    }
}
