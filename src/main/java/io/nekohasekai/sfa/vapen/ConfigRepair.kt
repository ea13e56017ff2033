/*
 * Rewrites a sing-box subscription JSON so it fits this app. It parses the text into one
 * JSONObject tree, runs a series of ensure/strip helpers that patch that tree in place, and
 * serializes the tree only if some helper reported an edit. Each helper returns true when it
 * changed something, and repair combines these flags. The routing mode picks one of three rule
 * strategies: blocked-only, RU-direct, or stripping RU bypass rules. fetchRepairedConfig downloads
 * the config, copies the bundled RU rule-set files into app storage, repairs the config and
 * validates it with libbox. Helpers insert rules through insertAll, which puts a new array into
 * the parent, so later steps must use the array it returns.
 */
package io.nekohasekai.sfa.vapen

import android.os.Build
import android.util.Log

import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.utils.HTTPClient

import java.io.File
import java.io.IOException
import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

/**
 * Post-processing of the remote sing-box subscription config.
 *
 * Contract:
 *  - the config returned by `fetchRepairedConfig` passes `Libbox.checkConfig`,
 *    otherwise an exception is thrown;
 *  - repair is idempotent: when nothing had to be patched, the input is
 *    returned UNCHANGED;
 *  - any exception inside `repair` is caught there: the config is returned
 *    unchanged.
 */
object ConfigRepair {

    private const val TAG = "ConfigRepair"
    /**
     * In milliseconds; passed to APIHostFallback.fetch.
     */
    private const val NETWORK_TIMEOUT_MS = 30_000L

    /**
     * Tags of the RU rule sets. stripRuDirect may prune them, replaceRuRuleSets swaps their remote
     * entries for local files, and copyLocalRuRuleSets copies one asset named <tag>.srs for each.
     * A rule's rule_set reference counts as RU only if every tag is in this set.
     */
    private val ruRuleSetTags = setOf("geoip-ru", "geosite-category-ru")
    /**
     * Target keys that isRuBypassRule ignores for route rules, so only the matching conditions
     * decide; DNS rules use server in place of outbound.
     */
    private val ruRouteRuleKeys = setOf("action", "outbound")
    private val ruDnsRuleKeys = setOf("action", "server")

    /** The blanket RU zone, whatever the token: bare TLD or IDN spelling. */
    private val ruBlanketSuffixes = listOf(".ru", ".su", ".рф", ".xn--p1ai")

    /**
     * The flags pick the strategy: blockedOnlyMode wins over ruDirectMode, and with neither set,
     * RU bypass rules to direct are removed. A null localRuleSetDir leaves the remote RU rule sets
     * in place.
     */
    fun repair(
        subscriptionContent: String,
        androidLegacy: Boolean = false,
        ruDirectMode: Boolean = false,
        blockedOnlyMode: Boolean = false,
        localRuleSetDir: String? = null,
    ): String = try {
        // Throws JSONException when the text is not a JSON object, which the catch below handles.
        val root = JSONObject(subscriptionContent)
        // A missing route is attached to the tree at once; if nothing else changes, the tree is
        // discarded and the input string is returned.
        val route = root.optJSONObject("route") ?: JSONObject().also { root.put("route", it) }

        var changed = false
        // The injected direct rules name the config's own direct outbound, "direct" when it has
        // none.
        val directTag = directOutboundTags(root).firstOrNull() ?: "direct"

        // Give outbounds an explicit default domain resolver.
        if (route.isNull("default_domain_resolver")) {
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // gets the dns-local resolver; any other existing value is kept.
            route.put("default_domain_resolver", JSONObject().put("server", "dns-local"))
            changed = true
        }

        if (ensureMozillaCertStore(root)) changed = true
        // && short-circuits, so inbounds are only looked at on legacy devices.
        if (androidLegacy && ensureLegacyDefaultRoute(root)) changed = true
        if (ensurePrivateDirect(route, directTag)) changed = true
        // when picks exactly one branch, so blockedOnlyMode takes precedence if both flags are
        // true.
        val directChanged = when {
            blockedOnlyMode -> ensureBlockedOnly(root, route)
            ruDirectMode -> ensureRuDirect(route, directTag)
            else -> stripRuDirect(root, route) // default
        }
        if (directChanged) changed = true
        // Runs after the mode step, so RU rule sets that stripRuDirect already pruned are not
        // converted.
        if (localRuleSetDir != null && replaceRuRuleSets(route, localRuleSetDir)) changed = true

        // Returning the original string keeps its formatting exactly; root.toString() would
        // re-serialize it compactly.
        if (changed) root.toString() else subscriptionContent // UNCHANGED if already fine
    } catch (e: Exception) {
        // The config is returned as is; a following checkConfig reports the problem.
        Log.w(TAG, "repair skipped (config not parseable): ${e.message}")
        subscriptionContent
    }

