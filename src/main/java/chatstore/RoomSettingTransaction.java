package chatstore;

import io.realm.Realm;

import vixr.bermuda.chat.model.RoomSetting;

/**
 * Write transactions of room settings, run by Realm.executeTransaction and chosen by kind. Kind 17
 * is the page's setRoomSetting: it stores jsonValue as the setting key of the room uid/otherId,
 * replacing the value stored before.
 */
public final class RoomSettingTransaction implements Realm.Transaction {

    public final String uid;
    public final String otherId;
    public final String key;
    public final String jsonValue;
    public final int kind;

    public RoomSettingTransaction(String uid, String otherId, String key, String jsonValue, int kind) {
        this.uid = uid;
        this.otherId = otherId;
        this.key = key;
        this.jsonValue = jsonValue;
        this.kind = kind;
    }

    @Override
    public void execute(Realm realm) {
        switch (this.kind) {
            case 17:
                realm.insertOrUpdate(new RoomSetting(this.uid, this.otherId, this.key, this.jsonValue));
                break;
            default:
                throw new IllegalStateException("No transaction of kind " + this.kind);
        }
    }
}
