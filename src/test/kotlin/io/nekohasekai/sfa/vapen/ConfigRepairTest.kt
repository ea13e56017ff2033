/*
 * Tests ConfigRepair.repair on a small routing config, and tests fetchRepairedConfig against the
 * subscription service. base has a proxy selector, a direct outbound, DNS servers with a suffix
 * rule, route rules that send a geo rule set to direct, and three remote rule sets. The tests
 * repair base in default mode, in ruDirectMode and in blockedOnlyMode. Some results are passed to
 * Libbox.checkConfig so that the engine itself must accept them. The fetch test sorts failures
 * into ClientResponseException and other IOException.
 */
package io.nekohasekai.sfa.vapen

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.utils.HTTPClient
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ConfigRepairTest {
    /**
     * The geoip-ru rule set, its route rule and the .ru DNS rule are the parts that default mode
     * strips, and the ads rule set is the part it keeps.
     */
    private val base = """{"dns":{"servers":[{"tag":"dns-remote","type":"https","detour":"proxy"},{"tag":"dns-local","type":"local"}],
        "rules":[{"domain_suffix":[".ru"],"server":"dns-local"}]},
        "outbounds":[{"type":"selector","tag":"proxy","outbounds":["de"]},{"type":"vless","tag":"de"},{"type":"direct","tag":"direct"}],
        "route":{"rules":[{"action":"sniff"},{"protocol":"dns","action":"hijack-dns"},{"rule_set":["geoip-ru"],"outbound":"direct"}],
        "rule_set":[{"tag":"geoip-ru","type":"remote"},{"tag":"geosite-category-ru","type":"remote"},{"tag":"ads","type":"remote"}],"final":"proxy"}}"""

    /**
     * Parses the config again on every call, so callers can index the result repeatedly.
     */
    private fun rules(config: String) = JSONObject(config).getJSONObject("route").getJSONArray("rules")

    @Test
    fun aFineInputComesBackByteForByte() {
        // Repairing an already repaired config returns the same String instance, and input that is
        // not JSON comes back as given.
        val fine = ConfigRepair.repair(base, ruDirectMode = true)
        assertSame(fine, ConfigRepair.repair(fine, ruDirectMode = true))
        assertSame("not json {", ConfigRepair.repair("not json {"))
    }

    @Test
    fun ruDirectIsInjectedOnce() {
        val once = ConfigRepair.repair(base, ruDirectMode = true)
        // Counts the route rules whose domain_suffix list contains that suffix, and repairing once
        // must add exactly one such rule.
        val suffixRules = (0 until rules(once).length()).count { rules(once).getJSONObject(it).optJSONArray("domain_suffix")?.toString()?.contains(".xn--p1ai") == true }
        assertEquals(1, suffixRules)
        // The injected rules name the config's own direct outbound, whatever its tag.
        val renamed = ConfigRepair.repair(base.replace("\"tag\":\"direct\"", "\"tag\":\"bypass\"").replace("\"outbound\":\"direct\"", "\"outbound\":\"bypass\""), ruDirectMode = true)
        // checkConfig rejects a rule that names a missing outbound, as the last test shows, so
        // passing here shows that the injected rules use the bypass tag.
        Libbox.checkConfig(renamed)
    }

    @Test
    fun defaultModeStripsRuBypassRulesAndTheirRuleSets() {
        val stripped = JSONObject(ConfigRepair.repair(base))
        assertFalse(stripped.getJSONObject("route").getJSONArray("rules").toString().contains("geoip-ru"))
        // The .ru rule is the only DNS rule in base, so stripping it leaves an empty array.
        assertEquals("[]", stripped.getJSONObject("dns").getJSONArray("rules").toString())
        assertEquals(listOf("ads"), stripped.getJSONObject("route").getJSONArray("rule_set").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("tag") } })
    }

    @Test
    fun blockedOnlyRoutesTheListedDomainsThroughTheProxy() {
        val config = JSONObject(ConfigRepair.repair(base, blockedOnlyMode = true))
        val route = config.getJSONObject("route")
        // In blocked-only mode, traffic that matches no rule goes direct while the listed domains
        // go to the proxy, and DNS resolves through the local server by default.
        assertEquals("direct", route.getString("final"))
        val youtube = (0 until route.getJSONArray("rules").length()).map { route.getJSONArray("rules").getJSONObject(it) }
            .first { it.optJSONArray("domain")?.toString()?.contains("youtube.com") == true }
        assertEquals("proxy", youtube.getString("outbound"))
        assertEquals("dns-local", config.getJSONObject("dns").getString("final"))
    }

    @Test
    fun fetchFailures() {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
        fun fetch(url: String) = runBlocking { ConfigRepair.fetchRepairedConfig(url, true, false) }
        // A normal subscription fetch must give a config that the engine accepts.
        Libbox.checkConfig(fetch("https://gateway.service.example/sub/demo/sing_box?caps=x"))
        // not JSON, 5xx (an entry without nodes), 4xx (unknown token)
        assertFalse(assertThrows(IOException::class.java) { fetch("https://www.youtube.com/generate_204") } is APIHostFallback.ClientResponseException)
        assertFalse(assertThrows(IOException::class.java) { fetch("https://gateway.service.example/sub/demo/sing_box?entry=reserve") } is APIHostFallback.ClientResponseException)
        // An unknown token gets a 4xx reply, which is raised as ClientResponseException.
        assertThrows(APIHostFallback.ClientResponseException::class.java) { fetch("https://gateway.service.example/sub/nope/sing_box") }
        // JSON that is no usable config: the engine rejects it.
        val incident = JSONObject(HTTPClient.postJsonOrNull("https://reports.example/diag", "{\"logs\":\"\"}", 10_000)!!).getString("incident")
        val rejected = assertThrows(Exception::class.java) { fetch("https://reports.example/diag/$incident") }
        // The engine's rejection message must say that an outbound was not found.
        assertTrue(rejected.message!!.contains("outbound not found"))
    }
}
