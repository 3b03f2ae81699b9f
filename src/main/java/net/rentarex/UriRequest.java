/*
 * Extends i_2 with accessors for a request's target URI and HTTP method name.
 */
package net.rentarex;

import java.net.URI;

import ze.i_2;

public interface UriRequest extends i_2 {

    URI getURI();

    String getMethod();

}
