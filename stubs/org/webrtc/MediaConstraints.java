// Stand-in for WebRTC's MediaConstraints (the native engine can't run here): lists of key/value constraints.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** The value of the last mandatory pair with this key, or null. */
    String findMandatory(String key) {
        String found = null;
        for (KeyValuePair pair : mandatory) {
            if (key.equals(pair.getKey())) found = pair.getValue();
        }
        return found;
    }
}
