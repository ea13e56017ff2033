/*
 * Calls the repository's me() through fetchMe, which creates and runs a new wrapper per call.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class RefreshListMe { suspend operator fun invoke(r: ChatRepository) = r.me() }

internal suspend fun ChatRepository.fetchMe() = RefreshListMe()(this)
