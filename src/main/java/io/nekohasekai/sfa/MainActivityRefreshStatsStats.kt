/*
 * Delegates the stats refresh to AuthRepository.refreshSubscription and returns its result.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.AuthRepository

internal suspend fun refreshStatsStats() = AuthRepository.refreshSubscription()
