package codec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The chat store's JSON mapper: the page's getRooms and getMessages answer with the DTO lists it
 * encodes. Fields are written under their own names; null fields are left out.
 */
public final class JsonEncoder {

    public final Gson gson = new GsonBuilder().create();

    public final String encode(Object value) {
        return this.gson.toJson(value);
    }
}
