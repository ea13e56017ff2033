/*
 * Tests SelectorReapply's choice of the selector member to restore, using a config whose selector
 * holds the urltest group auto and the member ab.
 */
package io.nekohasekai.sfa.vapen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SelectorReapplyTest {
    private val config = """{"outbounds":[{"type":"selector","tag":"proxy","outbounds":["auto","ab"]},{"type":"urltest","tag":"auto","outbounds":["ab"]},{"type":"vless","tag":"ab"}]}"""

    @Test
    fun resetOnlyForAMissingSelection() {
        // A null or blank saved tag never causes a reset.
        assertFalse(SelectorReapply.shouldReset(null, config))
        assertFalse(SelectorReapply.shouldReset(" ", config))
        assertFalse(SelectorReapply.shouldReset("ab", config))
        // "a" is a prefix of ab but not a tag, so only an exact tag counts as present.
        assertTrue(SelectorReapply.shouldReset("a", config))
    }

    @Test
    fun tagToApplyFallsBackToTheUrltestGroup() {
        assertEquals("ab", SelectorReapply.tagToApply("ab", config))
        // A missing or null tag falls back to the urltest group's tag, auto.
        assertEquals("auto", SelectorReapply.tagToApply("gone", config))
        assertEquals("auto", SelectorReapply.tagToApply(null, config))
        // After a failed apply, a reset is expected only when the saved tag is non-empty and the
        // second argument is null.
        assertTrue(SelectorReapply.resetAfterFailedApply("ab", null))
        assertFalse(SelectorReapply.resetAfterFailedApply("ab", "ab"))
        assertFalse(SelectorReapply.resetAfterFailedApply("", null))
        // The fallback notice is expected only when both numbers are equal.
        assertTrue(SelectorReapply.shouldNotifyStartupFallback(3, 3))
        assertFalse(SelectorReapply.shouldNotifyStartupFallback(3, 4))
    }
}
