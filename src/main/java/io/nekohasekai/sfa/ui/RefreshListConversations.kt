/*
 * Fetches conversations() from the repository; fetchList constructs and invokes a fresh wrapper on
 * every call.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class RefreshListConversations { suspend operator fun invoke(r: ChatRepository) = r.conversations() }

internal suspend fun ChatRepository.fetchList() = RefreshListConversations()(this)
