package io.nekohasekai.sfa.vapen

/**
 * clientId defaults to null; createdAt is kept as a raw string.
 */
data class ChatMsg(
    val id: Long,
    val conversationId: Long,
    val body: String,
    val createdAt: String,
    val fromMe: Boolean,
    val senderName: String,
    val clientId: String? = null,
)
