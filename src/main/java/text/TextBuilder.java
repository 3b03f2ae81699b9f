package text;

/**
 * Joins the pieces of the scripts and URLs the app builds.
 */
public final class TextBuilder {

    public static String concat(String... parts) {
        return start(parts).toString();
    }

    public static StringBuilder start(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /** For example startIndexed(2, "name[", "]: ") gives "name[2]: ". */
    public static StringBuilder startIndexed(int index, String prefix, String suffix) {
        return new StringBuilder(prefix).append(index).append(suffix);
    }

    /** Appends the parts to the builder and returns its whole text. */
    public static String finish(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
