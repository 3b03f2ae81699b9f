/*
 * Predicate that matches media-constraint pairs whose key equals expectedKey exactly; a pair with
 * a null key never matches, while a null expectedKey throws.
 */
package app.webrtc;

import java.util.function.Predicate;

import org.webrtc.MediaConstraints;

public final class KeyMatcher implements Predicate<MediaConstraints.KeyValuePair> {

    public final String expectedKey;

    public KeyMatcher(String expectedKey) {
        this.expectedKey = expectedKey;
    }

    @Override
    public boolean test(MediaConstraints.KeyValuePair item) {
        final String key = item.getKey();
        return expectedKey.equals(key);
    }
}
