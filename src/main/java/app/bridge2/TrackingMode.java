/*
 * Five named tracking states, with no fields or behavior of their own.
 */
package app.bridge2;

public enum TrackingMode {
    ON,
    OFF,
    FOLLOWING,
    DISABLED,
    NOTINITED;

}
