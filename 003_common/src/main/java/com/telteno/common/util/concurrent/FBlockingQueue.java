package com.telteno.common.util.concurrent;

import com.telteno.common.util.time.TimeSource;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A {@link BlockingQueue} with additional draining methods.
 *
 * @param <E> the type of the element in the queue.
 */
public interface FBlockingQueue<E> extends BlockingQueue<E> {

    /**
     * Drains up to maxElements, waiting up to the timeout for more; returns how many were moved.
     */
    int drainToWaitingToFill(Collection<? super E> destination, int maxElements, long timeout, TimeUnit unit,
            TimeSource timeSource) throws InterruptedException;

    /**
     * Drains up to maxElements, blocking until at least one element is available.
     */
    int drainToWaitingForOne(Collection<? super E> destination, int maxElements) throws InterruptedException;
}
