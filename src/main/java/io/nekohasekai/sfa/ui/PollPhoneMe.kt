/*
 * Wraps the repository's me() call in a private invokable class.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository

private class PollPhoneMe { suspend operator fun invoke(r: ChatRepository) = r.me() }
