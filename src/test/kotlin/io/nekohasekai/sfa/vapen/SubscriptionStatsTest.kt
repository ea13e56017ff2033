/*
 * Tests SubscriptionStats: parsing the userinfo header and the JSON subscription reply, and how
 * days left and the traffic and time fractions are derived.
 */
package io.nekohasekai.sfa.vapen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SubscriptionStatsTest {
    private val now = 1_700_000_000L

    @Test
    fun userinfoHeader() {
        // Used bytes are upload plus download, 10 + 30 = 40, out of a total of 80.
        val stats = SubscriptionStats.fromUserinfoHeader("upload=10; download=30; total=80; expire=${now + 86_400 + 1}", now)!!
        assertEquals(SubscriptionStats("active", 40, 80, now + 86_401), stats)
        // One day and one second left counts as 2 days, so part days round up.
        assertEquals(2, stats.daysLeft(now))
        // 40 of 80 gives 0.5.
        assertEquals(0.5f, stats.trafficFraction()!!, 0f)
        assertTrue(SubscriptionStats.fromUserinfoHeader("download=1; expire=${now - 1}", now)!!.isExpired())
        // A header with only an upload value, or a blank header, gives null.
        assertNull(SubscriptionStats.fromUserinfoHeader("upload=5", now))
        assertNull(SubscriptionStats.fromUserinfoHeader("  ", now))
    }

    @Test
    fun daysLeftAndFractions() {
        val permanent = SubscriptionStats("active", 5, 0, 0)
        // A total of 0 and an expiry of 0 give unlimited days, no traffic fraction and a full time
        // fraction.
        assertEquals(Int.MAX_VALUE, permanent.daysLeft(now))
        assertNull(permanent.trafficFraction())
        assertEquals(1f, permanent.timeFraction(now), 0f)
        val expired = SubscriptionStats("expired", 200, 100, now + 10 * 86_400)
        // Status expired gives 0 days though the expiry is ten days ahead.
        assertEquals(0, expired.daysLeft(now))
        // 200 used of 100 is capped at 1.
        assertEquals(1f, expired.trafficFraction()!!, 0f)
        // Fifteen days left of a later expiry gives a time fraction of 0.5.
        assertEquals(0.5f, SubscriptionStats("active", 0, 1, now + 15 * 86_400).timeFraction(now), 0.0001f)
        // An expiry already passed gives 0.
        assertEquals(0f, SubscriptionStats("active", 0, 1, now - 5).timeFraction(now), 0f)
        assertEquals(SubscriptionStats("limited", 7, 9, 11),
            SubscriptionStats.fromMeSubscription("""{"status":"limited","used_bytes":7,"data_limit_bytes":9,"expire_unix":11}"""))
    }
}
