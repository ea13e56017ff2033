package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class PollMessagesCursorPage(private val conversationId: Long, private val model: ChatViewModel) {
    suspend operator fun invoke(repo: ChatRepository) = repo.messages(conversationId, after = model.pollCursor)
}
