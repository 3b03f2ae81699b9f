package app.tasks;

/**
 * Logging target with three message levels and a current-level query.
 */
public interface LogSink {
    void error(String tag);
    int getLogLevel();
    void verbose(String tag);
    void warn(String tag);
}
