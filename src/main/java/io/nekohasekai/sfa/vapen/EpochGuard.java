/*
 * Keeps an atomic counter. capture reads it and bump increments it. isCurrent tells whether a
 * captured value still equals the counter, which means no bump happened in between.
 */
package io.nekohasekai.sfa.vapen;

import java.util.concurrent.atomic.AtomicInteger;

public final class EpochGuard {
    private final AtomicInteger counter = new AtomicInteger(0);

    public final void bump() {
        this.counter.incrementAndGet();
    }

    public final int capture() {
        return this.counter.get();
    }

    public final boolean isCurrent(int epoch) {
        return epoch == this.counter.get();
    }
}
