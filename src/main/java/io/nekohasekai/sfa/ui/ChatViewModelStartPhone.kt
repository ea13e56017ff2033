/*
 * Starts phone verification through the repository and returns its PhoneStart result unchanged.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRepository
import io.nekohasekai.sfa.vapen.PhoneStart

internal suspend fun startPhoneVerification(repository: ChatRepository): PhoneStart = repository.startPhone()
