// Stand-in for Realm's io.realm.RealmObject: base class of stored models. An object read from the
// in-memory Realm stand-in remembers that Realm, so deleteFromRealm can remove it by primary key.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The Realm this object was read from or stored by; null while unmanaged. */
    transient Realm realm;

    /** Deletes this object from its Realm; the Realm must be in a write transaction. */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        realm.delete(this);
        realm = null;
    }
}
