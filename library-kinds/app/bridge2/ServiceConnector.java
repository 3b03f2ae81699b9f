/*
 * Routes Android service-bind callbacks to one of several owners, chosen by kind at construction.
 * Kind 0 stores the bound SpeechService on a CloudSpeechRecognizer and clears it on disconnect.
 * Kinds 1 and 2 log the event and post the work as a task through the owner's a(). Any other kind
 * stores a billing override interface from the binder and sets a status field.
 */
package app.bridge2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzax;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.cloud.android.speech.SpeechService;

import java.util.List;

public final class ServiceConnector implements ServiceConnection {
    public final int kind;
    public final Object owner;

    public ServiceConnector(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        switch (this.kind) {
            case 0:
                try {
                    // Any failure, including a binder of another type, is only printed. If
                    // registering retryCallback is what fails, speechService has already been set.
                    CloudSpeechRecognizer cloudSpeechRecognizer = (CloudSpeechRecognizer) this.owner;
                    List list = SpeechService.f;
                    SpeechService service = ((v7.c_2) binder).a;
                    cloudSpeechRecognizer.speechService = service;
                    service.b.add(cloudSpeechRecognizer.retryCallback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                r7.j_2 manager = (r7.j_2) this.owner;
                manager.b.a("ServiceConnectionImpl.onServiceConnected(%s)", name);
                // Connection handling is not done in this callback; it is posted as a task built
                // from this connector and the binder.
                q7.e_2 task = new q7.e_2(this, binder);
                manager.a().post(task);
                return;
            case 2:
                t7.d_2 client = (t7.d_2) this.owner;
                client.b.b("ServiceConnectionImpl.onServiceConnected(%s)", name);
                t7.b_2 conTask = new t7.b_2(this, binder);
                client.a().post(conTask);
                return;
            default:
                zzc.zzn("BillingClientTesting", "Billing Override Service connected.");
                v3.v_2 billing = (v3.v_2) this.owner;
                // O is set to 2 here and back to 0 on disconnect, where P is also cleared, so the
                // two fields change together.
                billing.P = zzax.zzb(binder);
                billing.O = 2;
                billing.W0(26);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch (this.kind) {
            case 0:
                ((CloudSpeechRecognizer) this.owner).speechService = null;
                return;
            case 1:
                r7.j_2 manager = (r7.j_2) this.owner;
                manager.b.a("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
                r7.i_2 task = new r7.i_2(this, 1);
                manager.a().post(task);
                return;
            case 2:
                t7.d_2 client = (t7.d_2) this.owner;
                client.b.b("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
                t7.c_2 dTask = new t7.c_2(this, 0);
                client.a().post(dTask);
                return;
            default:
                zzc.zzo("BillingClientTesting", "Billing Override Service disconnected.");
                v3.v_2 billing = (v3.v_2) this.owner;
                billing.P = null;
                billing.O = 0;
        }
    }
}
