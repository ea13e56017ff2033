/*
 * Calls the repository's unread() through fetchUnread, which creates and runs the wrapper.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class PollUnread { suspend operator fun invoke(r: ChatRepository) = r.unread() }

internal suspend fun ChatRepository.fetchUnread() = PollUnread()(this)
