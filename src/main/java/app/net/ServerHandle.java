/*
 * Handle to a running server that exposes its shared configuration and lets callers shut it down.
 */
package app.net;

import app.util.SharedUtils;

public interface ServerHandle
{
    SharedUtils getConfig();

    void shutdown();
}
