package app.listeners;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.net.ssl.SSLSocket;

import org.junit.Test;

/** The retry factory that HttpRequest and RpcCall install turns TLS 1.2 on for its sockets. */
public class TlsSocketFactoryTest {

    @Test
    public void socketsHaveTls12Enabled() throws Exception {
        TlsSocketFactory factory = new TlsSocketFactory();
        try (SSLSocket socket = (SSLSocket) factory.createSocket()) {
            assertTrue(Arrays.asList(socket.getEnabledProtocols()).contains("TLSv1.2"));
        }
        assertTrue(factory.getSupportedCipherSuites().length > 0);
    }
}
