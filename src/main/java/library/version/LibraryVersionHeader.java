/*
 * Builds a space-separated "name/version" header from a fixed set of libraries given at
 * construction, then adds whatever the shared registry holds each time the header is requested.
 * The fixed part is computed once; registry entries are read again on every buildHeader call.
 */
package library.version;

import java.util.Collections;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionHeader {

    public final String header;
    public final LibraryVersionRegistry registry;

    public LibraryVersionHeader(Set<LibraryVersion> libraries, LibraryVersionRegistry registry) {
        this.header = joinVersions(libraries);
        this.registry = registry;
    }

    /**
     * E.g. a set holding a/1 and b/2 gives "a/1 b/2" in the set's iteration order; an empty set
     * gives "".
     */
    public static String joinVersions(Set<LibraryVersion> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = versions.iterator();
        while (iterator.hasNext()) {
            LibraryVersion version = iterator.next();
            builder.append(version.libraryName);
            builder.append('/');
            builder.append(version.version);
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public final String buildHeader() {
        LibraryVersionRegistry registry = this.registry;
        Set<LibraryVersion> registeredLibraries;
        synchronized (registry.libraries) {
            registeredLibraries = Collections.unmodifiableSet(registry.libraries);
        }
        // With an empty registry the fixed header is returned on its own, with no trailing space.
        if (registeredLibraries.isEmpty()) {
            return this.header;
        }
        return this.header + ' ' + joinVersions(registry.getLibraries());
    }
}
