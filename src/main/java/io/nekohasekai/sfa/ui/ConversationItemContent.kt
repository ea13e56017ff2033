/*
 * Draws one row of a conversation list from its index. The row is fetched from items: a Day row
 * becomes one text label and a Line row becomes a Bubble with tap and copy callbacks. Those
 * callbacks are stored in the composer and reused until composerImpl.h reports that viewModel or
 * context changed. Each V call in a branch is matched by a p(false) call before the branch is
 * left.
 */
package io.nekohasekai.sfa.ui

import android.content.Context
import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.c_2
import io.nekohasekai.sfa.vapen.ChatLine
import io.nekohasekai.sfa.vapen.ChatRow
import p5.h
import r0.b0_2
import r0.c0_2
import r0.e4_2
import r0.f4_2
import r0.t3_2
import u0.n_2
import u0.o_2
import u0.s_2

class ConversationItemContent(
    private val items: List<ChatRow>,
    private val viewModel: ChatViewModel,
    private val context: Context,
) : (z.c_2, Int, o_2, Int) -> Unit {
    override fun invoke(
        item: z.c_2,
        index: Int,
        composer: o_2,
        changed: Int,
    ) {
        val composerImpl = composer as s_2
        // Fold the item and index change flags into the changed mask
        val sc0 = changed
        // If bits 2 and 4 of changed are both clear, one of them is set from composerImpl.f(item).
        // For example, changed 0 with f true gives 4.
        val sc1 = if (sc0 and 6 == 0) {
            sc0 or if (composerImpl.f(item)) 4 else 2
        } else {
            sc0
        }
        // The same rule applies to index in bits 16 and 32, so 4 with d(index) false becomes 20.
        val sc2 = if (sc1 and 48 == 0) {
            sc1 or if (composerImpl.d(index)) 32 else 16
        } else {
            sc1
        }
        // Continuing the example, 20 and 147 is 16, not 146, so the second argument is true.
        if (composerImpl.N(sc2 and 1, (sc2 and 147) != 146)) {
            // index must lie within items, or this throws.
            val row = items[index]
            composerImpl.V(1574825282)
            when (row) {
                is ChatRow.Day -> {
                    composerImpl.V(1574877423)
                    val dayText = dayText(row.label, composerImpl, 0)
                    val rowModifier =
                        b_2.g(c_2.a, 0f, 8, 1)
                    val baseStyle = (composerImpl.j(f4_2.a) as e4_2).n
                    t3_2.b(
                        dayText,
                        rowModifier,
                        (composerImpl.j(c0_2.a) as b0_2).s_3,
                        0L,
                        null,
                        0L,
                        b3.k_2(3),
                        0L,
                        0,
                        false,
                        0,
                        0,
                        baseStyle,
                        composerImpl,
                        48,
                        0,
                        130040,
                    )
                    composerImpl.p(false)
                }

                is ChatRow.Line -> {
                    composerImpl.V(1713384616)
                    val line: ChatLine = row.line
                    // A new ConversationScreenTapHandler is built and stored via f0 only when
                    // h(viewModel) is true or K() returns n_2.a. Otherwise the stored handler is
                    // reused.
                    val onTap = composerImpl.h(viewModel).let { vmChanged ->
                        val invoke = composerImpl.K()
                        if (vmChanged || invoke == n_2.a) {
                            val value = ConversationScreenTapHandler(viewModel)
                            composerImpl.f0(value)
                            value
                        } else {
                            invoke
                        }
                    } as (ChatLine) -> Unit
                    // The copy handler is cached the same way, keyed on context.
                    val onCopy = composerImpl.h(context).let { contextChanged ->
                        val invoke = composerImpl.K()
                        if (contextChanged || invoke == n_2.a) {
                            val value = ConversationScreenCopyHandler(context)
                            composerImpl.f0(value)
                            value
                        } else {
                            invoke
                        }
                    } as (String) -> Unit
                    Bubble(line, onTap, onCopy, composerImpl, 0)
                    composerImpl.p(false)
                }

                else -> {
                    // For any other row kind, p(false) runs here and then h.i(). The early return
                    // skips the p(false) at the end.
                    composerImpl.V(1713368801)
                    composerImpl.p(false)
                    h.i()
                    return
                }
            }
            composerImpl.p(false)
        } else {
            // When N returns false, no row is read and only Q is called.
            composerImpl.Q()
        }
    }
}
