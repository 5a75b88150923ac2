/*
 * Defines a unit of database work that runs inside a transaction. Implementations either override
 * the single-argument run with plain JDBC work, or replace the three-argument form to control the
 * transaction themselves.
 */
package com.telteno.common.db.init;

import com.telteno.common.db.init.versioning.UpgradeObserver;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionOperations;

public interface JdbcRunnable {

    /**
     * Wraps the single-argument run in one transaction from transactionOperations, so that work
     * commits or rolls back as a whole.
     */
    default void run(JdbcOperations jdbcOperations,
                     TransactionOperations transactionOperations,
                     UpgradeObserver upgradeObserver) {
        transactionOperations.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                run(jdbcOperations);
            }
        });
    }

    /**
     * This is a no-op by default, so a runnable that overrides neither run method does nothing.
     */
    default void run(JdbcOperations jdbcOperations) { }
    
    /**
     * Returned string should contain details which make the runnable identifiable.
     */
    @Override
    String toString();
}
