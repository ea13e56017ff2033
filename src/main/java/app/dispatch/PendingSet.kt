package app.dispatch

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

// Maintains a set of pending suspended elements.
class PendingSet : g1.p_2 {
    val items = ArrayList<CancellableContinuation<Unit>>()
    var closed = false

    /**
     * Suspends in a cancellable way until the registered continuation is resumed.
     * Returns at once when the set is closed.
     */
    suspend fun addAndAwait() {
        // A closed set returns without suspending or registering anything.
        if (closed) {
            return
        }

        var current: CancellableContinuation<Unit>? = null
        try {
            suspendCancellableCoroutine<Unit> {
                current = it
                items.add(it)
            }
        } finally {
            // Runs on normal resume and on cancellation, so no finished waiter stays in items.
            items.remove(current)
        }
    }
}
