/*
 * Asks the repository to unlink the phone; the extension form delegates to the plain function.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

internal suspend fun unlinkChatPhone(repository: ChatRepository) {
    repository.unlinkPhone()
}

internal suspend fun ChatRepository.unlinkPhoneRequest() = unlinkChatPhone(this)
