/*
 * Decorates another batch updater so that its flush runs inside a transaction opened through
 * TransactionOperations; buffering calls pass straight through without one.
 */
package com.telteno.common.db.batch;

import java.util.Objects;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionOperations;

public class TransactionalJdbcBatchUpdater implements JdbcBatchUpdater {
	
	private final JdbcBatchUpdater delegate;
	private final TransactionOperations txOperations;
	

	public TransactionalJdbcBatchUpdater(JdbcBatchUpdater delegate, TransactionOperations txOperations) {
		this.delegate = Objects.requireNonNull(delegate);
		this.txOperations = Objects.requireNonNull(txOperations);
	}


	@Override
	public void addArgs(Object... args) {
		delegate.addArgs(args);
	}

	
	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}


	@Override
	public int getArgCount() {
		return delegate.getArgCount();
	}


	@Override
	public long batchUpdate() {
		long updateCount = 0;
		
		// An empty buffer returns 0 without opening a transaction.
		if (!isEmpty()) {
			// The delegate's whole flush runs in this one callback, and an exception from it
			// propagates out of execute to the caller.
			updateCount = txOperations.execute(new TransactionCallback<Long>() {
				@Override
				public Long doInTransaction(TransactionStatus status) {
					return delegate.batchUpdate();
				}
			});
		}
		
		return updateCount;
	}


	@Override
	public void reset() {
		delegate.reset();
	}

}
