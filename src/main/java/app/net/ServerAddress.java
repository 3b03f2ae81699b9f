/*
 * Socket address that also carries the connection info it was resolved for; toString prints that
 * info's kind and the port instead of host details.
 */
package app.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import connection.ConnectionInfo;

public final class ServerAddress extends InetSocketAddress
{
    public final ConnectionInfo info;

    public ServerAddress(ConnectionInfo info, InetAddress address, int port)
    {
        super(address, port);
        this.info = info;
    }

    @Override
    public final String toString()
    {
        return this.info.kind + ":" + this.getPort();
    }
}
