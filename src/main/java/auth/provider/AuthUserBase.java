/*
 * An abstract user whose signIn passes a non-null credential to the FirebaseAuth instance
 * belonging to the user's own app. Subclasses supply the photo URL, provider ids, email-verified
 * flag and provider data.
 */
package auth.provider;

import android.net.Uri;

import app.util.AppHelper;

import auth.internal.UserData;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import model.ParcelableBase;

import java.util.ArrayList;
import java.util.List;

public abstract class AuthUserBase extends ParcelableBase implements HasProviderId {

    public final Task signIn(AuthCredential credential) {
        Preconditions.checkNotNull(credential);
        // Casting this to UserData means any subclass that calls signIn must be a UserData. Its
        // app field decides which FirebaseAuth instance receives the call.
        return FirebaseAuth.getInstance(AppHelper.getApp(((UserData) this).app)).g(this, credential);
    }
    public abstract Uri getPhotoUrl();
    public abstract String getProviderId2();
    public abstract boolean isEmailVerified();
    public abstract UserData withProviderData(List providerData);
    public abstract void setProviderData(ArrayList providerData);
}
