/*
 * Requests a conversation's messages with the before argument set, passing only the conversation's
 * id to the repository; loadOlderPage builds and runs the wrapper.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatConv
import io.nekohasekai.sfa.vapen.ChatRepository

private class LoadOlderPage(private val conv: ChatConv, private val before: Long) {
    suspend operator fun invoke(repo: ChatRepository) = repo.messages(conv.id, before = before)
}

internal suspend fun ChatRepository.loadOlderPage(conv: ChatConv, before: Long) = LoadOlderPage(conv, before)(this)
