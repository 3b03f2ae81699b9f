package app.listeners;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory that HttpRequest and RpcCall install as the default HTTPS factory after a
 * TLS handshake failure. It delegates to a fresh "TLS" context and turns on every modern protocol
 * (TLS 1.2 and 1.3) that the socket supports, since older API levels ship them disabled.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] PROTOCOLS = {"TLSv1.2", "TLSv1.3"};

    public final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        SSLSocketFactory factory;
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            factory = sslContext.getSocketFactory();
        } catch (final GeneralSecurityException e) {
            // No fresh context: keep the platform default and only widen its protocols.
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        this.delegate = factory;
    }

    /** Adds the modern protocols the socket supports to its enabled ones. */
    public static Socket enableProtocols(final Socket socket) {
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            final List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            final List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (final String protocol : PROTOCOLS) {
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket() throws IOException {
        return enableProtocols(this.delegate.createSocket());
    }

    @Override
    public final Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        return enableProtocols(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(final String host, final int port) throws IOException {
        return enableProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return enableProtocols(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(final InetAddress host, final int port) throws IOException {
        return enableProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return enableProtocols(this.delegate.createSocket(address, port, localAddress, localPort));
    }
}
