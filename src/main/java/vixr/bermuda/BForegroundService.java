/*
 * Android service with no work of its own; onBind returns null, so clients cannot bind to it.
 */
package vixr.bermuda;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BForegroundService extends Service
{
    public BForegroundService()
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

}