    /**
     * Sets `certificate.store` to `mozilla` when the config does not set one.
     */
    private fun ensureMozillaCertStore(root: JSONObject): Boolean {
        val cert = root.optJSONObject("certificate") ?: JSONObject().also {
            root.put("certificate", it)
        }
        // A store that is already set, whatever its value, is left alone and reports no change; a
        // freshly created certificate object always gets one.
        if (!cert.isNull("store")) return false
        cert.put("store", "mozilla")
        return true
    }

    /**
     * For `tun` inbounds: routes all addresses through the tunnel and drops
     * route exclusions.
     */
    private fun ensureLegacyDefaultRoute(root: JSONObject): Boolean {
        // With no inbounds array there is nothing to patch; non-object entries and inbounds that
        // are not tun are skipped.
        val inbounds = root.optJSONArray("inbounds") ?: return false
        var changed = false
        for (i in 0 until inbounds.length()) {
            val inbound = inbounds.optJSONObject(i) ?: continue
            if (inbound.optString("type") != "tun") continue
            if (inbound.isNull("route_address")) {
                // Both the IPv4 and the IPv6 default range, so traffic of either family enters the
                // tunnel.
                inbound.put("route_address", JSONArray().put("0.0.0.0/0").put("::/0"))
                changed = true
            }
            // Removed so that no address is carved out of those default ranges.
            if (!inbound.isNull("route_exclude_address")) {
                inbound.remove("route_exclude_address")
                changed = true
            }
        }
        return changed
    }

    // ---- RU-direct repair -------------------------------------------------

    /**
     * Ensures an `ip_is_private -> direct` rule after the first `hijack-dns`
     * rule (or at the end when there is none); an existing one placed at or
     * before that rule is moved.
     */
    private fun ensurePrivateDirect(route: JSONObject, directTag: String): Boolean {
        // The rules array is created if absent, so the new rule has somewhere to go.
        val rules = route.optJSONArray("rules") ?: JSONArray().also { route.put("rules", it) }
        val firstHijackDns = firstHijackDnsIndex(rules)
        var existing = -1
        for (i in 0 until rules.length()) {
            val r = rules.optJSONObject(i) ?: continue
            // A match needs ip_is_private true and exactly directTag as outbound; a private rule
            // to another outbound does not count.
            if (r.optBoolean("ip_is_private") && r.optString("outbound") == directTag) {
                existing = i; break
            }
        }
        // Nothing to do when the rule already sits after the first hijack-dns, or when there is no
        // hijack-dns at all. Example: [private, sniff, hijack-dns] has the rule at 0 and
        // hijack-dns at 2, so the rule is moved.
        if (existing >= 0 &&
            (firstHijackDns < 0 || existing > firstHijackDns)
        ) return false
        // Copies the array without the old entry and puts the copy into route at once. The hijack
        // index is then recomputed on this shorter list; in the example it drops from 2 to 1, so
        // the rule lands at 2: [sniff, hijack-dns, private].
        val usable = if (existing >= 0) {
            JSONArray().also { a -> for (i in 0 until rules.length()) if (i != existing) a.put(rules.get(i)) }.also { route.put("rules", it) }
        } else rules
        val rule = JSONObject().put("ip_is_private", true).put("action", "route").put("outbound", directTag)
        val hijackIdx = firstHijackDnsIndex(usable)
        val at = if (hijackIdx >= 0) hijackIdx + 1 else usable.length()
        insertAll(route, "rules", usable, listOf(rule), at)
        return true
    }

    /**
     * Adds two direct rules, the extra apexes first and then all RU suffixes. This is skipped when
     * some rule already sends a domain_suffix list holding every ruDirectSuffixes entry to
     * directTag. Only the suffix rule is checked, so a config that has it without the apex rule is
     * left unchanged.
     */
    private fun ensureRuDirect(route: JSONObject, directTag: String): Boolean {
        val rules = route.optJSONArray("rules") ?: JSONArray().also { route.put("rules", it) }
        for (i in 0 until rules.length()) {
            val rule = rules.optJSONObject(i) ?: continue
            if (rule.optString("outbound") != directTag) continue
            val suffixes = rule.optJSONArray("domain_suffix") ?: continue
            // Extra suffixes in that rule are allowed; insertion happens only when some expected
            // suffix is missing.
            if (containsAllStrings(suffixes, ruDirectSuffixes)) return false
        }

        // Both rules land together at bypassInsertIndex, after the leading sniff/hijack-dns rules.
        insertAll(
            route, "rules", rules,
            listOf(
                JSONObject()
                    .put("domain", jsonArrayOf(ruExtraDirectApexes))
                    .put("action", "route").put("outbound", directTag),
                JSONObject()
                    .put("domain_suffix", jsonArrayOf(ruDirectSuffixes))
                    .put("action", "route").put("outbound", directTag),
            ),
            bypassInsertIndex(rules),
        )
        return true
    }

