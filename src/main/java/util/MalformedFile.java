package util;

import java.io.IOException;

/**
 * Reports a malformed file being read: throws an IOException with the problem.
 */
public final class MalformedFile {
    public static void fail(String problem) throws IOException {
        throw new IOException(problem);
    }
}
