/*
 * Holds a dirty flag, an ArraySet and a HashMap as public mutable state, with no synchronization
 * of its own.
 */
package animation.core;

import androidx.collection.ArraySet;

import java.util.HashMap;

public final class CacheState {
    public boolean isDirty = false;
    public final ArraySet seen = new ArraySet(0);
    public final HashMap values = new HashMap();
}
