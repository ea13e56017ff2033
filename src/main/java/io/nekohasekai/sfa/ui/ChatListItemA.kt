/*
 * Implements one conversation row as a four-argument function: it first builds change flags, then
 * either renders ConvRow for items[index] with a ChatListOpenA callback or calls node.Q().
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv
import u0.n_2
import u0.o_2
import u0.s_2
import z.c_2

/**
 * Renders one conversation row; tapping it opens the conversation.
 */
class ChatListItemA(
    private val items: List<ChatConv>,
    private val viewModel: ChatViewModel,
) : (c_2, Int, o_2, Int) -> Unit {
    override fun invoke(scope: c_2, index: Int, composer: o_2, changed: Int) {
        val node = composer as s_2
        var dirty = changed
        if (changed and 0x6 == 0) dirty = dirty or if (node.f(scope)) 0x4 else 0x2
        if (changed and 0x30 == 0) dirty = dirty or if (node.d(index)) 0x20 else 0x10
        // For example, changed = 0x80 with both checks false gives dirty 0x92, so node.N receives
        // false as its second argument.
        if (node.N(dirty and 1, dirty and 0x93 != 0x92)) {
            val item = items[index]
            node.V(-844496301)
            val viewModelChanged = node.h(viewModel)
            var open = node.K()
            // A new ChatListOpenA is built and passed to node.f0 only when node.h(viewModel) is
            // true or node.K() returned n_2.a.
            if (viewModelChanged || open === n_2.a) {
                open = ChatListOpenA(viewModel)
                node.f0(open)
            }
            ConvRow(item, open as (ChatConv) -> Unit, false, node, 0x0, 0x4)
            node.p(false)
        } else {
            node.Q()
        }
    }
}
