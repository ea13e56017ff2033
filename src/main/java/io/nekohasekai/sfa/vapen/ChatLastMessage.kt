package io.nekohasekai.sfa.vapen

/**
 * Snapshot of one message; createdAt stays a raw string, not parsed here.
 */
data class ChatLastMessage(
    val id: Long,
    val body: String,
    val createdAt: String,
    val fromMe: Boolean,
)
