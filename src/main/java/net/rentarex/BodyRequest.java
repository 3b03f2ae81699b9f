/*
 * Concrete request for HTTP methods that carry a body, built on EntityRequest so it can hold an
 * entity. methodIndex fixes the verb that getMethod reports: 0 is PATCH, 1 is POST, 2 is PUT, and
 * any other value is also PUT.
 */
package net.rentarex;

import java.net.URI;

// One request class for the HTTP methods that carry a body, picked by methodIndex.
public final class BodyRequest extends EntityRequest {

    public final int methodIndex;

    /**
     * The no-argument form leaves the URI unset and reports PATCH.
     */
    public BodyRequest(){
        super();
        this.methodIndex = 0;
    }
    /**
     * The method argument is parsed as the request URI, the same way for every index. URI.create
     * throws IllegalArgumentException on malformed text, so no object is made.
     */
    public BodyRequest(final String method, final int methodIndex) {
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
            default: {
                setURI(URI.create(method));
                break;
            }
        }
    }

    @Override
    public final String getMethod() {
        switch (this.methodIndex) {
            case 0: {
                return "PATCH";
            }
            case 1: {
                return "POST";
            }
            case 2: {
                return "PUT";
            }
            default: {
                return "PUT";
            }
        }
    }
}
