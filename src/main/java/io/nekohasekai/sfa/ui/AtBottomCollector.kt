/*
 * For each emitted scroll pair, whose value is unused, sets atBottom to !listState.d() while
 * listState.i.c() holds.
 */
package io.nekohasekai.sfa.ui

import s8.h
import u0.z0_2
import z.s_2

internal class AtBottomCollector(
    private val listState: s_2,
    private val atBottom: z0_2<Boolean>,
) : h<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        if (listState.i.c()) {
            atBottom.value = !listState.d()
        }
    }
}
