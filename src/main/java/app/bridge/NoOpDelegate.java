/*
 * An OpenDelegate that only passes its three constructor values to the parent. Every database
 * callback null-checks the connection and then throws IllegalStateException, so creating,
 * dropping, opening, migrating or validating through it fails at once.
 */
package app.bridge;

import sql.SqlConnection;
import support.OpenDelegate;

public final class NoOpDelegate extends OpenDelegate {

    public NoOpDelegate(final int n, final String s, final String s2) {
        super(
                n,
                s,
                s2
        );
    }

    @Override
    public final void createAllTables(final SqlConnection connection) {
        // The null check runs first, so a null connection throws NullPointerException instead of
        // the IllegalStateException.
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    @Override
    public final void dropAllTables(final SqlConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    @Override
    public final void onCreate(final SqlConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    @Override
    public final void onOpen(final SqlConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    @Override
    public final void onPostMigrate(final SqlConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    @Override
    public final void onPreMigrate(final SqlConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    @Override
    public final MultiTypeHolder onValidateSchema(final SqlConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }
}
