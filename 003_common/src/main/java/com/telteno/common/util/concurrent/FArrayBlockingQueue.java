/*
 * Array-backed blocking queue that adds two waiting drain operations by passing itself to
 * BlockingQueueUtils, while capacity, fairness and initial contents are handled by
 * ArrayBlockingQueue.
 */
package com.telteno.common.util.concurrent;

import com.telteno.common.util.time.TimeSource;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FArrayBlockingQueue<E> extends ArrayBlockingQueue<E> implements FBlockingQueue<E> {

    private static final long serialVersionUID = 4712268724519038093L;

    public FArrayBlockingQueue(int capacity) {
        super(capacity);
    }

    public FArrayBlockingQueue(int capacity, boolean fair) {
        super(capacity, fair);
    }

    public FArrayBlockingQueue(int capacity, boolean fair, Collection<? extends E> c) {
        super(capacity, fair, c);
    }

    /**
     * Waits up to the timeout, measured with the given time source, for up to maxElements and
     * returns how many were drained.
     */
    @Override
    public int drainToWaitingToFill(Collection<? super E> destination, int maxElements, long timeout, TimeUnit unit,
            TimeSource timeSource) throws InterruptedException {
        return BlockingQueueUtils.drainToWaitingToFill(this, destination, maxElements, timeout, unit, timeSource);
    }

    /**
     * Blocks only while the queue is empty, and returns at least 1.
     */
    @Override
    public int drainToWaitingForOne(Collection<? super E> destination, int maxElements) throws InterruptedException {
        return BlockingQueueUtils.drainToWaitingForOne(this, destination, maxElements);
    }
}