    /**
     * Default mode. Removes route rules that send only RU domains or RU rule sets to a direct
     * outbound, and DNS rules that send them to a local server. It then drops RU rule_set entries
     * that no rule references any more. If no rule was removed, nothing is pruned, so unused RU
     * rule sets that were already in the config stay.
     */
    private fun stripRuDirect(root: JSONObject, route: JSONObject): Boolean {
        val directTags = directOutboundTags(root)
        // A DNS server counts as local when its type is local or its detour is one of the direct
        // outbounds.
        val localDnsTags = localDnsServerTags(root, directTags)
        val routeRules = route.optJSONArray("rules") ?: JSONArray()
        var stripped = false

        // 1. remove RU bypass rules that go to a direct outbound / local DNS server
        var cleanedRules = removeWhere(routeRules) { matchesRuRouteBypass(directTags, it) }
            ?.also { route.put("rules", it); stripped = true }
            ?: routeRules

        val dns = root.optJSONObject("dns")
        var cleanedDns = dns?.optJSONArray("rules") ?: JSONArray()
        if (dns != null) {
            // On removal, the cleaned array replaces dns.rules and is also kept for the reference
            // scan below.
            removeWhere(cleanedDns) { matchesRuDnsBypass(localDnsTags, it) }
                ?.also { dns.put("rules", it); cleanedDns = it; stripped = true }
        }
        if (!stripped) return false

        // 2. prune RU rule_set tags that nothing references anymore
        route.optJSONArray("rule_set")?.let { ruleSets ->
            val used = HashSet<String>()
            // References are gathered from the cleaned route and DNS rules. Only tags in
            // ruRuleSetTags can be removed, so other unreferenced rule sets stay.
            collectRuleSetRefs(cleanedRules, used)
            collectRuleSetRefs(cleanedDns, used)
            removeWhere(ruleSets) { isUnusedRuRuleSet(used, it) }
                ?.let { route.put("rule_set", it) }
        }
        return true
    }

    // ---- blocked-only -----------------------------------------------------

    /**
     * Routes only the listed blocked domains and Telegram ranges through the
     * proxy, everything else goes direct; DNS rules are set up the same way.
     */
    private fun ensureBlockedOnly(root: JSONObject, route: JSONObject): Boolean {
        var changed = false
        val rules = route.optJSONArray("rules") ?: JSONArray().also { route.put("rules", it) }
        // A rule that already carries the full blocked suffix list wins, so a second run reuses
        // its outbound instead of guessing again from route.final and the outbound list.
        val proxyTag = existingBlockedOutbound(rules) ?: resolveProxyTag(root, route)
        // The direct outbound is found or created before final is set, so final names an outbound
        // that exists.
        val directTag = ensureDirectOutbound(root)

        // Everything not matched by the proxy rules below falls through to direct.
        if (route.optString("final") != directTag) {
            route.put("final", directTag)
            changed = true
        }
        // Without a proxy tag, no proxy rules are added. final has already been switched to
        // direct, so changed reflects only that switch.
        if (proxyTag == null) {
            Log.e(TAG, "blocked-only: proxy-entrypoint \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u2014 fail-open (\u0432\u0441\u0451 direct)")
            return changed
        }

        // At most three rules: apex domains, dotted suffixes and the CIDR ranges.
        val prefix = ArrayList<JSONObject>(3)
        // Domain and CIDR injections are checked separately, so a config missing only the CIDR
        // rule gets just that one.
        if (!hasBlockedInjection(rules)) {
            prefix.add(JSONObject().put("domain", jsonArrayOf(blockedOnlyApexDomains)).put("action", "route").put("outbound", proxyTag))
            prefix.add(JSONObject().put("domain_suffix", jsonArrayOf(blockedOnlyDomainSuffixes)).put("action", "route").put("outbound", proxyTag))
        }
        if (!hasTelegramCidrInjection(rules, proxyTag)) {
            prefix.add(JSONObject().put("ip_cidr", jsonArrayOf(telegramIpCidrs)).put("action", "route").put("outbound", proxyTag))
        }
        if (prefix.isNotEmpty()) {
            insertAll(route, "rules", rules, prefix, bypassInsertIndex(rules))
            changed = true
        }

        val dns = root.optJSONObject("dns")
        if (dns != null) {
            val servers = dns.optJSONArray("servers")
            if (servers != null) {
                val proxyOutbounds = proxyOutboundTags(root)
                // Prefers a server whose detour is the proxy tag or any non-terminal outbound;
                // failing that, one whose tag contains remote or proxy, case-insensitively.
                val proxyDns =
                    firstServerTag(servers) { matchesDetourTag(proxyTag, proxyOutbounds, it) }
                        ?: firstServerTag(servers) { isRemoteOrProxyTag(it) }
                // Prefers a local-type or direct-detour server whose tag also contains local or
                // direct; failing that, the first local-type or direct-detour server whatever its
                // tag.
                val localDns =
                    firstServerTag(servers) { isLocalDnsFor(directTag, it) }
                        ?: firstServerTag(servers) { isLocalOrDetourTo(directTag, it) }
                // Both servers must be found; otherwise DNS is left untouched while the route
                // changes above stand.
                if (proxyDns != null && localDns != null) {
                    var dnsRules = dns.optJSONArray("rules") ?: JSONArray().also {
                        dns.put("rules", it)
                    }
                    val dnsPrefix = ArrayList<JSONObject>(2)
                    if (!hasBlockedInjection(dnsRules)) {
                        dnsPrefix.add(JSONObject().put("domain", jsonArrayOf(blockedOnlyApexDomains)).put("action", "route").put("server", proxyDns))
                        dnsPrefix.add(JSONObject().put("domain_suffix", jsonArrayOf(blockedOnlyDomainSuffixes)).put("action", "route").put("server", proxyDns))
                    }
                    // A catch-all rule is one with exactly the two keys action=route and
                    // server=localDns. The injected domain rules have three keys, so they never
                    // count.
                    val hasUnmatchedLocalRule = (0 until dnsRules.length()).any { idx ->
                        val rule = dnsRules.optJSONObject(idx) ?: return@any false
                        rule.optString("server") == localDns &&
                            rule.optString("action") == "route" && rule.length() == 2
                    }
                    if (dnsPrefix.isNotEmpty()) {
                        // dnsRules is reassigned to the merged array, so the next insert builds on
                        // it rather than on the stale copy.
                        dnsRules = insertAll(dns, "rules", dnsRules, dnsPrefix, 0)
                        changed = true
                    }
                    if (!hasUnmatchedLocalRule) {
                        // Index 2 is just after the two rules this call inserts at 0; minOf keeps
                        // it in range for shorter lists. Example: an empty rules list gets the two
                        // proxy rules, then the catch-all at 2.
                        insertAll(dns, "rules", dnsRules, listOf(JSONObject().put("action", "route").put("server", localDns)), minOf(2, dnsRules.length()))
                        changed = true
                    }
                    if (dns.optString("final") != localDns) {
                        dns.put("final", localDns)
                        changed = true
                    }
                }
            }
        }
        return changed
    }

