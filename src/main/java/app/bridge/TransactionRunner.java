/*
 * Adds to DatabaseConnection two continuation-taking calls, one of which runs a block inside a
 * transaction.
 */
package app.bridge;

public interface TransactionRunner extends DatabaseConnection {
    Object runInTransaction(AndroidHandler disp, sd.p_2 block, kd.i_2 cont);
    Object runOnce(kd.i_2 cont);
}
