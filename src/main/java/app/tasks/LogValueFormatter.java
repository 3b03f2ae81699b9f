/*
 * Turns log values into text where empty values vanish: null, empty strings, zero numbers and
 * false all give "". Lists and maps are formatted recursively, and nested ones get brackets or
 * braces. Map entries are sorted by key, and entries whose values format to "" are skipped.
 */
package app.tasks;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class LogValueFormatter {

    public abstract void bind(LogValueFormatter dimensionValue);

    /**
     * Depths above 10 return an error text instead of recursing further. For example,
     * formatValue(0, [1, 0, "a"]) gives "1, , a", because empty list items keep their separators.
     */
    public static String formatValue(int fromRecursion, Object rawVale) {
        // recursion depth limit
        if (fromRecursion > 10)
            return "ERROR: Recursive toString calls";

        if (rawVale != null) {
            if (rawVale instanceof String) {
                if (!TextUtils.isEmpty(((String) rawVale)))
                    return rawVale.toString();
            } else if (rawVale instanceof Integer) {
                if (((Integer) rawVale) != 0)
                    return rawVale.toString();
            } else if (rawVale instanceof Long) {
                if (((Long) rawVale) != 0L)
                    return rawVale.toString();
            } else if (rawVale instanceof Double) {
                if (((Double) rawVale) != 0.0d)
                    return rawVale.toString();
            } else if (rawVale instanceof Boolean) {
                if ((Boolean) rawVale)
                    return rawVale.toString();
            } else if (rawVale instanceof List) {
                StringBuilder listDump = new StringBuilder();
                if (fromRecursion > 0)
                    listDump.append("[");

                int numElements = listDump.length();
                for (Object curValue : ((List) rawVale)) {
                    if (listDump.length() > numElements)
                        listDump.append(", ");

                    listDump.append(formatValue(fromRecursion + 1, curValue));
                }

                if (fromRecursion > 0)
                    listDump.append("]");

                return listDump.toString();
            } else if (rawVale instanceof Map) {
                StringBuilder mapDump = new StringBuilder();
                boolean firstEntry = true;
                int numElements = 0;
                // A TreeMap sorts by natural key order, and each key is cast to String when
                // appended. A kept entry's value is formatted twice, once in the skip check and
                // once for output.
                Iterator<Map.Entry> iterator = new TreeMap((Map) rawVale).entrySet().iterator();
                while (true) {
                    Map.Entry curEntry;
                    do {
                        if (!iterator.hasNext()) {
                            if (!firstEntry)
                                mapDump.append("}");

                            return mapDump.toString();
                        }
                        curEntry = iterator.next();
                    } while (TextUtils.isEmpty(formatValue(fromRecursion + 1, curEntry.getValue())));

                    // Braces appear only when nested and once at least one entry survives. At
                    // depth 1, {b=2, a=0, c="x"} gives "{b=2, c=x}", and an empty or all-empty map
                    // gives "".
                    if (fromRecursion > 0 && firstEntry) {
                        mapDump.append("{");
                        firstEntry = false;
                        numElements = mapDump.length();
                    }

                    if (mapDump.length() > numElements)
                        mapDump.append(", ");

                    mapDump.append((String) curEntry.getKey());
                    mapDump.append('=');
                    mapDump.append(formatValue(fromRecursion + 1, curEntry.getValue()));
                }
            } else {
                // Any other type uses its own toString even when that is empty.
                return rawVale.toString();
            }
        }

        return "";
    }

    /**
     * Starts at depth 0, so a top-level list or map is written without brackets or braces.
     */
    public static String formatObject(Object rawVale) {
        return formatValue(0, rawVale);
    }

    /**
     * Starts at depth 1, so a non-empty map is wrapped in braces, as in "{a=1}".
     */
    public static String formatMap(Map rawVale) {
        return formatValue(1, rawVale);
    }
}
