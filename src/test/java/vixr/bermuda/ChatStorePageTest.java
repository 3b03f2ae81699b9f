/*
 * Checks the page's local chat store through PageHost bridge calls: JSON upserts of rooms and
 * messages, reads answered as callback scripts, deletes, tombstones set by removedAt, and the
 * low-storage guard. Test data is written with single quotes and turned by json() into quoted JSON
 * strings. answer() builds the exact script a JSON result must produce, so comparisons cover text
 * and order.
 */
package vixr.bermuda;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** The local chat store: rooms, messages and room settings as the page keeps and reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class ChatStorePageTest {

    /**
     * Starts the page and drops its handshake scripts; free space is ample until a test registers
     * otherwise.
     */
    private static PageHost startWithFreeSpace() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        return host;
    }

    private static String json(String page) {
        // Swaps single quotes for double quotes, then quotes the result as a JSON string literal,
        // the form a string argument takes in the call.
        return JSONObject.quote(page.replace('\'', '"'));
    }

    /** The answer the page gets for a callback id with a JSON value. */
    private static String answer(String id, String page) {
        // JSON answers end with true; the numeric answers below have no third argument.
        return "AndroidHandler.callback(\"" + id + "\", " + json(page) + ", true)";
    }

    private static String room(String other, long updatedAt) {
        return "{'uid':'u1','otherId':'" + other + "','updatedAt':" + updatedAt + "}";
    }

    private static String message(String uid, String id, long ts, long updatedAt) {
        return "{'_id':'" + id + "','uid':'" + uid + "','otherId':'o1','ts':" + ts + ",'updatedAt':" + updatedAt + "}";
    }

    @Test
    public void keepsAndReadsRoomsMessagesAndSettings() throws Exception {
        PageHost host = startWithFreeSpace();
        // Room o1 is updated at 100 and o2 at 200; messages m1 to m3 in room o1 have ts 10, 20 and
        // 30.
        host.call("upsertRooms", json("[" + room("o1", 100) + "," + room("o2", 200) + "]"));
        host.call("upsertMessages", json("[" + message("u1", "m1", 10, 11) + "," + message("u1", "m2", 20, 21) + ","
                + message("u1", "m3", 30, 31) + "]"));
        // getRooms takes the callback id, uid, then 10 and 1000; getMessages adds the other id and
        // asks for 2.
        host.call("getRooms", "\"cb1\", \"u1\", 10, 1000");
        host.call("getMessages", "\"cb2\", \"u1\", \"o1\", 2, 1000");
        host.call("getLastRoomUpdatedAt", "\"cb3\", \"u1\"");
        host.call("getLastMessageUpdatedAt", "\"cb4\", \"u1\", \"o1\"");
        host.call("getLastMessageTs", "\"cb5\", \"u1\", \"o1\"");
        host.call("setRoomSetting", "\"u1\", \"o1\", \"mute\", " + json("{'on':true}"));
        host.call("getRoomSetting", "\"cb6\", \"u1\", \"o1\", \"mute\"");
        // Rooms come newest update first, o2 (200) then o1 (100). The two messages are the latest
        // by ts, m3 then m2. The last room update is 200, the last message update 31 and the last
        // ts 30.
        assertEquals(Arrays.asList(
                answer("cb1", "[" + room("o2", 200) + "," + room("o1", 100) + "]"),
                answer("cb2", "[" + message("u1", "m3", 30, 31) + "," + message("u1", "m2", 20, 21) + "]"),
                "AndroidHandler.callback(\"cb3\", 200)",
                "AndroidHandler.callback(\"cb4\", 31)",
                "AndroidHandler.callback(\"cb5\", 30)",
                answer("cb6", "{'on':true}")), PageHost.take());

        host.call("deleteMessage", "\"m2\"");
        host.call("deleteRoom", "\"u1\", \"o2\"");
        // A malformed upsert is dropped: nothing changes and the page is told nothing.
        host.call("upsertRooms", "\"[{\\\"uid\\\":\"");
        // After m2 and room o2 are deleted, o1 holds m3 and m1, and only room o1 remains.
        host.call("getMessages", "\"cb7\", \"u1\", \"o1\", 10, 1000");
        host.call("getRooms", "\"cb8\", \"u1\", 10, 1000");
        assertEquals(Arrays.asList(
                answer("cb7", "[" + message("u1", "m3", 30, 31) + "," + message("u1", "m1", 10, 11) + "]"),
                answer("cb8", "[" + room("o1", 100) + "]")), PageHost.take());
    }

    @Test
    public void tombstonesAndLowStorage() throws Exception {
        PageHost host = startWithFreeSpace();
        host.call("upsertMessages", json("[" + message("u2", "m4", 10, 100) + "," + message("u2", "m5", 20, 300) + ","
                + message("u2", "m6", 40, 400) + "]"));
        // A room cleared at 350: messages updated before it go; later ones stay, the last ts counts only after it.
        String cleared = "{'uid':'u2','otherId':'o1','updatedAt':600,'removedAt':350}";
        // m4, updated at 100, and m5, at 300, are before the clear at 350 and go; m6, updated at
        // 400, stays.
        host.call("upsertRooms", json("[" + cleared + "]"));
        host.call("getRooms", "\"cb1\", \"u2\", 10, 1000");
        host.call("getMessages", "\"cb2\", \"u2\", \"o1\", 10, 1000");
        host.call("getLastMessageUpdatedAt", "\"cb3\", \"u2\", \"o1\"");
        // m6's ts of 40 is below 350, so the last ts is -1 even though its update, 400, is the
        // last update.
        host.call("getLastMessageTs", "\"cb4\", \"u2\", \"o1\"");
        // A message with removedAt is deleted by _id; deleteMessages drops those updated before the cutoff.
        host.call("upsertMessages", json("[{'_id':'m6','removedAt':1}," + message("u2", "m7", 700, 700) + ","
                + message("u2", "m8", 900, 900) + "]"));
        // Cutoff 800: m7, updated at 700, goes and m8, at 900, stays; m6 went by its removedAt.
        host.call("deleteMessages", "\"u2\", \"o1\", 800");
        host.call("getMessages", "\"cb5\", \"u2\", \"o1\", 10, 1000");
        // A room removed at or after its last update is deleted.
        host.call("upsertRooms", json("[{'uid':'u2','otherId':'o1','updatedAt':950,'removedAt':950}]"));
        // With its only room deleted, u2 has no last room update, so the answer is -1.
        host.call("getLastRoomUpdatedAt", "\"cb6\", \"u2\"");
        assertEquals(Arrays.asList(answer("cb1", "[" + cleared + "]"),
                answer("cb2", "[" + message("u2", "m6", 40, 400) + "]"),
                "AndroidHandler.callback(\"cb3\", 400)",
                "AndroidHandler.callback(\"cb4\", -1)",
                answer("cb5", "[" + message("u2", "m8", 900, 900) + "]"),
                "AndroidHandler.callback(\"cb6\", -1)"), PageHost.take());

        // Below 30 MB free, writes are refused and the page is told once.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 1000, 1000);
        host.call("setRoomSetting", "\"u2\", \"o1\", \"mute\", \"true\"");
        host.call("upsertRooms", json("[" + cleared + "]"));
        host.call("getRoomSetting", "\"cb8\", \"u2\", \"o1\", \"mute\"");
        host.call("getRooms", "\"cb9\", \"u2\", 10, 1000");
        // The refused setting write and room upsert bring a single OutOfStorageSpace notice. The
        // setting reads null, and the rooms list is empty because the room was deleted and the
        // re-upsert was refused.
        assertEquals(Arrays.asList("AndroidHandler.OnOutOfStorageSpace()", "AndroidHandler.callback(\"cb8\", null, true)",
                answer("cb9", "[]")), PageHost.take());
    }
}
