package auth.provider;

import org.json.JSONObject;

import model.ParcelableBase;

/**
 * Abstract base whose subtypes supply a provider id and a JSON form.
 */
public abstract class AuthCredentialBase extends ParcelableBase {

    public abstract String getProviderId();
    public abstract JSONObject toJson();
}
