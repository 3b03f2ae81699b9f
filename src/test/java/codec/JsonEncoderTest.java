package codec;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The chat store answers getRooms and getMessages with the DTO lists this mapper encodes. */
public class JsonEncoderTest {

    static final class Dto {
        String _id;
        Long removedAt;
        long ts;

        Dto(String id, long ts) {
            this._id = id;
            this.ts = ts;
        }
    }

    @Test
    public void encodesTheFieldsByNameAndLeavesNullsOut() {
        List<Dto> list = new ArrayList<>();
        list.add(new Dto("m1", 5L));
        assertEquals("[{\"_id\":\"m1\",\"ts\":5}]", new JsonEncoder().encode(list));
        assertEquals("[]", new JsonEncoder().encode(new ArrayList<>()));
    }
}
