package net.elrara;

import animation.AnimationBase;

import app.util.SharedUtils;

import java.util.Locale;

import ssl.SslSocketFactory;

/**
 * Description:服务器地址
 */
public final class ServerAddress {
    public final String host;
    public final int port;
    public final boolean secure;

    public String cachedString;

    /**
     * Creates a server address with the given host name and port.
     *
     * @param host          the host name or IP
     * @param port          the port number, which must be greater than 0 and less than or equal to 65535
     * @param socketFactory socket factory
     */
    public ServerAddress(final String host, final int port, final SocketFactory socketFactory) {
        // Only ports 1 to 65535 are accepted; 0 is rejected.
        SharedUtils.checkArgument("Port is invalid", port > 0 && port <= 0xffff);
        SharedUtils.checkNotNull(socketFactory, "Socket factory");
        // Lower-casing with a fixed locale keeps equals and hashCode independent of the default
        // locale and of host case. A null host throws here.
        this.host = host.toLowerCase(Locale.ENGLISH);
        this.port = port;
        //判断是否是安全的服务器
        if (socketFactory instanceof SslSocketFactory) {
            this.secure = true;
            return;
        }
        if (socketFactory instanceof SslSocketFactory) {
            this.secure = true;
            return;
        }
        this.secure = false;
    }

    /**
     * Same rules as the other constructor, but the null check runs before the port check.
     */
    public ServerAddress(final String host, SocketCreator socketFactory, final int port) {
        SharedUtils.checkNotNull(socketFactory, "Socket factory");
        SharedUtils.checkArgument("Port is invalid", port > 0 && port <= 0xffff);
        this.host = host.toLowerCase(Locale.ENGLISH);
        //判断是否是安全的服务器
        if (socketFactory instanceof SslSocketFactory) {
            this.secure = true;
        } else {
            this.secure = false;
        }
        this.port = port;

    }

    /**
     * 判断服务器是否相等
     *
     * @param o 另一个服务器
     * @return true表示相等
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerAddress)) {
            return false;
        }
        ServerAddress test = (ServerAddress) o;
        // equals and hashCode use the same three fields. Keep them in step when adding a field.
        return port == test.port && host.equals(test.host) && secure == test.secure;
    }

    /**
     * 获取hash值
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = AnimationBase.hashInt(result, port);
        result = AnimationBase.hashString(result, host);
        result = AnimationBase.hashInt(result, secure ? 1 : 0);
        return result;
    }

    /**
     * 获取字符串形式
     */
    @Override
    public String toString() {
        // Built lazily and not synchronized. Concurrent first calls may each build a string, but
        // the strings are equal.
        if (cachedString == null) {
            cachedString = host + ":" + Integer.toString(port);
        }
        return cachedString;
    }

}
