/*
 * A Runnable that loads rooms from the default Realm and returns them as JSON to a bridge
 * callback. It first waits on the database holder's future. It then queries rooms with the given
 * uid and updatedAt below updatedSince, newest first. At most limit of them are converted to
 * RoomDto and encoded with the holder's JsonEncoder. Any failure yields "[]", and an
 * OutOfMemoryError also calls reportOutOfStorage.
 */
package app.bridge2;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.concurrent.Future;

import app.response.AuthResponder;
import app.bridge.TrackingHolder;
import codec.JsonEncoder;
import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.chat.model.Room;
import vixr.bermuda.chat.model.RoomDto;

public final class RoomListLoader implements Runnable {

    public final String roomUid;
    public final int limit;
    public final long updatedSince;
    public final String callbackId;
    public final AndroidWebViewJavascriptInterface bridge;

    public RoomListLoader(AndroidWebViewJavascriptInterface bridge, String roomUid, int limit, long updatedSince, String callbackId) {
        this.bridge = bridge;
        this.roomUid = roomUid;
        this.limit = limit;
        this.updatedSince = updatedSince;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        final String roomUid = this.roomUid;
        final int limit = this.limit;
        final long updatedSince = this.updatedSince;

        TrackingHolder trackingHolder = this.bridge.database;
        // Blocks the running thread until the holder's owner future completes, before any Realm
        // access.
        AuthResponder.await((Future) trackingHolder.owner);

        String value;
        try {
            Realm realm = Realm.getDefaultInstance();
            try {
                RealmQuery<Room> query = realm.where(Room.class);
                query.equalTo("uid", roomUid);
                // updatedSince is an exclusive upper bound, so a room updated exactly at that
                // value is left out.
                query.lessThan("updatedAt", updatedSince);
                query.sort("updatedAt", Sort.DESCENDING);

                RealmResults<Room> rooms = query.findAll();
                int total = rooms.size();
                ArrayList<RoomDto> dtos = new ArrayList<>();

                // Math.min keeps the loop within both limit and the result size, and a limit of
                // zero or less gives an empty list. Example: limit 20 with 5 matches reads five
                // rooms. Null rows are skipped, so the list can be shorter.
                for (int i = 0; i < Math.min(limit, total); i++) {
                    Room room = rooms.get(i);
                    if (room != null) {
                        dtos.add(RoomDto.fromRoom(room));
                    }
                }
                dtos.size();

                value = ((JsonEncoder) trackingHolder.lock).encode(dtos);
            }
            catch (Throwable e) {
                // On failure the Realm is closed before rethrowing. A close failure is attached as
                // a suppressed exception, so the original error is the one caught below.
                if (realm != null) {
                    try {
                        realm.close();
                    }
                    catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                }
                throw e;
            }
            realm.close();
        }
        catch (Throwable t) {
            if (t instanceof OutOfMemoryError) {
                trackingHolder.reportOutOfStorage();
            }
            // Every failure, including the encoder's, reports an empty JSON array instead of
            // skipping the callback.
            value = "[]";
        }

        DebugLog.log.callback(callbackId, value, true);
    }
}
