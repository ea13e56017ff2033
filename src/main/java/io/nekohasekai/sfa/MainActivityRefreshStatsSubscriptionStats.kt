package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.SubscriptionStats

// Holt den Userinfo-Header von subBase und wertet ihn zum aktuellen Zeitpunkt (Sekunden) aus.
internal suspend fun refreshStatsSubscriptionStats(subBase: String) =
    SubscriptionStats.fromUserinfoHeader(
        SubscriptionStats.fetchUserinfoHeader(subBase),
        System.currentTimeMillis() / 1000,
    )
