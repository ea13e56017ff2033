/*
 * Sends a body to a conversation through the repository, passing clientId unchanged;
 * deliverMessage builds the wrapper and invokes it at once.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class DeliverMessage(private val conversationId: Long, private val body: String, private val clientId: String) {
    suspend operator fun invoke(repo: ChatRepository) = repo.send(conversationId, body, clientId)
}

internal suspend fun ChatRepository.deliverMessage(conversationId: Long, body: String, clientId: String) =
    DeliverMessage(conversationId, body, clientId)(this)
