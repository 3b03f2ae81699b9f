/*
 * Base for parcelable credentials, where each subclass supplies its own provider id and a JSON
 * form of itself.
 */
package auth.provider;

import org.json.JSONObject;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class AuthCredentialBase extends AbstractSafeParcelable {

    public abstract String getProviderId();
    public abstract JSONObject toJson();
}
