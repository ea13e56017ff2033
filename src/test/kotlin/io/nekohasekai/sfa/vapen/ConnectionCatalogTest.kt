/*
 * Unit tests for ConnectionCatalog. They cover catalog parsing and its serialize/parse round trip,
 * matching a catalog row to a member tag of a sing-box style config, resetting a saved selection
 * after repeated misses, deriving rows from the config with fallbackFromConfig, and choosing
 * between a local switch and a reseed on a change of entry. The shared config has a selector that
 * holds the urltest group auto, two flagged members and an unflagged direct member.
 */
package io.nekohasekai.sfa.vapen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConnectionCatalogTest {
    /**
     * Each flagged tag is a flag emoji glued to a region name and a number; plain has no flag.
     */
    private val config = """{"outbounds":[
        {"type":"selector","tag":"proxy","outbounds":["auto","🇩🇪Германия 1","🇫🇮Финляндия 2","plain"]},
        {"type":"urltest","tag":"auto","outbounds":["🇩🇪Германия 1","🇫🇮Финляндия 2"]},
        {"type":"vless","tag":"🇩🇪Германия 1"},{"type":"trojan","tag":"🇫🇮Финляндия 2"},{"type":"direct","tag":"plain"}]}"""

    /**
     * Uses id as the id, the label and the fifth argument alike, and always uses entry e1, so a
     * test only varies flags, keywords and the exact member tag.
     */
    private fun region(id: String, flags: String, keywords: List<String> = emptyList(), exact: String? = null) =
        UiConnection(id, id, flags, "e1", id, keywords, false, exactMemberTag = exact)

    @Test
    fun catalogRoundTrip() {
        // Three rows: an auto row with no entry, a full region row with a null via_flag, an empty
        // route_hint and the load value extreme, and a row whose id is a single space.
        val raw = """[{"id":"auto","kind":"auto","label":"Авто","is_default":true},
            {"id":"de","label":"Германия","flags":"🇩🇪","entry":"e1","region_id":"de","match_keywords":["german"],
             "status":"degraded","exit_flag":"🇩🇪","exit_name":"Берлин","via_flag":null,"route_hint":"","load":"extreme"},
            {"id":" ","label":"skipped"}]"""
        val parsed = ConnectionCatalog.parseCatalog(raw)
        // The row whose id is blank is dropped, which leaves two ids.
        assertEquals(listOf("auto", "de"), parsed.map { it.id })
        // A row of kind auto is marked auto, and its entry becomes "auto" though the raw row gave
        // none.
        assertEquals(true, parsed[0].isAuto && parsed[0].isDefault && parsed[0].entry == "auto")
        // Load extreme comes back as unknown, null and empty hints both come back as null, and
        // status degraded is kept.
        assertEquals(listOf("unknown", null, null, "degraded"), listOf(parsed[1].load, parsed[1].viaFlag, parsed[1].routeHint, parsed[1].status))
        // A round trip must give an equal list, so every field parseCatalog fills must also be
        // written by serializeCatalog.
        assertEquals(parsed, ConnectionCatalog.parseCatalog(ConnectionCatalog.serializeCatalog(parsed)))
        // The allowlist is the region row's lowercased label plus its match keyword; the auto row
        // adds nothing.
        assertEquals(setOf("германия", "german"), ConnectionCatalog.regionAllowlist(parsed))
    }

    @Test
    fun resolveMemberTagOrder() {
        // An exact member tag present in the config wins over the German flag.
        assertEquals("🇫🇮Финляндия 2", ConnectionCatalog.resolveMemberTag(config, region("x", "🇩🇪", exact = "🇫🇮Финляндия 2")))
        // The exact tag is not in the config, so the flags decide; of 🇪🇪 and 🇩🇪, only the German
        // flag has a member.
        assertEquals("🇩🇪Германия 1", ConnectionCatalog.resolveMemberTag(config, region("x", "🇪🇪 → 🇩🇪", exact = "gone")))
        // With no flags, the keyword ФИНЛ finds the Finnish member despite the case difference.
        assertEquals("🇫🇮Финляндия 2", ConnectionCatalog.resolveMemberTag(config, region("x", "", listOf("ФИНЛ", "фин"))))
        // The keyword фин on its own resolves to nothing.
        assertNull(ConnectionCatalog.resolveMemberTag(config, region("x", "", listOf("фин"))))
        // The default auto row maps to no member tag.
        assertNull(ConnectionCatalog.resolveMemberTag(config, ConnectionCatalog.DEFAULT_AUTO))
    }

    @Test
    fun reconcileSelectionResetsOnTheThirdMiss() {
        val catalog = listOf(ConnectionCatalog.DEFAULT_AUTO, region("de", "🇩🇪"))
        // The stored entry and id both exist, so the selection is kept and the miss count drops
        // from 2 to 0.
        assertEquals(ConnectionCatalog.SelectionReconciliation("e1", "de", 0, false), ConnectionCatalog.reconcileSelection(catalog, "e1", "de", 2))
        // An unknown entry and id raise the miss count from 1 to 2 while the selection is kept.
        assertEquals(ConnectionCatalog.SelectionReconciliation("e9", "fr", 2, false), ConnectionCatalog.reconcileSelection(catalog, "e9", "fr", 1))
        // The third miss resets to auto/auto, clears the count and sets the reset flag.
        assertEquals(ConnectionCatalog.SelectionReconciliation("auto", "auto", 0, true), ConnectionCatalog.reconcileSelection(catalog, "e9", "fr", 2))
    }

    @Test
    fun fallbackFromConfigKeepsAllowedFlaggedMembers() {
        val rows = ConnectionCatalog.fallbackFromConfig(config, "e1", setOf("германия"))
        // The row id is the flag plus the lowercased name, without the trailing number; the
        // Finnish member is not allowed and plain has no flag.
        assertEquals(listOf("auto", "🇩🇪германия"), rows.map { it.id })
        // A config-derived row keeps the full member tag as its exact tag and has no authoritative
        // id.
        assertEquals(listOf("🇩🇪", "🇩🇪Германия 1", false), listOf(rows[1].flags, rows[1].exactMemberTag, rows[1].hasAuthoritativeId))
        // An empty allowlist leaves only the auto row.
        assertEquals(listOf("auto"), ConnectionCatalog.fallbackFromConfig(config, "e1", emptySet()).map { it.id })
        // A space between the flag and the region name keeps the name.
        val spaced = config.replace("🇫🇮Финляндия", "🇫🇮 Финляндия")
        assertEquals(listOf("auto", "🇫🇮 финляндия"), ConnectionCatalog.fallbackFromConfig(spaced, "e1", setOf("финляндия")).map { it.id })
    }

    @Test
    fun changeEntryActionAndSelection() {
        // The German member exists, so the change stays local and selects that tag.
        assertEquals(ConnectionCatalog.ChangeEntryAction.Local("🇩🇪Германия 1"), ConnectionCatalog.changeEntryAction(config, region("de", "🇩🇪")))
        // Auto gives a local switch to "auto" even though resolveMemberTag returns null for it.
        assertEquals(ConnectionCatalog.ChangeEntryAction.Local("auto"), ConnectionCatalog.changeEntryAction(config, ConnectionCatalog.DEFAULT_AUTO))
        // There is no US member, so the profile must be reseeded.
        assertEquals(ConnectionCatalog.ChangeEntryAction.Reseed, ConnectionCatalog.changeEntryAction(config, region("us", "🇺🇸")))
        // A config that does not parse gives Reseed rather than an exception.
        assertEquals(ConnectionCatalog.ChangeEntryAction.Reseed, ConnectionCatalog.changeEntryAction("not json", region("de", "🇩🇪")))
        val catalog = listOf(ConnectionCatalog.DEFAULT_AUTO, region("de", "🇩🇪"))
        assertEquals("de", ConnectionCatalog.selectedId(catalog, "e1", "de", true))
        // An id missing from the catalog falls back to auto when the last argument is true, and is
        // returned unchanged when it is false.
        assertEquals("auto", ConnectionCatalog.selectedId(catalog, "e1", "fr", true))
        assertEquals("fr", ConnectionCatalog.selectedId(catalog, "e1", "fr", false))
        assertEquals("", ConnectionCatalog.savedTagFor(ConnectionCatalog.persistSelectionAction(ConnectionCatalog.DEFAULT_AUTO, null)))
        // A region row with a null second argument yields no saved tag, while the auto row above
        // yields an empty one.
        assertNull(ConnectionCatalog.savedTagFor(ConnectionCatalog.persistSelectionAction(region("de", "🇩🇪"), null)))
    }
}
