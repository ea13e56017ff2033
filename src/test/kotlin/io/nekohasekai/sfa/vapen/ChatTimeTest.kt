/*
 * Checks ChatTime.parseMillis on timestamp strings, covering trimming, fraction digits and zone
 * offsets, and checks that input it cannot parse gives null.
 */
package io.nekohasekai.sfa.vapen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ChatTimeTest {
    private val base = 1_704_164_645_000L // 2024-01-02T03:04:05Z

    @Test
    fun zonesAndFractions() {
        assertEquals(base, ChatTime.parseMillis("2024-01-02T03:04:05Z"))
        // Surrounding whitespace is trimmed, and a string with no zone is read as UTC.
        assertEquals(base, ChatTime.parseMillis(" 2024-01-02T03:04:05 "))
        assertEquals(base + 500, ChatTime.parseMillis("2024-01-02T03:04:05.5Z"))
        // Digits beyond milliseconds are dropped, so .123456 gives 123 ms, while .5 gives 500 ms.
        assertEquals(base + 123, ChatTime.parseMillis("2024-01-02T03:04:05.123456+00:00"))
        // A +03:00 offset puts the instant 3 hours earlier in UTC, which is 10_800_000 ms. -0530
        // without a colon adds 5.5 hours, which is 19_800_000 ms.
        assertEquals(base - 10_800_000, ChatTime.parseMillis("2024-01-02T03:04:05+03:00"))
        assertEquals(base + 19_800_000, ChatTime.parseMillis("2024-01-02T03:04:05-0530"))
    }

    @Test
    fun badInputGivesNull() {
        assertNull(ChatTime.parseMillis("yesterday"))
        assertNull(ChatTime.parseMillis("2024-01-02"))
        // A date alone and trailing text after the zone are both rejected.
        assertNull(ChatTime.parseMillis("2024-01-02T03:04:05Zjunk"))
    }
}