    /**
     * Tags of direct-type outbounds in config order. The LinkedHashSet keeps that order, so
     * repair's firstOrNull picks the first one; blank tags are skipped.
     */
    private fun directOutboundTags(root: JSONObject): Set<String> {
        val outbounds = root.optJSONArray("outbounds") ?: return emptySet()
        val tags = LinkedHashSet<String>()
        for (i in 0 until outbounds.length()) {
            val outbound = outbounds.optJSONObject(i) ?: continue
            val tag = outbound.optString("tag")
            if (tag.isNotBlank() && outbound.optString("type") == "direct") tags.add(tag)
        }
        return tags
    }

    private fun localDnsServerTags(root: JSONObject, directOutbounds: Set<String>): Set<String> {
        val dns = root.optJSONObject("dns") ?: return emptySet()
        val servers = dns.optJSONArray("servers") ?: return emptySet()
        val tags = LinkedHashSet<String>()
        for (i in 0 until servers.length()) {
            val server = servers.optJSONObject(i) ?: continue
            val tag = server.optString("tag")
            if (tag.isNotBlank() &&
                (server.optString("type") == "local" ||
                    directOutbounds.contains(server.optString("detour")))
            ) tags.add(tag)
        }
        return tags
    }

    /**
     * The target must be a direct outbound, and the rest of the rule must be an RU bypass pattern
     * once the target keys are ignored.
     */
    private fun matchesRuRouteBypass(directOutbounds: Set<String>, rule: JSONObject): Boolean =
        directOutbounds.contains(rule.optString("outbound")) &&
            isRuBypassRule(rule, ruRouteRuleKeys)

    private fun matchesRuDnsBypass(localDnsTags: Set<String>, rule: JSONObject): Boolean =
        localDnsTags.contains(rule.optString("server")) &&
            isRuBypassRule(rule, ruDnsRuleKeys)

    /**
     * True only for an RU tag that none of the remaining rules references.
     */
    private fun isUnusedRuRuleSet(used: HashSet<String>, ruleSet: JSONObject): Boolean =
        ruleSet.optString("tag").let { it in ruRuleSetTags && it !in used }

    /**
     * Example: [sniff, hijack-dns, X, hijack-dns] gives max(3+1, 2) = 4. [sniff, sniff] with no
     * hijack-dns gives max(0, 2) = 2.
     */
    private fun bypassInsertIndex(rules: JSONArray): Int =
        maxOf(lastHijackDnsIndex(rules) + 1, headBlockEndIndex(rules))

