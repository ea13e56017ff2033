/*
 * Creates a conversation through the repository, trimming surrounding whitespace from the phone
 * number first.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class CreateChatConv(private val phone: String) {
    suspend operator fun invoke(repo: ChatRepository) = repo.createConversation(phone.trim())
}
