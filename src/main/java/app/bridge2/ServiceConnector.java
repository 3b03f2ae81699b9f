/*
 * Connects a CloudSpeechRecognizer to the bound SpeechService. On connect it obtains the service
 * from the binder, stores it and registers the recognizer's retryCallback; on disconnect it clears
 * the stored service. Only kind 0 does anything; other kinds ignore both callbacks.
 */
package app.bridge2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
                // Any failure here, including a binder that is not a SpeechService binder, is only printed, and
                // speechService keeps its previous value.
                try {
                    CloudSpeechRecognizer cloudSpeechRecognizer = (CloudSpeechRecognizer) this.owner;
                    List list = SpeechService.SCOPE;
                    SpeechService service = SpeechService.from(binder);
                    cloudSpeechRecognizer.speechService = service;
                    service.addListener(cloudSpeechRecognizer.retryCallback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch (this.kind) {
            case 0:
                ((CloudSpeechRecognizer) this.owner).speechService = null;
                return;
        }
    }
}
