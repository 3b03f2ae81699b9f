package io.realm.internal;

/**
 * The app's own small helpers that the shrinker outlined into this package (not Realm code):
 * string joins used to build messages and URLs, and the close step of a try-with-resources.
 */
public final class JoinAndClose {

    private JoinAndClose() {
    }

    /** prefix followed by value, e.g. prefixed(3, "texture unit ") is "texture unit 3". */
    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /** Closes the resource of a try-with-resources (StickerDownloader). */
    public static void closeStickerDownload(AutoCloseable resource) throws Exception {
        resource.close();
    }

    /** Closes the resource of a try-with-resources (HttpRequest.call). */
    public static void closeHttpCall(AutoCloseable resource) throws Exception {
        resource.close();
    }

    /** Closes the resource of a try-with-resources (HttpRequest.readString). */
    public static void closeHttpRead(AutoCloseable resource) throws Exception {
        resource.close();
    }

    /** Closes the resource of a try-with-resources (MediaUtils, loading a bitmap by URL). */
    public static void closeBitmapLoad(AutoCloseable resource) throws Exception {
        resource.close();
    }
}
