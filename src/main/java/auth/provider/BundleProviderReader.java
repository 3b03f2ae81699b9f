/*
 * Reads the provider id from an optional Bundle of extras. It returns null when no Bundle was
 * given, and also when the key is absent.
 */
package auth.provider;

import android.os.Bundle;

public final class BundleProviderReader {

    public final Bundle extras;

    public BundleProviderReader(Bundle extras) {
        this.extras = extras;
    }

    public final String getProviderId() {
        Bundle extras = this.extras;
        if (extras == null) {
            return null;
        }
        return extras.getString("com.google.firebase.auth.KEY_PROVIDER_ID");
    }
}
