/*
 * Calls the repository's markRead for a conversation with last; the block body discards whatever
 * markRead returns, so markReadRequest yields Unit.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class MarkReadIfNeeded(private val conversationId: Long, private val last: Long) {
    suspend operator fun invoke(repo: ChatRepository) { repo.markRead(conversationId, last) }
}

internal suspend fun ChatRepository.markReadRequest(conversationId: Long, last: Long) = MarkReadIfNeeded(conversationId, last)(this)
