/*
 * Requests a conversation's messages with after set to the poll cursor; a null cursor is passed on
 * as after = null, leaving its handling to the repository.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class PollMessagesCursorPage(private val conversationId: Long, private val pollCursor: Long?) {
    suspend operator fun invoke(repo: ChatRepository) = repo.messages(conversationId, after = pollCursor)
}

internal suspend fun ChatRepository.pollPageSince(conversationId: Long, pollCursor: Long?) =
    PollMessagesCursorPage(conversationId, pollCursor)(this)
