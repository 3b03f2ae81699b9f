/*
 * Wraps an HttpURLConnection as an AutoCloseable, so closing the handle disconnects the wrapped
 * connection.
 */
package app.gl;

import java.net.HttpURLConnection;

public final class ConnectionHandle implements AutoCloseable {
    public final HttpURLConnection connection;

    public ConnectionHandle(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        this.connection.disconnect();
    }
}
