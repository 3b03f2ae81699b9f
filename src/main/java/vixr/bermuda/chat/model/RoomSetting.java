package vixr.bermuda.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One setting of a room, kept as the JSON text the page gave (setRoomSetting) and handed back as
 * is (getRoomSetting). Its _id is makeId(uid, otherId, key).
 */
public class RoomSetting extends RealmObject {

    @PrimaryKey
    private String _id;
    private String uid;
    private String otherId;
    private String key;
    private String jsonValue;

    public RoomSetting() {
    }

    public RoomSetting(String uid, String otherId, String key, String jsonValue) {
        this._id = makeId(uid, otherId, key);
        this.uid = uid;
        this.otherId = otherId;
        this.key = key;
        this.jsonValue = jsonValue;
    }

    public static String makeId(String uid, String otherId, String key) {
        return uid + ":" + otherId + ":" + key;
    }

    public String get_id() {
        return _id;
    }

    public String getUid() {
        return uid;
    }

    public String getOtherId() {
        return otherId;
    }

    public String getKey() {
        return key;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    public void setJsonValue(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}
