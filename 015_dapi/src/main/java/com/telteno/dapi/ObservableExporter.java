package com.telteno.dapi;

/**
 * <p>
 * Observable long running operations can implement this interface and register
 * {@link ExportObserver}.
 * 
 * Example case are ExportDialog, or similar
 * 
 * <p>
 * All {@link ExportObserver} registration methods can be called on Worker
 * threads or thread context which is running export
 */
public interface ObservableExporter
{
  /**
   * <p>
   * Register observer for long running operations, like export operations.
   * Methods of observer are called during this method call, using the thread
   * context where this Observable blocks and waits for input.
   * 
   * @param exportObserver
   *          the new observer
   */
  void addExportObserver(ExportObserver exportObserver);

  /**
   * <p>
   * Unregister observer from all long running operations, like export
   * operations.
   * 
   * @param exportObserver
   *          the observer to remove
   */
  void removeExportObserver(ExportObserver exportObserver);

}
