package vixr.bermuda.chat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import chatstore.RoomSettingTransaction;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import realmtx.RealmTransaction;

/**
 * The chat store (job J19) through its models and transactions: rooms and messages upserted as
 * the page sends them, read back the way getRooms/getMessages read them, deleted, and room
 * settings set and read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatStoreTest {

    @Before
    public void openStore() {
        Realm.init(RuntimeEnvironment.getApplication());
        // A fresh store for each test.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name(UUID.randomUUID() + ".realm").build());
    }

    /** upsertRooms: the page's JSON array becomes Room objects, stored or updated in one transaction. */
    private static void upsertRooms(String json) throws JSONException {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            realm.insertOrUpdate(RoomDto.toRealmObjects(RoomDto.createAllFromJson(json)));
            realm.commitTransaction();
        }
    }

    private static void upsertMessages(String json) throws JSONException {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            realm.insertOrUpdate(MessageDto.toRealmObjects(MessageDto.createAllFromJson(json)));
            realm.commitTransaction();
        }
    }

    /** getRooms: the rooms of uid updated before sinceTs, newest first, at most count. */
    private static List<RoomDto> getRooms(String uid, int count, long sinceTs) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Room> rooms = realm.where(Room.class).equalTo("uid", uid)
                    .lessThan("updatedAt", sinceTs).sort("updatedAt", Sort.DESCENDING).findAll();
            List<RoomDto> dtos = new ArrayList<>();
            for (int i = 0; i < Math.min(count, rooms.size()); i++) {
                dtos.add(RoomDto.fromRoom(rooms.get(i)));
            }
            return dtos;
        }
    }

    /** getMessages: the messages of the room sent before afterTs, newest first, at most count. */
    private static List<MessageDto> getMessages(String uid, String otherId, int count, long afterTs) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Message> list = realm.where(Message.class).equalTo("uid", uid).equalTo("otherId", otherId)
                    .lessThan("ts", afterTs).sort("ts", Sort.DESCENDING).findAll();
            List<MessageDto> dtos = new ArrayList<>();
            for (int i = 0; i < Math.min(count, list.size()); i++) {
                dtos.add(MessageDto.fromMessage(list.get(i)));
            }
            return dtos;
        }
    }

    private static String getRoomSetting(String uid, String otherId, String key) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RoomSetting setting = realm.where(RoomSetting.class)
                    .equalTo("_id", RoomSetting.makeId(uid, otherId, key)).findFirst();
            return setting == null ? null : setting.getJsonValue();
        }
    }

    @Test
    public void roomsAndMessagesAreStoredReadBackAndDeleted() throws Exception {
        upsertRooms("[{\"uid\":\"me\",\"otherId\":\"ann\",\"updatedAt\":100},"
                + "{\"uid\":\"me\",\"otherId\":\"bob\",\"updatedAt\":200,\"removedAt\":50}]");
        upsertMessages("[{\"_id\":\"m1\",\"uid\":\"me\",\"otherId\":\"ann\",\"ts\":10,\"updatedAt\":11},"
                + "{\"_id\":\"m2\",\"uid\":\"me\",\"otherId\":\"ann\",\"ts\":20,\"updatedAt\":21},"
                + "{\"_id\":\"m3\",\"uid\":\"me\",\"otherId\":\"ann\",\"ts\":30,\"updatedAt\":31}]");

        List<RoomDto> rooms = getRooms("me", 10, Long.MAX_VALUE);
        assertEquals(2, rooms.size());
        assertEquals("bob", rooms.get(0).getOtherId());
        assertEquals(200L, rooms.get(0).getUpdatedAt());
        assertEquals(Long.valueOf(50L), rooms.get(0).getRemovedAt());
        assertEquals("ann", rooms.get(1).getOtherId());
        assertNull(rooms.get(1).getRemovedAt());

        List<MessageDto> messages = getMessages("me", "ann", 2, Long.MAX_VALUE);
        assertEquals(2, messages.size());
        assertEquals("m3", messages.get(0).get_id());
        assertEquals(30L, messages.get(0).getTs());
        assertEquals(31L, messages.get(0).getUpdatedAt());
        assertEquals("m2", messages.get(1).get_id());
        assertEquals("m1", getMessages("me", "ann", 10, 20).get(0).get_id());

        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new RealmTransaction(7, null, "m2", false));
        }
        List<MessageDto> left = getMessages("me", "ann", 10, Long.MAX_VALUE);
        assertEquals(2, left.size());
        assertEquals("m3", left.get(0).get_id());
        assertEquals("m1", left.get(1).get_id());
    }

    @Test
    public void anUpsertOfAStoredRoomOrMessageUpdatesIt() throws Exception {
        upsertRooms("[{\"uid\":\"me\",\"otherId\":\"ann\",\"updatedAt\":100}]");
        upsertRooms("[{\"uid\":\"me\",\"otherId\":\"ann\",\"updatedAt\":300}]");
        List<RoomDto> rooms = getRooms("me", 10, Long.MAX_VALUE);
        assertEquals(1, rooms.size());
        assertEquals(300L, rooms.get(0).getUpdatedAt());

        upsertMessages("[{\"_id\":\"m1\",\"uid\":\"me\",\"otherId\":\"ann\",\"ts\":10,\"updatedAt\":11}]");
        upsertMessages("[{\"_id\":\"m1\",\"uid\":\"me\",\"otherId\":\"ann\",\"ts\":10,\"updatedAt\":99}]");
        List<MessageDto> messages = getMessages("me", "ann", 10, Long.MAX_VALUE);
        assertEquals(1, messages.size());
        assertEquals(99L, messages.get(0).getUpdatedAt());
    }

    @Test
    public void aRoomSettingComesBackAndIsReplaced() {
        assertNull(getRoomSetting("me", "ann", "mute"));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new RoomSettingTransaction("me", "ann", "mute", "{\"until\":5}", 17));
        }
        assertEquals("{\"until\":5}", getRoomSetting("me", "ann", "mute"));
        assertNull(getRoomSetting("me", "bob", "mute"));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new RoomSettingTransaction("me", "ann", "mute", "false", 17));
        }
        assertEquals("false", getRoomSetting("me", "ann", "mute"));
    }

    @Test
    public void malformedJsonStoresNothing() throws Exception {
        try {
            upsertMessages("[{\"_id\":\"m1\",");
            fail("malformed JSON was read");
        } catch (JSONException expected) {
            // upsertMessages catches it and writes nothing.
        }
        assertTrue(getMessages("me", "ann", 10, Long.MAX_VALUE).isEmpty());
        // The dropped write leaves the store writable.
        upsertMessages("[{\"_id\":\"m1\",\"uid\":\"me\",\"otherId\":\"ann\",\"ts\":10,\"updatedAt\":11}]");
        assertEquals(1, getMessages("me", "ann", 10, Long.MAX_VALUE).size());
    }
}
