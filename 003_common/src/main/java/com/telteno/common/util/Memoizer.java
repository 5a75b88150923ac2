/*
 * Caches one supplier result in a single-entry ConcurrentHashMap under a private key. get computes
 * it only while the entry is absent, invalidate drops it, and revalidate recomputes
 * unconditionally. A null result stores nothing, so the next get calls the supplier again.
 */
package com.telteno.common.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

/**
 * Simple memoization utility for one-entry ConcurrentMap that can be invalidated.
 */
public final class Memoizer<V> implements Supplier<V> {

    private static final Object KEY = new Object();
    private final ConcurrentMap<Object, V> cache = new ConcurrentHashMap<>();
    private final Supplier<V> supplier;

    public Memoizer(Supplier<V> supplier) {
        this.supplier = supplier;
    }


    @Override
    public V get() {
        return cache.computeIfAbsent(KEY, k -> supplier.get());
    }

    public void invalidate() {
        cache.remove(KEY);
    }

    public V revalidate() {
        return cache.compute(KEY, (key, v) -> supplier.get());
    }

}
