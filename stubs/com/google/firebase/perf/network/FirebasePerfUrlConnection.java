// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (Firebase Performance
// network instrumentation). Nothing is measured here: instrument() hands back the connection
// it was given and openStream() opens the URL's stream directly.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
