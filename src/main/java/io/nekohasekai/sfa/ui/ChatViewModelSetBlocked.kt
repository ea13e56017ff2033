/*
 * Sets a conversation's blocked flag through the repository by its id; the extension form just
 * calls the plain function.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv
import io.nekohasekai.sfa.vapen.ChatRepository

internal suspend fun setChatBlocked(repository: ChatRepository, conv: ChatConv, blocked: Boolean) {
    repository.setBlocked(conv.id, blocked)
}

internal suspend fun ChatRepository.setConversationBlocked(conv: ChatConv, blocked: Boolean) = setChatBlocked(this, conv, blocked)
