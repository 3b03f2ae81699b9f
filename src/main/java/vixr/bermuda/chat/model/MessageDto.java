/*
 * Moves messages between the page's JSON, this DTO and the stored Message entity.
 * createAllFromJson parses a JSON array into DTOs through fromJson, and toRealmObjects turns them
 * into Message objects; fromMessage goes back from a stored Message to a DTO for the page.
 * removedAt is read from JSON only: toRealmObject does not carry it and fromMessage leaves it
 * null.
 */
package vixr.bermuda.chat.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message as the page sends it (upsertMessages) and gets it back (getMessages): a JSON object
 * whose keys are these field names. A message with removedAt set is a deletion of its _id.
 */
public class MessageDto {

    private String _id;
    private String uid;
    private String otherId;
    private long ts;
    private long updatedAt;
    /**
     * Boxed so that a message without removedAt (null) differs from one removed at time 0.
     */
    private Long removedAt;

    public MessageDto() {
    }

    /** Reads a JSON array of messages; malformed JSON throws JSONException. */
    public static List<MessageDto> createAllFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<MessageDto> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws for an element that is not an object, so one bad element fails
            // the whole array.
            list.add(fromJson(array.getJSONObject(i)));
        }
        return list;
    }

    private static MessageDto fromJson(JSONObject object) throws JSONException {
        MessageDto dto = new MessageDto();
        // isNull is true both for a missing key and for JSON null, so either gives null here, or 0
        // for the long fields below, instead of throwing.
        dto._id = object.isNull("_id") ? null : object.getString("_id");
        dto.uid = object.isNull("uid") ? null : object.getString("uid");
        dto.otherId = object.isNull("otherId") ? null : object.getString("otherId");
        dto.ts = object.isNull("ts") ? 0L : object.getLong("ts");
        dto.updatedAt = object.isNull("updatedAt") ? 0L : object.getLong("updatedAt");
        dto.removedAt = object.isNull("removedAt") ? null : object.getLong("removedAt");
        return dto;
    }

    public static List<Message> toRealmObjects(List<MessageDto> dtos) {
        List<Message> messages = new ArrayList<>(dtos.size());
        for (MessageDto dto : dtos) {
            messages.add(dto.toRealmObject());
        }
        return messages;
    }

    /**
     * removedAt stays null, as Message has no such field.
     */
    public static MessageDto fromMessage(Message message) {
        MessageDto dto = new MessageDto();
        dto._id = message.get_id();
        dto.uid = message.getUid();
        dto.otherId = message.getOtherId();
        dto.ts = message.getTs();
        dto.updatedAt = message.getUpdatedAt();
        return dto;
    }

    private Message toRealmObject() {
        Message message = new Message();
        message.set_id(_id);
        message.setUid(uid);
        message.setOtherId(otherId);
        message.setTs(ts);
        message.setUpdatedAt(updatedAt);
        return message;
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

    public long getTs() {
        return ts;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public Long getRemovedAt() {
        return removedAt;
    }
}
