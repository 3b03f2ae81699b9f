/*
 * Concrete request for HTTP methods without a body, with the verb fixed by methodIndex at
 * construction. getMethod maps 0 to DELETE, 1 to GET, 2 to HEAD, 3 to OPTIONS and 4 to TRACE.
 */
package net.rentarex;

import java.net.URI;

// One request class for several HTTP methods without a body, picked by methodIndex.
public final class FixedMethodRequest extends CallCallback {

    public final int methodIndex;

    /**
     * Every branch parses the method argument as the request URI in the same way. URI.create
     * throws IllegalArgumentException on malformed text, so no object is made.
     */
    public FixedMethodRequest(final String method, final int methodIndex) {
        super();
        this.methodIndex = methodIndex;
        switch (this.methodIndex) {
            case 0: {
                setURI( URI.create(method) );
                break;
            }
            case 1: {
                setURI( URI.create(method) );
                break;
            }
            case 2: {
                setURI( URI.create(method) );
                break;
            }
            case 3: {
                setURI( URI.create(method) );
                break;
            }
            case 4: {
                setURI( URI.create(method) );
                break;
            }
            default: {
                setURI( URI.create(method) );
                break;
            }
        }
    }

    @Override
    public final String getMethod() {
        switch (this.methodIndex) {
            case 0: {
                return "DELETE";
            }
            case 1: {
                return "GET";
            }
            case 2: {
                return "HEAD";
            }
            case 3: {
                return "OPTIONS";
            }
            case 4: {
                return "TRACE";
            }
            // Any index outside 0 to 4, negatives included, also reports TRACE.
            default: {
                return "TRACE";
            }
        }
    }
}
