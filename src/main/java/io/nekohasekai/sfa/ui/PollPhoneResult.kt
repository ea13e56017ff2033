/*
 * Passes a nonce to the repository's pollPhone; checkPhone builds the wrapper and invokes it
 * immediately.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class PollPhoneResult(private val nonce: String) { suspend operator fun invoke(r: ChatRepository) = r.pollPhone(nonce) }

internal suspend fun ChatRepository.checkPhone(nonce: String) = PollPhoneResult(nonce)(this)
