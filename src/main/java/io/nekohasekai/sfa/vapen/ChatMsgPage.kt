package io.nekohasekai.sfa.vapen

/**
 * hasMore marks that further messages exist beyond the ones in this page.
 */
data class ChatMsgPage(
    val messages: List<ChatMsg>,
    val hasMore: Boolean,
)
