/*
 * Tests how UiConnection builds the title, the picker subtitle and the via caption from its label,
 * flags, status and hint fields.
 */
package io.nekohasekai.sfa.vapen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UiConnectionTest {
    /**
     * The id, entry and region are fixed because no case here reads them.
     */
    private fun conn(label: String, flags: String, status: String = "unknown", exitName: String? = null, exitFlag: String? = null, routeHint: String? = null, viaFlag: String? = null) =
        UiConnection("id", label, flags, "e", "r", emptyList(), false, status = status, exitName = exitName, exitFlag = exitFlag, routeHint = routeHint, viaFlag = viaFlag)

    @Test
    fun titles() {
        // An exit name wins over the label, with the exit flag put in front when one is given.
        assertEquals("🇩🇪 Берлин", conn("x", "y", exitName = "Берлин", exitFlag = "🇩🇪").getDisplayTitle())
        assertEquals("Берлин", conn("x", "y", exitName = "Берлин").getDisplayTitle())
        // Each flag goes before the matching part of the label split at the arrow.
        assertEquals("🇪🇪 Таллин → 🇷🇺 Москва", conn("Таллин → Москва", "🇪🇪 → 🇷🇺").getDisplayTitle())
        // With one flag only, only the first part gets a flag.
        assertEquals("🇪🇪 Таллин → Москва", conn("Таллин → Москва", "🇪🇪").getDisplayTitle())
        assertEquals("Авто", conn("Авто", "").getDisplayTitle())
    }

    @Test
    fun subtitlesAndCaption() {
        // Status offline or degraded shows its own text in place of the route hint.
        assertEquals("Недоступен", conn("x", "", status = "offline", routeHint = "hint").getPickerSubtitle())
        assertEquals("Работает с перебоями", conn("x", "", status = "degraded").getPickerSubtitle())
        // With status unknown, the route hint is the subtitle, and without one the subtitle is
        // null.
        assertEquals("hint", conn("x", "", routeHint = "hint").getPickerSubtitle())
        assertNull(conn("x", "").getPickerSubtitle())
        assertEquals("через 🇫🇮", conn("x", "", viaFlag = "🇫🇮").getViaCaption())
        // A blank via flag gives no caption.
        assertNull(conn("x", "", viaFlag = " ").getViaCaption())
    }
}
