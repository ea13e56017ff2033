package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv

/**
 * Opens the tapped conversation in the view model.
 * 在视图模型中打开被点击的会话。
 */
internal class ChatListOpenA(
    private val viewModel: ChatViewModel,
) : (ChatConv) -> Unit {
    /**
     * Forwards the tapped conversation unchanged; this class holds no other state.
     */
    override fun invoke(conv: ChatConv) = viewModel.openConversation(conv)
}
