package vixr.bermuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The capabilities of face reshaping and makeup. With the remote switch off (the remote
 * config is never fetched here) the device gate decides "disabled" and configs change nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class BertyConfigTest {

    private static JSONObject decode(String script, String prefix) throws Exception {
        assertTrue(script, script.startsWith(prefix));
        String base64 = script.substring(prefix.length()).replaceAll("[\"')].*$", "");
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT)));
    }

    @Test
    public void listsTheCapabilitiesAndTakesConfigs() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();

        host.call("getBertyCapabilities", "\"cb1\"");
        List<String> scripts = PageHost.take();
        JSONObject answer = decode(scripts.get(0), "AndroidHandler.callback(\"cb1\", \"");
        assertEquals(1, answer.getInt("v"));
        assertTrue(answer.getJSONObject("skin").getBoolean("available"));
        JSONObject pushed = decode(scripts.get(scripts.size() - 1), "AndroidHandler.OnBertyCapabilityChanged('");
        JSONObject reason = pushed.getJSONObject("morph").getJSONArray("reasons").getJSONObject(0);
        assertEquals("disabled", reason.getString("code"));
        assertEquals("device", reason.getString("recover"));
        assertEquals(0, pushed.getJSONObject("makeup").getJSONArray("regions").length());

        // A valid config and an unknown version: the gate's reasons stay the only ones, nothing is pushed.
        host.call("setBertyConfig", "\"{\\\"v\\\":1,\\\"morph\\\":{\\\"jaw\\\":0.4}}\"");
        host.call("setBertyConfig", "\"{\\\"v\\\":2}\"");
        host.call("getBertyCapabilities", "\"cb2\"");
        scripts = PageHost.take();
        assertEquals(1, scripts.size());
        assertEquals(pushed.toString(), decode(scripts.get(0), "AndroidHandler.callback(\"cb2\", \"").toString());
    }
}
