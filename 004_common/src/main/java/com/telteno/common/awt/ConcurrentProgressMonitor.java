/*
 * Tracks several concurrent progress tasks, each known by an opaque handle, and shows only the
 * first visible one in priority order in a shared label and progress bar. Every state change
 * happens under this monitor's lock, and ProgressQueue keeps the tasks ordered and indexed by
 * handle. Screen changes are posted to the event dispatch thread through
 * EventQueueUtilities.invokeInEDT, and update checks there that the task still exists. Callers
 * start a task to get its handle, set or increment its value, then finish or cancel it; updates
 * for an unknown handle do nothing and getters return -1. When no visible task remains, the bar
 * container is hidden and the label shows the last showStatus text.
 */
package com.telteno.common.awt;

import com.telteno.common.text.MessageFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ConcurrentProgressMonitor implements ProgressMonitor
{
	/**
	 * Shown or hidden as a whole when display starts or stops; the other container is then
	 * validated and repainted.
	 */
	private final JComponent progressBarContainer;
	private final JComponent progressBarAndLabelContainer;
	private final JProgressBar progressbar;
	private final JLabel label;

	/**
	 * Label text while no visible task exists; a single space, matching what showText puts in
	 * place of empty text.
	 */
	private String nonProgressMessage = " ";

	// lock = this
	private Map<Object, InfiniteProgressUpdater> infiniteProgressUpdaters = new HashMap<Object, InfiniteProgressUpdater>();

	/**
	 * lock = this
	 */
	private final ProgressQueue progressQueue = new ProgressQueue();

	public ConcurrentProgressMonitor(
		JComponent progressBarContainer,
		JComponent progressBarAndLabelContainer,
		JProgressBar progressbar,
		JLabel label)
	{
		this.progressBarContainer = progressBarContainer;
		this.progressBarAndLabelContainer = progressBarAndLabelContainer;
		this.progressbar = progressbar;
		this.label = label;
	}

	public final Object startProgress(long maximum)
	{
		return startProgress("", maximum);
	}

	public final Object startProgress(String message, long maximum)
	{
		return startProgress(message, maximum, ProgressValues.NORMAL_PRIORITY);
	}

	public final Object startProgress(String message, long maximum, int priority)
	{
		return startProgress(message, maximum, priority, true);
	}

	public final Object startProgress(String message, long maximum, int priority, boolean visible)
	{
		return startProgress(message, maximum, priority, 0L, visible);
	}

	public final Object startProgress(String message, long maximum, int priority, long chunkCount)
	{
		return startProgress(message, maximum, priority, chunkCount, true);
	}

	public final Object startProgress(
		String message,
		long maximum,
		int priority,
		long chunkCount,
		boolean visible)
	{
		return startProgress(message, maximum, priority, chunkCount, visible, false);
	}

	/**
	 * All startProgress overloads end here; their defaults are an empty message, normal priority,
	 * visible, chunkCount 0 (the bar's preferred width) and no parametrised message. The returned
	 * object is the handle for all later calls.
	 */
	public final Object startProgress(
		String message,
		long maximum,
		int priority,
		long chunkCount,
		boolean visible,
		boolean parametrizeWithProgress)
	{
		synchronized (this) {
			return startProgressImpl(message, maximum, priority, chunkCount, visible, parametrizeWithProgress);
		}
	}

	public final Object startInfiniteProgress(String message)
	{
		return startInfiniteProgress(message, ProgressValues.NORMAL_PRIORITY);
	}

	public final Object startInfiniteProgress(String message, int priority)
	{
		return startInfiniteProgress(message, priority, 400L);
	}

	/**
	 * Uses a fixed maximum of 10000 and starts a thread that advances the value every updatePeriod
	 * milliseconds (400 by default); cancelProgressImpl stops that thread.
	 */
	public final Object startInfiniteProgress(String message, int priority, long updatePeriod)
	{
		synchronized (this) {
			final Object progressID = startProgressImpl(message, 10000L, priority, 0L, true, false);
			final InfiniteProgressUpdater infiniteProgressUpdater = new InfiniteProgressUpdater(progressID, updatePeriod);
			infiniteProgressUpdaters.put(progressID, infiniteProgressUpdater);
			infiniteProgressUpdater.start();
			return progressID;
		}
	}

	/**
	 * lock = this
	 * 
	 * @param message not null
	 */
	private Object startProgressImpl(
		String message,
		long maximum,
		int priority,
		long chunkCount,
		boolean visible,
		boolean parametrizeWithProgress)
	{
		final ProgressStatus newStatus;
		final Object progressID = new Object();
		// Taken before the add so it is known whether the bar must be shown from scratch or only
		// refreshed.
		boolean thereWasNoCurrentStatus = progressQueue.currentStatus() == null;

		// A chunkCount of 0 means one repaint step per pixel of the bar's preferred width.
		if(chunkCount == 0) {
			chunkCount = progressbar.getPreferredSize().width;
		}

		newStatus = new ProgressStatus(progressID, message, maximum, priority, chunkCount, visible, parametrizeWithProgress);
		progressQueue.add(newStatus);
		ProgressStatus currentStatus = progressQueue.currentStatus();
		// The screen changes only if the new task became current; a task queued behind a
		// higher-priority or earlier equal-priority visible task stays unseen until it moves to
		// the front.
		if(currentStatus == newStatus) {
			// Nothing was shown before, so the text, the bar values and the bar container all have
			// to be set up.
			if(thereWasNoCurrentStatus) {
				EventQueueUtilities.invokeInEDT(
					new Runnable() {
						public void run()
						{
							showProgressStatusText(newStatus);
							setValues(newStatus);
							showProgressBar(true);
						}
					}); 
			} else {
				update(currentStatus);
			}
		}

		return progressID;
	}

	public final long getProgressMaximum(Object progressID)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status == null) {
				return -1L;
			}
			return status.maximum;
		}
	}

	public final void setProgressMaximum(Object progressID, long maximum)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status == null) {
				return;
			}

			// Lowering the maximum pulls the value down with it; raising it leaves the value as it
			// was.
			status.maximum = maximum;
			if(status.value > status.maximum) {
				status.value = status.maximum;
			}

			update(status);
		}
	}

	/**
	 * @param progressID might be null
	 */
	public final void finishProgress(Object progressID)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status == null) {
				return;
			}

			// The value is set to the maximum and a refresh is posted before the task is removed.
			status.value = status.maximum;
			update(status);

			cancelProgressImpl(progressID);
		}
	}

	/**
	 * @param progressID not null
	 */
	public final void cancelProgress(Object progressID)
	{
		synchronized (this) {
			cancelProgressImpl(progressID);
		}
	}

	/**
	 * lock = this
	 */
	private void cancelProgressImpl(Object progressID)
	{
		// Stops any infinite-progress thread, removes the task, then shows the next visible task
		// or, if none is left, restores nonProgressMessage and hides the bar.
		final ProgressStatus status = progressQueue.statusOf(progressID);
		if(status == null) {
			return;
		}

		final InfiniteProgressUpdater infiniteProgressUpdater = infiniteProgressUpdaters.remove(progressID);
		if(infiniteProgressUpdater != null) {
			// The interrupt wakes the thread from sleep, and its run method then returns.
			infiniteProgressUpdater.interrupt();
		}

		progressQueue.remove(status);

		ProgressStatus currentStatus = progressQueue.currentStatus();
		if(currentStatus == null) {
			EventQueueUtilities.invokeInEDT(new Runnable() {
				public void run()
				{
					showText(nonProgressMessage);
					showProgressBar(false);
				}
			}); 
		} else {
			update(currentStatus);
		}
	}

	/**
	 * @param progressID not null
	 * @param message not null
	 */
	public final void setProgress(Object progressID, String message, long value)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status == null) {
				return;
			}

			status.message = message;
			// The stored value is capped at the maximum, but the chunk test below uses the raw
			// value.
			status.value = (value > status.maximum) ? status.maximum : value;

			//
			// Update only when the value has moved by at least one chunk.
			//
			if(status.maximum <= 0 || Math.abs(value - status.lastUpdatedValue) >= status.maximum / status.chunkCount) {
				update(status);
			}
		}
	}

	/**
	 * @param progressID not null
	 */
	public final void setProgress(Object progressID, long value)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status == null) {
				return;
			}

			status.value = (value > status.maximum) ? status.maximum : value;

			//
			// Update only when the value has moved by at least one chunk.
			//
			if(status.maximum <= 0 || Math.abs(value - status.lastUpdatedValue) >= status.maximum / status.chunkCount) {
				update(status);
			}
		}
	}

	/**
	 * @param message not null
	 */
	public final void setProgressMessage(Object progressID, String message)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status != null) {
				// A message change always posts a refresh, with no chunk throttling.
				status.message = message;
				update(status);
			}
		}
	}

	public final void incProgress(Object progressID)
	{
		incProgress(progressID, 1);
	}

	public final void incProgress(Object progressID, long delta)
	{
		// For an unknown handle the -1 from getProgress is passed on, and setProgress then ignores
		// it.
		setProgress(progressID, getProgress(progressID) + delta);
	}

	/**
	 * @param progressID not null
	 */
	public final void setProgressVisible(Object progressID, boolean visible)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status == null) {
				return;
			}

			// A change in visibility can change which task is current. The bar is shown if nothing
			// was visible before, hidden if nothing is visible after, and otherwise redrawn for
			// the new current task.
			final ProgressStatus currentStatusBefore = progressQueue.currentStatus();
			if(status.visible != visible) {
				status.visible = visible;

				ProgressStatus currentStatusAfter = progressQueue.currentStatus();
				if(currentStatusBefore != currentStatusAfter) {
					if(currentStatusBefore == null) {
						EventQueueUtilities.invokeInEDT(new Runnable() {
							public void run()
							{
								showProgressStatusText(status);
								setValues(status);
								showProgressBar(true);
							}
						});
					} else if(currentStatusAfter == null) {
						EventQueueUtilities.invokeInEDT(new Runnable() {
							public void run()
							{
								showText(nonProgressMessage);
								showProgressBar(false);
							}
						});
					} else {
						update(currentStatusAfter);
					}
				}
			}
		}
	}

	/**
	 * @param progressID not null
	 */
	public final long getProgress(Object progressID)
	{
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if(status == null) {
				return -1L;
			}
			return status.value;
		}
	}

	/**
	 * @param progressID not null
	 */
	public final boolean isInProgress(Object progressID)
	{
		synchronized (this) {
			return progressQueue.statusOf(progressID) != null;
		}
	}

	/**
	 * @param status not null
	 */
	public final void showStatus(String status)
	{
		synchronized (this) {
			nonProgressMessage = status;

			// The text is always remembered but shown at once only when no visible task is using
			// the label.
			if(progressQueue.currentStatus() == null) {
				EventQueueUtilities.invokeInEDT(new Runnable() {
					public void run()
					{
						showText(nonProgressMessage);
						repaintImmediately(label);
					}
				}); 
			}
		}
	}

	/**
	 * @param status not null
	 */
	private void update(final ProgressStatus status)
	{
		EventQueueUtilities.invokeInEDT(new Runnable() {
			public void run()
			{
				if(progressQueue.statusOf(status.id) == null) {
					//
					// Someone has already cleared the progress away.
					//
					return;
				}

				// Both checks run before showProgressStatusText and setValues change the widgets,
				// so only parts that really changed are painted at once. A parametrised message is
				// always repainted because its text depends on the value.
				final boolean updateProgressBar =
					(progressbar.getValue() != status.value) || (progressbar.getMaximum() != status.maximum);
				final boolean updateLabel =
					status.parametrizeWithProgress || !status.message.equals(label.getText());

				showProgressStatusText(status);
				setValues(status);

				if(updateLabel) {
					repaintImmediately(label);
				}

				if(updateProgressBar) {
					repaintImmediately(progressbar);
				}

				// Records the value last shown, which the chunk test in setProgress measures
				// against.
				status.lastUpdatedValue = status.value;
			}
		}); 
	}

	private void showProgressStatusText(final ProgressStatus status)
	{
		String message = status.message;
		// The message is formatted with the current value as argument 0 and the maximum as
		// argument 1.
		if(status.parametrizeWithProgress && message != null) {
			message =
				MessageFormatUtils.formatPreservingQuotes(
					message, new Object []{new Long(status.value), new Long(status.maximum)});
		}

		showText(message);
	}

	private void showText(String text)
	{
		if (text == null || text.length() == 0) {
			text = " "; // It is a HACK, nothing else...
		}

		label.setText(text);
	}

	private void setValues(final ProgressStatus status)
	{
		int max, value;
		// JProgressBar works in int, so a maximum above Integer.MAX_VALUE is scaled onto 0..2048;
		// for example, 3,000,000,000 of 6,000,000,000 becomes 1024 of 2048.
		if(status.maximum > Integer.MAX_VALUE) {
			max = 2048;
			value = (int) (status.value * max / status.maximum);
		} else {
			max = (int)status.maximum;
			value = (int)status.value;
		}

		progressbar.setMaximum(max);
		progressbar.setValue(value);
	}

	private void showProgressBar(boolean visible)
	{
		progressBarContainer.setVisible(visible);

		// Validation updates the layout for the container's new visibility before painting.
		progressBarAndLabelContainer.validate();
		repaintImmediately(progressBarAndLabelContainer);
	}

	/**
	 * Paints synchronously instead of waiting for a queued repaint; components with zero width or
	 * height are skipped.
	 */
	private void repaintImmediately(JComponent toBeUpdated)
	{
		if (toBeUpdated == null) {
			return;
		}

		final int toBeUpdatedWidth = toBeUpdated.getWidth();
		final int toBeUpdatedHeight = toBeUpdated.getHeight();

		if (toBeUpdatedWidth == 0 || toBeUpdatedHeight == 0) {
			return;
		}

		toBeUpdated.paintImmediately(0, 0, toBeUpdatedWidth, toBeUpdatedHeight);
	}

	//=======================================================================

	/**
	 * Periodically advances an infinite progress. The increment is halved
	 * after each step, so the progress keeps growing but more and more slowly.
	 */
	private final class InfiniteProgressUpdater extends Thread
	{
		private Object progressID;
		private long delay;
		/**
		 * Progress starts at 3000 and the increment halves each tick: 3000, 6000, 7500, 8250 and
		 * so on. Once the increment shifts down to 0 the value stays at 8993, below the 10000
		 * maximum.
		 */
		private static final long QUANT = 3000L;
		private long inc = QUANT;
		private long progress = QUANT;

		/**
		 * @param progressID not null
		 */
		InfiniteProgressUpdater(Object progressID, long delay)
		{
			super("Infinite progress updater thread");
			this.progressID = progressID;
			this.delay = delay;
			// Runs one priority step above the thread that creates it.
			setPriority(Thread.currentThread().getPriority() + 1);
		}

		/**
		 * Thread body.
		 */
		public void run()
		{
			// An interrupt during sleep ends the thread through the catch; one that arrives while
			// setProgress is running is caught by this loop test.
			while (!isInterrupted()) {
				try {
					sleep(delay);
				} catch (InterruptedException e) {
					return;
				}

				// Goes through the outer setProgress, so the same lock and chunk test apply; after
				// a cancel the handle is unknown and the call does nothing.
				setProgress(progressID, progress);

				progress += inc;

				inc >>>= 1;
			}
		}

	}

	//=======================================================================

	/**
	 * Class to store status.
	 */
	private static final class ProgressStatus
	{
		Object id;
		String message;
		long value;
		/**
		 * Value last painted; update writes it on the event dispatch thread.
		 */
		long lastUpdatedValue;
		long maximum;
		int priority;
		/**
		 * Number of repaint steps the value range is split into; see setProgress.
		 */
		long chunkCount;
		/**
		 * Invisible tasks stay queued and can be found by handle, but currentStatus skips them.
		 */
		boolean visible;
		boolean parametrizeWithProgress;

		/**
		 * @param message not null
		 */
		ProgressStatus(
			Object id,
			String message,
			long maximum,
			int priority,
			long chunkCount,
			boolean visible,
			boolean parametrizeWithProgress)
		{
			this.id = id;
			this.message = message;
			this.maximum = maximum;
			this.lastUpdatedValue = 0;
			this.value = 0;
			this.priority = priority;
			this.chunkCount = chunkCount; 
			this.visible = visible;
			this.parametrizeWithProgress = parametrizeWithProgress;
		}
	}

	//=======================================================================

	/**
	 * @invariant elements and table contain same objects
 	 */
	private static final class ProgressQueue
	{
		/**
		 * elements fixes the display order and table finds a task by handle; add and remove always
		 * change both.
		 */
		private final List<ProgressStatus> elements = new ArrayList<ProgressStatus>();
		private final Map<Object, ProgressStatus> table = new HashMap<Object, ProgressStatus>();

		/**
		 * Inserts the element after the last element whose priority is
		 * equal to or higher than its own.
		 *
		 * @param element cannot be null
		 */
		public void add(ProgressStatus element)
		{
			// Scans from the end. With priorities [5, 3, 3, 1] a new 3 is placed after the last 3,
			// at index 3, and a new 6 falls through to index 0.
			int i = elements.size();
			while(--i >= 0) {
				if(elements.get(i).priority < element.priority) {
					continue;
				} else {
					if(i < elements.size() - 1) {
						elements.add(i + 1, element);
					} else {
						elements.add(element);
					}
					break;
				}
			}

			if(i == -1) {
				// if no index found, then set first
				elements.add(0, element);
			}

			table.put(element.id, element);
		}

		/**
		 * @param element not null
		 */
		public void remove(ProgressStatus element)
		{
			elements.remove(element);
			table.remove(element.id);
		}

		public ProgressStatus statusOf(Object id)
		{
			return table.get(id);
		}

		/**
		 * Returns the first visible task in order, or null when none is visible, even if invisible
		 * tasks are still queued.
		 */
		public ProgressStatus currentStatus()
		{
			int vectorSize = elements.size();
			for(int i = 0; i < vectorSize; i++) {
				ProgressStatus progressStatus = elements.get(i);
				if(progressStatus.visible) {
					return progressStatus;
				}
			}

			return null;
		}
	}
}
