package version;

/**
 * A WebView version: the major number (the Chrome milestone, 0 when unknown) and the full
 * version text it was read from, for example 120 and "120.0.6099.230".
 */
public final class VersionInfo {
    public final int major;
    public final String name;

    public VersionInfo(int major, String name) {
        this.major = major;
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
