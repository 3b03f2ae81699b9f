/*
 * Holds one TypedHolder, built with argument 21, in a static field shared across the app.
 */
package app.gl;

import app.core.TypedHolder;

public abstract class SchedulerHolder {
    public static final TypedHolder pool = new TypedHolder(21);
}
