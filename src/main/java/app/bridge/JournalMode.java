/*
 * The three journal modes: automatic choice, truncate, or write-ahead logging.
 */
package app.bridge;

public enum JournalMode {
    AUTOMATIC,
    TRUNCATE,
    WRITE_AHEAD_LOGGING;
}
