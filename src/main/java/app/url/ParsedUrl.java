/*
 * Immutable URL value built from an n1_2 builder, holding the host, the builder's full string
 * form, and a port. When the builder gives -1 as the port, the port falls back to 80 for "http"
 * and 443 for "https". Equality and hashing use only the string form.
 */
package app.url;

import com.google.android.gms.common.api.internal.n1_2;

public final class ParsedUrl {
    public final String host;
    public final String url;
    public final int port;

    public ParsedUrl(n1_2 builder) {
        String scheme = (String) builder.c;
        this.host = (String) builder.d;
        int schemeDefaultPort = builder.b;
        // -1 means no explicit port; a scheme other than http or https keeps -1.
        if (schemeDefaultPort == -1) {
            if (scheme.equals("http")) {
                schemeDefaultPort = 80;
            } else if (scheme.equals("https")) {
                schemeDefaultPort = 443;
            } else {
                schemeDefaultPort = -1;
            }
        }
        this.port = schemeDefaultPort;
        // This string is the only field used by equals, hashCode and toString.
        this.url = builder.toString();
    }

    /** Returns the value of a hexadecimal digit, or -1 if the character is not one. */
    public static int hexDigitValue(char digit) {
        // Example: '7' (code 55) gives 7, 'b' (98) gives 98 - 87 = 11, and 'F' (70) gives 70 - 55
        // = 15.
        if (digit >= '0' && digit <= '9') {
            return digit - 48;
        }
        if (digit >= 'a' && digit <= 'f') {
            return digit - 87;
        }
        if (digit >= 'A' && digit <= 'F') {
            return digit - 55;
        }
        return -1;
    }

    @Override
    public final boolean equals(Object other) {
        // instanceof makes null and other types compare unequal; host and port are not compared.
        return other instanceof ParsedUrl && ((ParsedUrl) other).url.equals(this.url);
    }

    @Override
    public final int hashCode() {
        return this.url.hashCode();
    }

    @Override
    public final String toString() {
        return this.url;
    }
}
