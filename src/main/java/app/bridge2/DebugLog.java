/*
 * Holds one shared LogWriter, through which the other classes call runScript.
 */
package app.bridge2;

public abstract class DebugLog {

    public static final LogWriter log = new LogWriter();
}
