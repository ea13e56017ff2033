/*
 * Holds one chat conversation summary; isSupport is true only for kind exactly "support".
 */
package io.nekohasekai.sfa.vapen

data class ChatConv(
    val id: Long,
    val kind: String,
    val title: String,
    val subtitle: String?,
    val lastMessage: ChatLastMessage?,
    val unread: Int,
    val blocked: Boolean,
) {
    val isSupport: Boolean get() = kind == "support"
}
