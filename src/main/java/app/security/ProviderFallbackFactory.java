/*
 * Serves several roles through one delegate field whose type depends on the role. It is a
 * ProviderInstanceFactory for provider fallback, a ProxyBillingActivityV2 for billing results, a
 * ValueProvider when building the event store helper, or a content-info object built from URIs. A
 * method called with a delegate of the wrong type fails with a ClassCastException.
 */
package app.security;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.internal.play_billing.zzc;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;

import app.errors.AuthError;
import app.inject.InstanceFactory;
import app.input.ContentInfoApi25;
import app.provide.ValueProvider;
import app.result.ActivityOutcome;
import app.result.Callback;
import v4.EventStoreHelper;

public final class ProviderFallbackFactory implements ProviderCreator, Callback, InstanceFactory {
    public final Object delegate;

    public ProviderFallbackFactory(Uri uri, ClipDescription clipDescription, Uri uri2) {
        // API 25 and later get ContentInfoApi25. Older versions get AuthError with the same URIs
        // and the argument 24.
        if (Build.VERSION.SDK_INT >= 25) {
            this.delegate = new ContentInfoApi25(uri, clipDescription, uri2);
        } else {
            this.delegate = new AuthError(uri, clipDescription, uri2, 24);
        }
    }

    @Override
    public void handleResult(Object obj) {
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.delegate;
        ActivityOutcome outcome = (ActivityOutcome) obj;
        Intent intent = outcome.data;
        // The billing response code is derived from the result intent by zzc.zzi and taken from
        // its field a.
        int responseCode = zzc.zzi(intent, "ProxyBillingActivityV2").a;
        ResultReceiver resultReceiver = proxyBillingActivityV2.e;
        if (resultReceiver != null) {
            Bundle bundle;
            // A null intent forwards null extras; the receiver still gets the response code.
            if (intent == null) {
                bundle = null;
            } else {
                bundle = intent.getExtras();
            }
            resultReceiver.send(responseCode, bundle);
        }
        int resultCode = outcome.resultCode;
        // -1 is Activity.RESULT_OK, so anything other than an OK result with billing response 0 is
        // logged. The activity finishes in every case.
        if (resultCode != -1 || responseCode != 0) {
            zzc.zzo("ProxyBillingActivityV2", "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode);
        }
        proxyBillingActivityV2.finish();
    }

    @Override
    public Object get() {
        Context context = (Context) ((ValueProvider) this.delegate).get();
        // The helper gets the class-wide schema version and the fixed database name
        // com.google.android.datatransport.events.
        int schemaVersion = EventStoreHelper.schemaVersion;
        return new EventStoreHelper(schemaVersion, context, "com.google.android.datatransport.events");
    }

    @Override
    public Object createProviderInstance(String str) {
        Provider provider;
        Exception firstError = null;
        try {
            // Candidates are tried in this fixed order, and names with no installed provider are
            // skipped. No lookup passes a null provider, so the platform default is never used.
            String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
            ArrayList arrayList = new ArrayList(3);
            for (int index = 0; index < 3; index++) {
                String providerName = providerNames[index];
                if (providerName != null && (provider = Security.getProvider(providerName)) != null) {
                    arrayList.add(provider);
                }
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Provider candidate = (Provider) it.next();
                try {
                    return ((ProviderInstanceFactory) this.delegate).getInstance(str, candidate);
                } catch (Exception e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                }
            }
            // Reached when every installed candidate fails or none is installed; in the latter
            // case the cause is null. Example: if only AndroidOpenSSL is installed and it lacks
            // the algorithm, the exception's cause is that failure.
            throw new GeneralSecurityException("No good Provider found.", firstError);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public ProviderFallbackFactory(Object delegate) {
        this.delegate = delegate;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
