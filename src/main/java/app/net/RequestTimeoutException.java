/*
 * Signals a request that ran out of time, as an InterruptedIOException carrying only a message.
 */
package app.net;

import java.io.InterruptedIOException;

public class RequestTimeoutException extends InterruptedIOException
{
    public RequestTimeoutException(String message)
    {
        super(message);
    }
}
