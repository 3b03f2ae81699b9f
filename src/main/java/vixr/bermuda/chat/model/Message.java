package vixr.bermuda.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat message kept in the local store, identified by the page's _id. uid and otherId name its
 * room; ts is the time it was sent (the page's paging key), updatedAt the time it last changed.
 */
public class Message extends RealmObject {

    @PrimaryKey
    private String _id;
    private String uid;
    private String otherId;
    private long ts;
    private long updatedAt;

    public Message() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
