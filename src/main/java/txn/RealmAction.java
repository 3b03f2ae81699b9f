package txn;

import io.realm.Realm;

import app.bridge.TrackingHolder;

/**
 * Write transactions of the chat store on a room, run by Realm.executeTransaction and chosen by
 * kind. Kind 17 is the page's deleteRoom: the room uid/otherId and its messages are deleted.
 */
public final class RealmAction implements Realm.Transaction {

    public final int kind;
    /** The store holder of the page interface that started the transaction. */
    public final Object database;
    public final String uid;
    public final String otherId;

    public RealmAction(Object database, String uid, String otherId, int kind, boolean unused) {
        this.kind = kind;
        this.database = database;
        this.uid = uid;
        this.otherId = otherId;
    }

    @Override
    public void execute(Realm realm) {
        switch (this.kind) {
            case 17:
                TrackingHolder.deleteRoom(realm, this.uid, this.otherId);
                break;
            default:
                throw new IllegalStateException("No transaction of kind " + this.kind);
        }
    }
}
