/*
 * Holds either an ActionFunction (kind 0) or a non-null ObservedSource (kind 1). kind tells
 * readers which cast to use.
 */
package app.bridge;

import observe.ObservedSource;

public final class TaggedValue {

    public final Object value;
    public final int kind;

    public TaggedValue(final ActionFunction object) {
        this.kind = 0;
        this.value = object;
    }

    public TaggedValue(final ObservedSource source) {
        this.kind = 1;
        source.getClass();
        this.value = source;
    }
}
