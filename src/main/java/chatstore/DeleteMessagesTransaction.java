package chatstore;

import io.realm.Realm;

import app.bridge.TrackingHolder;

/**
 * The page's deleteMessages as a write transaction: the messages of the room uid/otherId that
 * were updated before removedAt are deleted.
 */
public final class DeleteMessagesTransaction implements Realm.Transaction {

    /** The store holder of the page interface that started the transaction. */
    public final Object database;
    public final String uid;
    public final String otherId;
    public final long removedAt;

    public DeleteMessagesTransaction(Object database, String uid, String otherId, long removedAt) {
        this.database = database;
        this.uid = uid;
        this.otherId = otherId;
        this.removedAt = removedAt;
    }

    @Override
    public void execute(Realm realm) {
        TrackingHolder.deleteMessages(realm, this.uid, this.otherId, this.removedAt);
    }
}