    private fun collectRuleSetRefs(rules: JSONArray, out: MutableSet<String>) {
        for (i in 0 until rules.length()) {
            val rule = rules.optJSONObject(i) ?: continue
            // rule_set may be a single string or an array; both are collected.
            stringList(rule.opt("rule_set"))?.let(out::addAll)
        }
    }

    /**
     * Any other type, including a missing key, yields null, which callers treat as no tags.
     */
    private fun stringList(value: Any?): List<String>? = when (value) {
        is JSONArray -> (0 until value.length()).map { value.optString(it) }
        is String -> listOf(value)
        else -> null
    }

    /** Index of the first `hijack-dns` rule, or -1. */
    private fun firstHijackDnsIndex(rules: JSONArray): Int {
        for (i in 0 until rules.length()) if (rules.optJSONObject(i)?.optString("action") == "hijack-dns") return i
        return -1
    }

    private fun lastHijackDnsIndex(rules: JSONArray): Int {
        var last = -1
        for (i in 0 until rules.length()) if (rules.optJSONObject(i)?.optString("action") == "hijack-dns") last = i
        return last
    }

    private val headBlockActions = setOf("sniff", "hijack-dns")

    /**
     * Counts the leading rules whose action is sniff or hijack-dns. It stops at the first other
     * action, a rule with no action (optString gives an empty string) or a non-object entry.
     */
    private fun headBlockEndIndex(rules: JSONArray): Int {
        var i = 0
        while (i < rules.length()) {
            val action = rules.optJSONObject(i)?.optString("action") ?: break
            if (action !in headBlockActions) break
            i++
        }
        return i
    }

