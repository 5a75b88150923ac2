package com.telteno.dapi;

/**
 * <p>
 * Observer for progress and background operation of long running export operations.
 * 
 * <p>
 * All callback operations can be executed on any thread.
 */
public interface ExportObserver
{
  /**
   * <p>
   * Export operation is started
   */
  void exportOperationStarted();

  /**
   * <p>
   * Max progress information for export operation is available after the call
   * 
   * @param max
   *          the maximum progress value
   */
  void exportOperationMaxProgressAvailable(long max);

  /**
   * Progress information. Can be called multiple times. Progress information is not cumulated
   * 
   * @param current
   *          Current progress value
   */
  void exportOperationProgressed(long current);

  /**
   * <p>
   * User has canceled export operation after it has been started with
   * {@link ExportObserver#exportOperationStarted()}.
   */
  void exportOperationCanceled();

  /**
   * <p>
   * Export operation is finished. The call can be made from any thread.
   */
  void exportOperationFinished();
}
