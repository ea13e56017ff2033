package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.SubscriptionStats

// Fetches the userinfo header of subBase and reads it at the current time (in seconds).
internal suspend fun refreshStatsSubscriptionStats(subBase: String) =
    SubscriptionStats.fromUserinfoHeader(
        SubscriptionStats.fetchUserinfoHeader(subBase),
        System.currentTimeMillis() / 1000,
    )
