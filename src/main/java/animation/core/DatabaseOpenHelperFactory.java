/*
 * Builds an m2.h helper from the stored context and the configuration's name and callback, always
 * passing true for both flags.
 */
package animation.core;

import android.content.Context;

import com.google.protobuf.ThrowHelpers;

public final class DatabaseOpenHelperFactory implements l2.b_2 {
    public final Context context;

    public DatabaseOpenHelperFactory(Context context) {
        this.context = context;
    }

    @Override
    public l2.c_2 a(l2.a_2 configuration) {
        String name = configuration.c;
        // The callback must be a b2.t_2, or this cast throws ClassCastException.
        b2.t_2 callback = (b2.t_2) configuration.f;
        // A null or empty name is rejected through ThrowHelpers before any helper is built.
        if (name == null || name.length() == 0) {
            ThrowHelpers.throwIllegalArgument("Must set a non-null database name to a configuration that uses the no backup directory.");
            return null;
        }
        return new m2.h(context, name, callback, true, true);
    }
}
