/*
 * Reports a conversation to the repository by its id, callable as a function or a ChatRepository
 * extension.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv
import io.nekohasekai.sfa.vapen.ChatRepository

internal suspend fun reportChat(repository: ChatRepository, conv: ChatConv) {
    repository.report(conv.id)
}

internal suspend fun ChatRepository.reportConversation(conv: ChatConv) = reportChat(this, conv)
