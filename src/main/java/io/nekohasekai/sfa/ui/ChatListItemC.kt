/*
 * Renders a conversation row the same way as ChatListItemA, with a ChatListOpenC callback, or
 * calls node.Q() when node.N returns false.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv
import u0.n_2
import u0.o_2
import u0.s_2
import z.c_2

class ChatListItemC(
    private val items: List<ChatConv>,
    private val viewModel: ChatViewModel,
) : (c_2, Int, o_2, Int) -> Unit {
    override fun invoke(scope: c_2, index: Int, composer: o_2, changed: Int) {
        val node = composer as s_2
        var dirty = changed
        if (changed and 0x6 == 0) dirty = dirty or if (node.f(scope)) 0x4 else 0x2
        if (changed and 0x30 == 0) dirty = dirty or if (node.d(index)) 0x20 else 0x10
        // For example, changed = 0 with both checks false gives dirty 0x12, and 0x12 and 0x93 is
        // 0x12, not 0x92, so the argument is true.
        if (node.N(dirty and 1, dirty and 0x93 != 0x92)) {
            val item = items[index]
            node.V(209220233)
            val viewModelChanged = node.h(viewModel)
            var open = node.K()
            // The ChatListOpenC is rebuilt only on a true node.h(viewModel) or an n_2.a result.
            if (viewModelChanged || open === n_2.a) {
                open = ChatListOpenC(viewModel)
                node.f0(open)
            }
            ConvRow(item, open as (ChatConv) -> Unit, false, node, 0x0, 0x4)
            node.p(false)
        } else {
            node.Q()
        }
    }
}
