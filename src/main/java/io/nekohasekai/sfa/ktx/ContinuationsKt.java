/*
 * Resumes a coroutine continuation with a failure wrapping the given throwable, and drops any
 * IllegalStateException that resumeWith throws.
 */
package io.nekohasekai.sfa.ktx;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class ContinuationsKt {
    public static final <T> void tryResumeWithException(Continuation<T> continuation, Throwable e) {
        try {
            continuation.resumeWith(ResultKt.createFailure(e));
        } catch (IllegalStateException ignored) {
            // Failures to resume the continuation are ignored.
        }
    }
}
