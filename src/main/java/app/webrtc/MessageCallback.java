/*
 * Receives one JSON object; PeerBase.getStats takes one as its target.
 */
package app.webrtc;

import org.json.JSONObject;

public interface MessageCallback {
    void onMessage(JSONObject jSONObject);
}
