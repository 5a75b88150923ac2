package com.telteno.common.awt;

/**
 * Interface for showing progress info.
 */
public interface ProgressMonitor
{
    /**
     * Starts progress with maximum value
     * @param maximum maximal value
     */
    Object startProgress(long maximum);

    /**
     * Starts progress with maximum value
     * @param title progress title
     * @param maximum maximal value
     */
    Object startProgress(String title, long maximum);

    /**
     * @see ProgressMonitor#startProgress(String,long)
     * @param priority progress priority, see ProgressValues#LOW_PRIORITY, etc
     */
    Object startProgress(String title, long maximum, int priority);

    /**
     * @see ProgressMonitor#startProgress(String,long,int)
     * @param enabled show progress bar
     */
    Object startProgress(String title, long maximum, int priority, boolean enabled);

    /**
     * Starts progress
     * @param title title
     * @param maximum maximal value
     * @param priority see ProgressMonitor#startProgress(String,long,int)
     * @param value initial value for progress
     */
    Object startProgress(String title, long maximum, int priority, long value);

    /**
     * Starts progress
     * @param title title
     * @param maximum maximal value
     * @param priority see ProgressValues#LOW_PRIORITY, etc
     * @param initialValue initial value for progress
     * @param locked whether parent window is locked
     */
    Object startProgress(String title, long maximum, int priority, long initialValue, boolean locked);

    /**
     * Starts progress
     * @param title title
     * @param maximum maximal value
     * @param priority see ProgressValues#LOW_PRIORITY, etc
     * @param initialValue initial value for progress
     * @param locked whether parent window is locked
     * @param cancelable whether user is allowed to cancel task
     */
    Object startProgress(String title, long maximum, int priority, long initialValue, boolean locked, boolean cancelable);

    /**
     * Starts "infinite" (moving left and right) progress bar
     * @param title progress bar caption
     */
    Object startInfiniteProgress(String title);

    /**
     * starts "infinite" (moving left and right) progress bar
     * @param title progress bar caption
     * @param priority see ProgressValues#LOW_PRIORITY, etc
     */
    Object startInfiniteProgress(String title, int priority);

    /**
     * Starts "infinite" (moving left and right) progress bar
     * @param title progress bar caption
     * @param priority see ProgressValues#LOW_PRIORITY, etc
     * @param visibleAfter how long to wait before showing it
     */
    Object startInfiniteProgress(String title, int priority, long visibleAfter);

    /**
     * Gets maximum of progress bar
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     * @return maximal value for progress
     */
    long getProgressMaximum(Object progressHandle);

    /**
     * Sets maximum of progress bar
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     * @param maximum new maximal value for progress
     */
    void setProgressMaximum(Object progressHandle, long maximum);

    /**
     * Finishes progress, must be called if ProgressMonitor#startProgress was called
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     */
    void finishProgress(Object progressHandle);
    
    /**
     * Cancels the progress (still availble to the progress user, it must still call finish)
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     */
    void cancelProgress(Object progressHandle);        

    /**
     * Gets the value of the progress monitor
     */
    long getProgress(Object progressHandle);        
    
    /**
     * Sets progress bar message and value
     * @param message message
     * @param value progress value
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     */
    void setProgress(Object progressHandle, String message, long value);

    /**
     * Sets progress bar value
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     * @param value progress value
     */
    void setProgress(Object progressHandle, long value);

    /**
     * Sets progress bar message
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     * @param message message
     */
    void setProgressMessage(Object progressHandle, String message);

    /**
     * Increses progress value with one 
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     */
    void incProgress(Object progressHandle);
    
    /**
     * Increses progress value by given number.
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     * @param step amount to add
     */
    void incProgress(Object progressHandle, long step);

    /**
     * Changes visibility of the progress
     * @param status visible if true, otherwise hidden
     * @param progressHandle handle returned by ProgressMonitor#startProgress
     */
    void setProgressVisible(Object progressHandle, boolean status);

    /**
     * Returns whether the progress is active
     */
    boolean isInProgress(Object progressHandle);

    /**
     * Shows status message. 
     * @param status message to show
     */
    void showStatus(String status);
}
