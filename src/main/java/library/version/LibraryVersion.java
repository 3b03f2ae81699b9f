/*
 * Value object pairing a library name with a version string; equality and hashing use both fields,
 * and a null version is refused when it is built.
 */
package library.version;

import com.google.protobuf.ThrowHelpers;

import text.TextBuilder;

public final class LibraryVersion {

    public final String version;
    public final String libraryName;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;

        // Only the version is checked, so a null name is accepted here but makes equals and
        // hashCode throw later.
        if (version == null) {
            ThrowHelpers.throwNullPointer("Null version");
            throw null;
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) obj;
            if (this.libraryName.equals(other.libraryName) && this.version.equals(other.version)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines both field hashes with the constant 1000003, so equal objects always get equal
        // hashes.
        return ((libraryName.hashCode() ^ 1000003) * 1000003) ^ version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(libraryName);
        sb.append(", version=");
        return TextBuilder.finish(sb, version, "}");
    }
}
