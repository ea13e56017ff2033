/*
 * Adapts viewModel.openConversation into a one-ChatConv function, used by ChatListItemC.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv

internal class ChatListOpenC(
    private val viewModel: ChatViewModel,
) : (ChatConv) -> Unit {
    override fun invoke(conv: ChatConv) = viewModel.openConversation(conv)
}
