/*
 * Checks parsing of the basis JSON and how weights are applied to it. parse feeds a JSON string to
 * BertyBasis.parse, and basis builds a single-slot asset with a chosen min and displacement list.
 * One test clamps page weights through BertyConfig.ofMorph, the other expects null for
 * inconsistent input.
 */
package vixr.bermuda.beautification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The basis asset's rules: a malformed basis is rejected; page weights are clamped per slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BertyBasisTest {

    private static BertyBasis parse(String json) {
        return BertyBasis.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Two vertices take four displacement values here; max is fixed at 0.5.
     */
    private static String basis(String min, String displacements) {
        return "{\"version\":1,\"vertexCount\":2,\"slots\":[{\"id\":\"jaw\",\"min\":" + min
                + ",\"max\":0.5,\"displacements\":[" + displacements + "]}]}";
    }

    @Test
    public void configWeightsAreClampedToTheSlotRange() {
        // "jaw" at 3 is clamped to the slot's max of 0.5. "nose" has no slot in the basis and is
        // dropped, which leaves one slot.
        BertyBasis basis = parse(basis("-1", "0.1,0,-0.1,0"));
        assertNotNull(basis);
        Map<String, Float> weights = new HashMap<>();
        weights.put("jaw", 3f);
        weights.put("nose", 1f);
        BertyConfig config = BertyConfig.ofMorph(basis, weights);
        assertEquals(1, config.morphSlotCount());
        assertEquals(0.5f, config.morphWeight(0), 0f);
    }

    @Test
    public void malformedBasisIsRejected() {
        // Three values for two vertices, and a range that leaves out 0.
        assertNull(parse(basis("-1", "0.1,0,-0.1")));
        // A min of 0.1 gives a range that does not contain 0.
        assertNull(parse(basis("0.1", "0.1,0,-0.1,0")));
    }
}
