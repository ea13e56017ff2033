package io.nekohasekai.sfa.vapen

/**
 * Holds the conversation list together with an unread total kept as its own value.
 */
data class ChatConvList(
    val conversations: List<ChatConv>,
    val unreadTotal: Int,
)