    /**
     * A rule qualifies only if its keys, apart from ignoredKeys, are rule_set, domain and
     * domain_suffix, each non-empty. Any other key rejects it, and tokens are lowercased before
     * matching.
     */
    private fun isRuBypassRule(rule: JSONObject, ignoredKeys: Set<String>): Boolean {
        val apexTokens = ArrayList<String>()
        val ruleSetTags = ArrayList<String>()
        val keys = rule.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key in ignoredKeys) continue
            when (key) {
                "rule_set" -> {
                    val tags = stringList(rule.opt(key))
                    if (tags.isNullOrEmpty()) return false
                    ruleSetTags.addAll(tags)
                }
                "domain", "domain_suffix" -> {
                    val tokens = stringList(rule.opt(key))
                    if (tokens.isNullOrEmpty()) return false
                    tokens.forEach { apexTokens.add(it.lowercase()) }
                }
                else -> return false
            }
        }
        if (apexTokens.isEmpty() && ruleSetTags.isEmpty()) return false

        //   <ru-blanket>                                      -> bypass
        //   one or more ruKnownTokens (every token)           -> bypass
        //   anything out of vocabulary                        -> NOT bypass
        if (apexTokens.isNotEmpty()) {
            // A single blanket token makes the whole rule a bypass, even next to unknown tokens or
            // non-RU rule sets. Example: [".ru", "example.org"] gives true, while [".example.org"]
            // gives false.
            if (apexTokens.any { token -> ruBlanketSuffixes.any { token.endsWith(it) } }) return true
            if (apexTokens.any { it !in ruKnownTokens }) return false
        }
        // When all domain tokens passed and there are no rule_set tags, the rule is a bypass. Any
        // rule_set tags must all be RU tags.
        return if (ruleSetTags.isNotEmpty()) ruleSetTags.all { it in ruRuleSetTags } else true
    }

    /**
     * Entries are read with optString and duplicates collapse. True when every expected string is
     * present; extra entries are allowed.
     */
    private fun containsAllStrings(array: JSONArray, expected: Collection<String>): Boolean {
        val values = HashSet<String>(array.length() * 2)
        for (i in 0 until array.length()) values.add(array.optString(i))
        return values.containsAll(expected)
    }

    /**
     * Non-object entries are always kept and the input is not modified. A null return means
     * nothing matched, which callers use as their no-change signal.
     */
    private fun removeWhere(array: JSONArray, predicate: (JSONObject) -> Boolean): JSONArray? {
        var removed = 0
        val kept = JSONArray()
        for (i in 0 until array.length()) {
            val entry = array.optJSONObject(i)
            if (entry != null && predicate(entry)) removed++ else kept.put(array.get(i))
        }
        return if (removed == 0) null else kept
    }

    /**
     * at is clamped to 0..length, and the items go before the element at that index. Example: [a,
     * b] with at 1 gives [a, items, b]; at 5 is clamped to 2 and gives [a, b, items]. The merged
     * array replaces container[key].
     */
    private fun insertAll(container: JSONObject, key: String, array: JSONArray, items: List<JSONObject>, at: Int): JSONArray {
        val idx = at.coerceIn(0, array.length())
        val merged = JSONArray()
        for (i in 0 until array.length()) {
            if (i == idx) items.forEach(merged::put)
            merged.put(array.get(i))
        }
        // Covers appending, including an empty array where the loop never runs.
        if (idx >= array.length()) items.forEach(merged::put)
        container.put(key, merged)
        return merged
    }

    private fun jsonArrayOf(values: List<String>): JSONArray = JSONArray().also { a -> values.forEach(a::put) }

    // ---- local rule_set: remote -> binary + path ---------------------------

    /**
     * Replaces remote RU rule sets with local binary files from [localRuleSetDir]
     * (see [copyLocalRuRuleSets]).
     */
    private fun replaceRuRuleSets(route: JSONObject, localRuleSetDir: String): Boolean {
        // Each remote RU entry is replaced in place by a fresh object, so its other fields such as
        // url are dropped. The path <dir>/<tag>.srs matches the file names copyLocalRuRuleSets
        // writes.
        val ruleSets = route.optJSONArray("rule_set") ?: return false
        var changed = false
        for (i in 0 until ruleSets.length()) {
            val ruleSet = ruleSets.optJSONObject(i) ?: continue
            val tag = ruleSet.optString("tag")
            if (tag !in ruRuleSetTags || ruleSet.optString("type") != "remote") continue
            ruleSets.put(
                i,
                JSONObject()
                    .put("type", "local")
                    .put("tag", tag)
                    .put("format", "binary")
                    .put("path", File(localRuleSetDir, "$tag.srs").path),
            )
            changed = true
        }
        return changed
    }

    /**
     * Copies the bundled RU rule sets from assets into `<filesDir>/geo/`.
     * Returns that directory or null on failure (then the remote rule sets stay).
     */
    private fun copyLocalRuRuleSets(): String? {
        return try {
            val app = Application.application
            val dir = File(app.filesDir, "geo")
            if (!dir.exists() && !dir.mkdirs()) {
                throw java.io.IOException("cannot create ${dir.path}")
            }
            for (tag in ruRuleSetTags) {
                val assetPath = "geo/$tag.srs"
                val target = File(dir, "$tag.srs")
                // Rewrite only when the size of the bundled asset differs from the copy on disk.
                val assetSize = app.assets.open(assetPath).use { input ->
                    var n = 0L
                    val buf = ByteArray(8192)
                    while (true) {
                        val read = input.read(buf)
                        if (read < 0) break
                        n += read
                    }
                    n
                }
                // An equal size counts as up to date; contents are not compared.
                if (target.exists() && target.length() == assetSize) continue
                // Write atomically (tmp -> rename) so a half-written file is never used.
                val tmp = File(dir, "$tag.srs.tmp")
                app.assets.open(assetPath).use { input ->
                    tmp.outputStream().use { out -> input.copyTo(out) }
                }
                // A failed rename throws, and the catch then returns null, so the caller keeps the
                // remote rule sets.
                if (!tmp.renameTo(target)) {
                    throw java.io.IOException("cannot replace ${target.path}")
                }
            }
            // Returned only after every tag's file is in place.
            dir.path
        } catch (e: Exception) {
            Log.e(TAG, "copy local RU rule sets failed", e)
            null
        }
    }

    // ---- fetch (device header + host fallback) -----------------------------

    /** Fetches the subscription config, repairs it and validates it with libbox. */
    suspend fun fetchRepairedConfig(customUrl: String, ruDirectMode: Boolean, blockedOnlyMode: Boolean): String {
        // Runs for each host attempt. A null body becomes an IOException, and a body not starting
        // with '{' becomes NotJson; leading whitespace therefore counts as not JSON.
        val content = APIHostFallback.fetch(customUrl, NETWORK_TIMEOUT_MS) { host, timeout ->
            val headers = Collections.singletonMap("X-Vapen-Device", VapenDevice.id())
            val body = HTTPClient.getStringOrNull(host, timeout, headers)
                ?: throw IOException("таймаут загрузки конфигурации подписки")
            if (body.startsWith("{")) APIHostFallback.Attempt.Success(body)
            else APIHostFallback.Attempt.NotJson // not a JSON response
        }
        // Catches an empty or whitespace-only successful response.
        if (content.isBlank()) error("пустой ответ подписки")
        // Copying runs before repair, so localRuleSetDir is either a ready directory or null. The
        // legacy tun patch applies below API 28.
        val repaired = repair(
            content,
            androidLegacy = Build.VERSION.SDK_INT < 28,
            ruDirectMode = ruDirectMode,
            blockedOnlyMode = blockedOnlyMode,
            localRuleSetDir = copyLocalRuRuleSets(),
        )
        // A config libbox rejects fails here with an explicit error.
        Libbox.checkConfig(repaired)
        return repaired
    }

    // ---- const lists -------------------------------------------------------

    /**
     * Extra RU domains routed direct on top of the blanket TLD suffixes.
     */
    val ruExtraDirectApexes: List<String> = listOf(
        // Yandex estate.
        "yandex.net", "yandex.st", "yastatic.net", "yandex.com",
        "yandexcloud.net", "yandex.com.tr", "yadi.sk", "ya.cc",
        // VK / Mail.ru estate.
        "vk.com", "vk.me", "userapi.com", "vkuservideo.net",
        "vkuseraudio.net", "vkuserlive.net", "vkuser.net", "mycdn.me",
        // Marketplaces / retail.
        "avito.st", "wbstatic.net", "ozon.com", "lenta.com",
        "2gis.com", "youdrive.today",
        // Banks / payments.
        "sberbank.com", "alfabank.com", "alfabank.st", "vtb.com",
        "vtb24.com", "rencredit.com", "uralsib.com", "sovcombank.com",
        "payture.com", "robokassa.com", "best2pay.net",
        // Streaming.
        "okko.tv", "premier.one", "more.tv", "zvuk.com",
        // Airlines / travel.
        "pobeda.aero", "aeroflot.com", "onetwotrip.com", "level.travel",
    )

    /**
     * Dotted forms, so that subdomains match as suffixes; ensureRuDirect and isRuBypassRule both
     * depend on them.
     */
    private val ruExtraDirectSuffixes: List<String> = ruExtraDirectApexes.map { ".$it" }

    /** All direct suffixes (tokens with leading dot). */
    private val ruDirectSuffixes: List<String> = ruBlanketSuffixes + ruExtraDirectSuffixes

    /**
     * Every token a RU bypass rule may consist of: blanket suffixes, extra apexes
     * and their dotted suffixes. A rule with any other domain is not a RU bypass.
     */
    private val ruKnownTokens: Set<String> =
        (ruBlanketSuffixes + ruExtraDirectApexes + ruExtraDirectSuffixes).toSet()

    /**
     * Used as exact domain rules; blockedOnlyDomainSuffixes adds the dotted forms. An earlier
     * injection is detected by the full suffix list, so adding a domain makes previously injected
     * rules count as absent, and a new set is inserted.
     */
    private val blockedOnlyApexDomains = listOf(
        "instagram.com", "cdninstagram.com", "facebook.com", "fbcdn.net", "fb.com", "facebook.net", "meta.com", "threads.net",
        "twitter.com", "x.com", "twimg.com", "t.co", "linkedin.com", "licdn.com", "soundcloud.com", "signal.org", "torproject.org", "rutracker.org", "rutracker.net",
        "youtube.com", "youtu.be", "ytimg.com", "googlevideo.com", "ggpht.com", "discord.com", "discord.gg", "discordapp.com", "discordapp.net", "discord.media",
        "telegram.org", "t.me", "telegram.me", "telegra.ph", "telesco.pe", "tdesktop.com", "cdn-telegram.org", "whatsapp.com", "whatsapp.net", "wa.me",
        "meduza.io", "bbc.com", "bbc.co.uk", "dw.com", "currenttime.tv", "svoboda.org", "radiosvoboda.org",
    )

    /**
     * IPv4 and IPv6 ranges routed to the proxy tag. As with the domain list, changing it makes
     * earlier injections no longer count as present.
     */
    private val telegramIpCidrs = listOf(
        "91.108.56.0/22", "91.108.4.0/22", "91.108.8.0/22", "91.108.16.0/22", "91.108.12.0/22",
        "149.154.160.0/20", "91.105.192.0/23", "91.108.20.0/22", "185.76.151.0/24",
        "2001:b28:f23d::/48", "2001:b28:f23f::/48", "2001:67c:4e8::/48", "2001:b28:f23c::/48", "2a0a:f280::/32",
    )

    private val blockedOnlyDomainSuffixes = blockedOnlyApexDomains.map { ".$it" }

    /**
     * Outbounds of type direct, block or dns are skipped. Example: selector "p" plus leaves "a"
     * and "b" with an empty final gives the single group "p". Two selectors and two leaves with no
     * usable final give null.
     */
    private fun resolveProxyTag(root: JSONObject, route: JSONObject): String? {
        val outbounds = root.optJSONArray("outbounds") ?: return null
        val terminal = setOf("direct", "block", "dns")
        val allProxy = LinkedHashSet<String>()
        val groups = ArrayList<String>()
        val leaves = ArrayList<String>()
        for (i in 0 until outbounds.length()) {
            val outbound = outbounds.optJSONObject(i) ?: continue
            val tag = outbound.optString("tag")
            val type = outbound.optString("type")
            if (tag.isBlank() || type in terminal) continue
            allProxy.add(tag)
            when (type) {
                "selector", "urltest" -> groups.add(tag)
                else -> leaves.add(tag)
            }
        }
        val final = route.optString("final")
        if (final.isNotBlank() && allProxy.contains(final)) return final
        if (groups.size == 1) return groups[0]
        if (leaves.size == 1) return leaves[0]
        return null
    }

    /**
     * Reuses the first direct outbound with a non-blank tag. Otherwise it appends one named
     * direct, or vapen-direct when another outbound already uses the tag direct.
     */
    private fun ensureDirectOutbound(root: JSONObject): String {
        val outbounds = root.optJSONArray("outbounds") ?: JSONArray().also {
            root.put("outbounds", it)
        }
        val tags = LinkedHashSet<String>()
        var direct: String? = null
        for (i in 0 until outbounds.length()) {
            val outbound = outbounds.optJSONObject(i) ?: continue
            val tag = outbound.optString("tag")
            if (tag.isNotBlank()) tags.add(tag)
            if (direct == null && outbound.optString("type") == "direct" && tag.isNotBlank()) {
                direct = tag
            }
        }
        direct?.let { return it }

        val generated = if ("direct" in tags) "vapen-direct" else "direct"
        outbounds.put(JSONObject().put("type", "direct").put("tag", generated))
        return generated
    }

    /**
     * Returns the outbound of the first rule whose domain_suffix holds every blocked suffix; rules
     * without an outbound are skipped.
     */
    private fun existingBlockedOutbound(rules: JSONArray): String? {
        for (i in 0 until rules.length()) {
            val rule = rules.optJSONObject(i) ?: continue
            val tag = rule.optString("outbound").takeIf { it.isNotBlank() } ?: continue
            val suffixes = rule.optJSONArray("domain_suffix") ?: continue
            if (containsAllStrings(suffixes, blockedOnlyDomainSuffixes)) return tag
        }
        return null
    }

    /**
     * Ignores the rule's target, so it works for both route rules and DNS rules.
     */
    private fun hasBlockedInjection(rules: JSONArray): Boolean {
        for (i in 0 until rules.length()) {
            val rule = rules.optJSONObject(i) ?: continue
            val suffixes = rule.optJSONArray("domain_suffix") ?: continue
            if (containsAllStrings(suffixes, blockedOnlyDomainSuffixes)) return true
        }
        return false
    }

    /**
     * Unlike the domain check, this one also requires the rule to target proxyTag.
     */
    private fun hasTelegramCidrInjection(rules: JSONArray, proxyTag: String): Boolean {
        for (i in 0 until rules.length()) {
            val rule = rules.optJSONObject(i) ?: continue
            if (rule.optString("outbound") != proxyTag) continue
            if (containsAllStrings(rule.optJSONArray("ip_cidr") ?: continue, telegramIpCidrs)) {
                return true
            }
        }
        return false
    }

    private fun proxyOutboundTags(root: JSONObject): Set<String> {
        val outbounds = root.optJSONArray("outbounds") ?: return emptySet()
        val terminal = setOf("direct", "block", "dns")
        return buildSet {
            for (i in 0 until outbounds.length()) {
                val outbound = outbounds.optJSONObject(i) ?: continue
                val tag = outbound.optString("tag")
                if (tag.isNotBlank() && outbound.optString("type") !in terminal) add(tag)
            }
        }
    }

    /**
     * A blank detour never matches, so servers without a detour are not taken as proxy DNS.
     */
    private fun matchesDetourTag(
        tag: String,
        proxyOutbounds: Set<String>,
        server: JSONObject,
    ): Boolean {
        val detour = server.optString("detour")
        return detour.isNotBlank() && (detour == tag || detour in proxyOutbounds)
    }

    private fun isRemoteOrProxyTag(server: JSONObject): Boolean =
        tagLooksLike(server, listOf("remote", "proxy"))

    private fun isLocalOrDetourTo(directTag: String, server: JSONObject): Boolean =
        server.optString("type") == "local" || server.optString("detour") == directTag

    /**
     * Same test as isLocalOrDetourTo, plus a tag hint; for example, a local server tagged
     * "Local-DNS" passes.
     */
    private fun isLocalDnsFor(directTag: String, server: JSONObject): Boolean =
        (server.optString("type") == "local" || server.optString("detour") == directTag) &&
            tagLooksLike(server, listOf("local", "direct"))

    /**
     * A matching server with a blank tag is skipped, and the search goes on to later servers.
     */
    private fun firstServerTag(servers: JSONArray, predicate: (JSONObject) -> Boolean): String? {
        for (i in 0 until servers.length()) {
            val server = servers.optJSONObject(i)?.takeIf(predicate) ?: continue
            tagOrNull(server)?.let { return it }
        }
        return null
    }

    private fun tagOrNull(server: JSONObject): String? =
        server.optString("tag").takeIf { it.isNotBlank() }

    /**
     * Lowercases the tag and checks for plain substrings, so "my-Remote-dns" matches "remote".
     */
    private fun tagLooksLike(server: JSONObject, substrings: List<String>): Boolean {
        val tag = tagOrNull(server)?.lowercase() ?: return false
        return substrings.any(tag::contains)
    }
}
