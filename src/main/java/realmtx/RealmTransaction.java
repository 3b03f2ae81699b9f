package realmtx;

import io.realm.Realm;

import vixr.bermuda.chat.model.Message;

/**
 * Write transactions of the chat store, run by Realm.executeTransaction and chosen by kind. Kind 7
 * is the page's deleteMessage: it deletes the message whose _id is the argument, if it is stored.
 */
public final class RealmTransaction implements Realm.Transaction {

    public final int kind;
    /** The store holder of the page interface that started the transaction. */
    public final Object database;
    public final Object argument;

    public RealmTransaction(int kind, Object database, Object argument, boolean unused) {
        this.kind = kind;
        this.database = database;
        this.argument = argument;
    }

    @Override
    public void execute(Realm realm) {
        switch (this.kind) {
            case 7:
                realm.where(Message.class)
                        .equalTo("_id", (String) this.argument)
                        .findAll()
                        .deleteAllFromRealm();
                break;
            default:
                throw new IllegalStateException("No transaction of kind " + this.kind);
        }
    }
}
