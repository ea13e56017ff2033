package io.nekohasekai.sfa.ui

import u0.b_2
import u0.f1_2
import u0.z0_2
import z.s_2

object ScrollPositionTracker {
    // Current vertical scroll position reported by the list state.
    fun scrollPosition(listState: s_2): Pair<Int, Int> = Pair(
        (listState.e.c as f1_2).g(),
        (listState.e.d as f1_2).g(),
    )

    // Recompute the at-bottom flag whenever the scroll position changes.
    suspend fun track(listState: s_2, atBottom: z0_2<Boolean>) {
        // AtBottomCollector ignores this pair and reads listState itself.
        b_2.u { scrollPosition(listState) }
            .a(AtBottomCollector(listState, atBottom))
    }
}
