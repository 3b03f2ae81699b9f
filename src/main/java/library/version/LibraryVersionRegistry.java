/*
 * Holds a set of library versions reachable through a volatile static instance; readers lock on
 * the set itself and get an unmodifiable view.
 */
package library.version;

import java.util.Collections;

import java.util.HashSet;
import java.util.Set;

public final class LibraryVersionRegistry {

    public static volatile LibraryVersionRegistry instance;

    public final HashSet<LibraryVersion> libraries;

    public LibraryVersionRegistry(int kind) {
        // Every kind starts with an empty set.
        switch (kind) {
            case 1:
                this.libraries = new HashSet<>();
                return;
            default:
                this.libraries = new HashSet<>();
                return;
        }
    }

    public Set<LibraryVersion> getLibraries() {
        synchronized (libraries) {
            // The view wraps the set rather than copying it, so later additions show through it.
            return Collections.unmodifiableSet(libraries);
        }
    }
}
