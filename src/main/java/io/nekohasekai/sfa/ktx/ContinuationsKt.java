package io.nekohasekai.sfa.ktx;

import q7.h;

import u7.c_2;

public final class ContinuationsKt {
    /**
     * An IllegalStateException thrown while resuming is swallowed; any other exception still
     * reaches the caller.
     */
    public static final <T> void tryResumeWithException(c_2 continuation, Throwable e) {
        try {
            continuation.resumeWith(new h(e));
        } catch (IllegalStateException ignored) {
            // Failures to resume the continuation are ignored.
        }
    }
}
