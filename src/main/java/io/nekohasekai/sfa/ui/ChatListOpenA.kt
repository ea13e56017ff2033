package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv

/**
 * Opens the tapped conversation in the view model.
 */
internal class ChatListOpenA(
    private val viewModel: ChatViewModel,
) : (ChatConv) -> Unit {
    /**
     * Forwards the tapped conversation unchanged; this class holds no other state.
     */
    override fun invoke(conv: ChatConv) = viewModel.openConversation(conv)
}
