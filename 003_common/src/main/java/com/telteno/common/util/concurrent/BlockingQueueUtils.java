package com.telteno.common.util.concurrent;

import com.telteno.common.util.time.TimeSource;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BlockingQueueUtils {

    /**
     * {@link BlockingQueue#drainTo(java.util.Collection, int)} returns rightaway
     * if the queue is empty or if max elements are waiting. Instead, this method
     * waits up to the given timeout for the requested max elements.
     * <p>
     * The usage is, if you want to collect max elements from a {@link BlockingQueue},
     * but you know, that it takes some time to fill the queue to the max.
     * <p>
     * <b>Attention: The current implementation waits for only one element
     * per turn.</b>
     *
     * @param queue        the blocking queue to drain into the <code>destination</code>.
     * @param destination  the destination collection.
     * @param maxElements  the maximum number of elements to drain.
     * @param timeout      a positive numeric timeout to wait for newly become available elements.
     *                     Zero (0) is possible to avoid waiting, but then it's no difference to
     *                     {@link BlockingQueue#drainTo(java.util.Collection, int)}, if not calculating
     *                     with possible time usage.
     * @param unit         the time unit for the timeout
     * @param timeSource   a time source to configure the waiting behaviour with
     * @param <E>          the type of the element in the queue.
     * @return the number of drained elements.
     * @throws InterruptedException
     *                 if the thread was interrupted while waiting for new elements.
     * @throws NullPointerException
     *                 if any of the parameters are null.
     * @throws IllegalArgumentException
     *                 if the <code>queue</code> is the same as <code>destination</code>
     * @see #drainToWaitingForOne(BlockingQueue, Collection, int)
     */
    public static <E> int drainToWaitingToFill(BlockingQueue<E> queue, Collection<? super E> destination,
            int maxElements, long timeout, TimeUnit unit, TimeSource timeSource) throws InterruptedException {
        final long startTime = timeSource.getTime();
        final long timeoutInMillis = unit.toMillis(timeout);
        int drainedCount = 0;
        // With maxElements of zero or less, the loop never runs and 0 is returned.
        while (drainedCount < maxElements) {
            final int elementsToDrain = maxElements - drainedCount;
            drainedCount += queue.drainTo(destination, elementsToDrain);
            if (drainedCount >= maxElements) {
                // Once the target is reached, continue lets the loop condition end the loop.
                continue;
            }
            // The timeout is measured from the start of the whole call, not from each wait, so the
            // total wait never goes beyond timeout.
            if (!isNewElementAvailableAfterWaiting(queue, destination, startTime, timeoutInMillis, timeSource)) {
                break;
            }
            //waiting loop succeeded, in the mean time a new element was added. We use this
            //element and then run the loop again like the <code>drainTo</code> opening call.
            drainedCount++;
        }
        return drainedCount;
    }

    private static <E> boolean isNewElementAvailableAfterWaiting(final BlockingQueue<E> queue,
            final Collection<? super E> destination, final long startTime, final long timeoutInMillis,
            TimeSource timeSource) throws InterruptedException {
        // Time left in the overall budget; when it is already used up, no poll is made and false
        // is returned.
        long timeToWait = timeoutInMillis - (timeSource.getTime() - startTime);
        while (timeToWait > 0L) {
            final E newElement = queue.poll(timeToWait, TimeUnit.MILLISECONDS);
            if (newElement != null) {
                destination.add(newElement);
                return true;
            }
            // The poll returned null, so the time left is worked out again from the time source,
            // which can differ from the queue's own clock.
            timeToWait = timeoutInMillis - (timeSource.getTime() - startTime);
        }
        return false;
    }

    /**
     * {@link BlockingQueue#drainTo(java.util.Collection, int)} returns rightaway
     * if the queue is empty. Instead, this method waits until at least one element
     * is available.
     * <p>
     * If the queue is not empty and max elements are waiting, this method
     * returns rightaway too, filling the destination to max.
     *
     * @param queue        the blocking queue to drain into the <code>destination</code>.
     * @param destination  the destination collection.
     * @param maxElements  the maximum number of elements to drain.
     * @param <E>          the type of the element in the queue.
     * @return the number of drained elements.
     * @throws InterruptedException
     *                 if the thread was interrupted while waiting for new elements.
     * @throws NullPointerException
     *                 if any of the parameters is <code>null</code>
     * @see #drainToWaitingToFill(BlockingQueue, Collection, int, long, TimeUnit, TimeSource)
     */
    public static <E> int drainToWaitingForOne(BlockingQueue<E> queue, Collection<? super E> destination,
            int maxElements) throws InterruptedException {
        // When elements are already waiting, no blocking happens and up to maxElements are moved.
        final int drainedCount = queue.drainTo(destination, maxElements);
        if (drainedCount > 0) {
            return drainedCount;
        }
        // Blocks with no timeout until an element arrives, and then takes only that one.
        destination.add(queue.take());
        return 1;
    }
}
