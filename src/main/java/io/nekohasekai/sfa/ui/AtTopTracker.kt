package io.nekohasekai.sfa.ui

import u0.b_2
import u0.f1_2
import z.s_2

object AtTopTracker {
    // True while the first visible item is index 0 and the list is scrolling.
    fun isAtTop(listState: s_2): Boolean = (listState.e.c as f1_2).g() == 0 && listState.i.c()

    // Load older history each time isAtTop reports true.
    suspend fun track(listState: s_2, viewModel: ChatViewModel) {
        // The collector calls loadOlder only for true values.
        b_2.u { isAtTop(listState) }
            .a(LoadOlderCollector(viewModel))
    }
}
