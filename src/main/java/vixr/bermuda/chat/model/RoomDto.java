/*
 * Moves rooms between the page's JSON, this DTO and the stored Room entity, in the same way as
 * MessageDto. The DTO has no _id: toRealmObject sets uid and otherId through Room's setters, which
 * rebuild the key, and removedAt is carried both ways.
 */
package vixr.bermuda.chat.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room as the page sends it (upsertRooms) and gets it back (getRooms): a JSON object whose keys
 * are these field names. removedAt is absent (null) for a room that was never cleared.
 */
public class RoomDto {

    private String uid;
    private String otherId;
    private long updatedAt;
    private Long removedAt;

    public RoomDto() {
    }

    /** Reads a JSON array of rooms; malformed JSON throws JSONException. */
    public static List<RoomDto> createAllFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<RoomDto> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.getJSONObject(i)));
        }
        return list;
    }

    private static RoomDto fromJson(JSONObject object) throws JSONException {
        RoomDto dto = new RoomDto();
        // Missing keys give null, and the key is built from them as they are: a room with otherId
        // "abc" and no uid gets the _id "null:abc".
        dto.uid = object.isNull("uid") ? null : object.getString("uid");
        dto.otherId = object.isNull("otherId") ? null : object.getString("otherId");
        dto.updatedAt = object.isNull("updatedAt") ? 0L : object.getLong("updatedAt");
        // Kept null when absent, so a room that was never cleared is not read as cleared at time
        // 0.
        dto.removedAt = object.isNull("removedAt") ? null : object.getLong("removedAt");
        return dto;
    }

    public static List<Room> toRealmObjects(List<RoomDto> dtos) {
        List<Room> rooms = new ArrayList<>(dtos.size());
        for (RoomDto dto : dtos) {
            rooms.add(dto.toRealmObject());
        }
        return rooms;
    }

    public static RoomDto fromRoom(Room room) {
        RoomDto dto = new RoomDto();
        dto.uid = room.getUid();
        dto.otherId = room.getOtherId();
        dto.updatedAt = room.getUpdatedAt();
        dto.removedAt = room.getRemovedAt();
        return dto;
    }

    private Room toRealmObject() {
        Room room = new Room();
        // Each setter recomputes _id from both fields, so after setUid alone it is "u1:null";
        // setOtherId then makes it "u1:u2".
        room.setUid(uid);
        room.setOtherId(otherId);
        room.setUpdatedAt(updatedAt);
        room.setRemovedAt(removedAt);
        return room;
    }

    public String getUid() {
        return uid;
    }

    public String getOtherId() {
        return otherId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public Long getRemovedAt() {
        return removedAt;
    }
}
