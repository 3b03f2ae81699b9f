package animation.core;

import java.util.HashMap;

public final class CacheState {
    /**
     * isDirty starts false and values starts empty.
     */
    public boolean isDirty = false;
    public final s.f_2 seen = new s.f_2(0);
    public final HashMap values = new HashMap();
}
