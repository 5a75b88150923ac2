/*
 * Groups the runnables of one schema upgrade step with its version number and runs them in array
 * order. It then hands the version to a VersionProcessor, which either sets the schema version or
 * registers a patch. If any runnable throws, the processor is not called, so the version is
 * recorded only after the whole body has succeeded.
 */
package com.telteno.common.db.versioning;

import com.telteno.common.db.init.JdbcRunnable;
import com.telteno.common.db.init.versioning.UpgradeObserver;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;

import java.util.Objects;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.transaction.support.TransactionOperations;

/**
 * DB version upgrade step: runs its body, then passes its version to the {@link VersionProcessor}.
 */
public final class UpgradeStep implements JdbcRunnable {

    private final int version;

    private final JdbcRunnable[] body;

    private final transient VersionProcessor versionProcessor;

    public UpgradeStep(int version, VersionProcessor versionProcessor, JdbcRunnable... body) {
        Objects.requireNonNull(body);
        AssertUtils.checkContainsNoNulls(body);

        this.version = version;
        this.versionProcessor = Objects.requireNonNull(versionProcessor);
        // The array is copied here and in getBody, so changes to an outside array cannot alter the
        // steps; the runnables themselves are shared.
        this.body = body.clone();
    }

    /**
     * Runs single upgrade step.
     * @param jdbcOperations - JDBC operations to be used
     */
    @Override
    public void run(JdbcOperations jdbcOperations) {
        for (JdbcRunnable runnable : body) {
            runnable.run(jdbcOperations);
        }
        versionProcessor.process(version);
    }

    @Override
    public void run(JdbcOperations jdbcOperations, TransactionOperations transactionOperations, UpgradeObserver upgradeObserver) {
        // The three-argument overload passes the transaction operations and observer on to each
        // runnable unchanged.
        for (JdbcRunnable runnable : body) {
            runnable.run(jdbcOperations, transactionOperations, upgradeObserver);
        }
        versionProcessor.process(version);
    }

    public int getVersion() {
        return version;
    }

    public JdbcRunnable[] getBody() {
        return body.clone();
    }

    @Override
    public String toString() {
        return ObjectUtils.reflectionToString(this);
    }

}
