/*
 * Requests a conversation's messages with only its id, so the repository's default arguments
 * decide which page comes back.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class PollMessagesLatestPage(private val conversationId: Long) {
    suspend operator fun invoke(repo: ChatRepository) = repo.messages(conversationId)
}

internal suspend fun ChatRepository.pollPageLatest(conversationId: Long) = PollMessagesLatestPage(conversationId)(this)
