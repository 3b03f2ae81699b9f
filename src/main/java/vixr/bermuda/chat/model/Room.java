package vixr.bermuda.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat room kept in the local store: the room of user uid with otherId. Queried by uid and
 * otherId, listed by updatedAt; removedAt, when set, is the time the room was cleared, and messages
 * up to it are hidden and deleted.
 */
public class Room extends RealmObject {

    /** uid and otherId joined by makeId, so an upsert of the same room updates it. */
    @PrimaryKey
    private String _id;
    private String uid;
    private String otherId;
    private long updatedAt;
    private Long removedAt;

    public Room() {
    }

    public static String makeId(String uid, String otherId) {
        return uid + ":" + otherId;
    }

    public String get_id() {
        return _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        this._id = makeId(uid, otherId);
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
        this._id = makeId(uid, otherId);
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Long getRemovedAt() {
        return removedAt;
    }

    public void setRemovedAt(Long removedAt) {
        this.removedAt = removedAt;
    }
}
