/*
 * Joins the k_2 contract with Closeable, so implementers also provide close().
 */
package net.rentarex;

import java.io.Closeable;

import ze.k_2;

public interface ResponseStream extends k_2, Closeable {
}
