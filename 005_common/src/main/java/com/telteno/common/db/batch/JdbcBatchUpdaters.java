/*
 * Factory methods that build batch updaters by wrapping a SimpleJdbcBatchUpdater in further
 * layers. The transactional splitting variants nest Simple inside Transactional inside Splitting,
 * so the splitter decides when to flush and each flush of the inner updater runs in its own
 * transaction. Overloads supply a pass-through affected-rows handler and a no-op observer by
 * default.
 */
package com.telteno.common.db.batch;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.transaction.support.TransactionOperations;

public abstract class JdbcBatchUpdaters {
	
	public static JdbcBatchUpdater createSplittingUpdater(JdbcOperations jdbcOperations, String sql) {
		// Defaults to chunks of 1000 argument rows.
		return createSplittingUpdater(jdbcOperations, sql, 1000);
	}
	
	public static JdbcBatchUpdater createSplittingUpdater(JdbcOperations jdbcOperations, String sql, int maximumBatchSize) {
		// The same size also presizes the inner updater's argument list, since it never holds more
		// than one chunk.
		return new SplittingJdbcBatchUpdater(new SimpleJdbcBatchUpdater(jdbcOperations, sql, maximumBatchSize), maximumBatchSize);
	}
	
	public static JdbcBatchUpdater createSplittingTransactionalUpdater(JdbcOperations jdbcOperations, 
																	   TransactionOperations transactionOperations,
																	   String sql,
																	   int maximumBatchSize) {
		return createSplittingTransactionalUpdater(jdbcOperations, transactionOperations, sql, maximumBatchSize, new SimpleAffectedRowsHandler());
	}
	
	public static JdbcBatchUpdater createSplittingTransactionalUpdater(JdbcOperations jdbcOperations, 
																	   TransactionOperations transactionOperations,
																	   String sql,
																	   int maximumBatchSize,
								 										AffectedRowsHandler affectedRowsHandler) {
		return createSplittingTransactionalUpdater(jdbcOperations, transactionOperations, sql, maximumBatchSize, affectedRowsHandler, NullUpdateObserver.nullUpdateObserver());
	}
	
	public static JdbcBatchUpdater createSplittingTransactionalUpdater(JdbcOperations jdbcOperations, 
																	   TransactionOperations transactionOperations,
																	   String sql,
																	   int maximumBatchSize,
																	   AffectedRowsHandler affectedRowsHandler,
																	   UpdateObserver updateObserver) {
		JdbcBatchUpdater jdbcBatchUpdater = new SimpleJdbcBatchUpdater(jdbcOperations, sql, maximumBatchSize, affectedRowsHandler);		
		return createSplittingTransactionalUpdater(jdbcBatchUpdater, transactionOperations, maximumBatchSize, updateObserver);
	}


	public static JdbcBatchUpdater createSplittingTransactionalUpdater(JdbcBatchUpdater updater,
	                                                                   TransactionOperations transactionOperations,
	                                                                   int maximumBatchSize,
	                                                                   UpdateObserver updateObserver) {
		// Example with maximumBatchSize 1000 and 2500 added rows: the splitter flushes at rows
		// 1000 and 2000, and the final batchUpdate call flushes the last 500, giving three
		// separate transactions.
		TransactionalJdbcBatchUpdater transactionalJdbcBatchUpdater = new TransactionalJdbcBatchUpdater(updater, transactionOperations);

		return new SplittingJdbcBatchUpdater(transactionalJdbcBatchUpdater, maximumBatchSize, updateObserver);
	}

	/**
	 * With no splitting layer, every row added before batchUpdate goes into one batch and one
	 * transaction; maximumBatchSize here only presizes the argument list.
	 */
	public static JdbcBatchUpdater createTransactionalUpdater(JdbcOperations jdbcOperations,
															  TransactionOperations transactionOperations,
															  String sql,
															  int maximumBatchSize) {

		JdbcBatchUpdater updater =  new SimpleJdbcBatchUpdater(jdbcOperations, sql, maximumBatchSize, new SimpleAffectedRowsHandler());
		return new TransactionalJdbcBatchUpdater(updater, transactionOperations);
	}
}
