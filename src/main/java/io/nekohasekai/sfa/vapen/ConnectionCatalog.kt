package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.utils.HTTPClient
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ConnectionCatalog {

    sealed interface PersistSelectionAction {
        data object KeepCurrent : PersistSelectionAction
        data class Persist(val memberTag: String?) : PersistSelectionAction
    }

    /**
     * What changing the server does for the current entry: [Local] switches
     * the `proxy` selector to a member tag resolved offline from the config,
     * [Reseed] is used when no such member could be resolved.
     */
    sealed interface ChangeEntryAction {
        data class Local(val tag: String) : ChangeEntryAction
        data object Reseed : ChangeEntryAction
    }

    data class SelectionReconciliation(
        val entry: String,
        val region: String,
        val missedResponses: Int,
        val reset: Boolean,
    )

    fun changeEntryAction(configJson: String, current: UiConnection): ChangeEntryAction {
        // Auto: the tag SelectorReapply would apply.
        // Concrete: the member tag resolved for this connection.
        // Anything that is not a selector member degrades to a reseed.
        val tag = if (current.isAuto) SelectorReapply.tagToApply(null, configJson)
        else resolveMemberTag(configJson, current)
        /**
         * Both the auto tag and a resolved member must be listed in the `proxy` selector, or the
         * action is Reseed.
         */
        return if (tag != null && selectorMembersFrom(outboundsFrom(configJson)).contains(tag)) {
            ChangeEntryAction.Local(tag)
        } else {
            ChangeEntryAction.Reseed
        }
    }

    private const val MISSING_SELECTION_CONFIRMATIONS = 3

    private val KNOWN_LOADS = setOf("low", "mid", "high", "unknown")

    val DEFAULT_AUTO = UiConnection(
        id = "auto",
        label = "Авто",
        flags = "⚡",
        entry = "auto",
        regionId = "auto",
        matchKeywords = emptyList(),
        isAuto = true,
        isDefault = true,
    )

    // ===== Канал (bridge → один entry)

    // True when the tag contains at least one regional-indicator symbol (flag emoji).
    private fun hasFlag(tag: String): Boolean {
        var i = 0
        while (i < tag.length) {
            val cp = tag.codePointAt(i)
            if (cp in 0x1F1E6..0x1F1FF) return true
            // Code points outside the BMP take two chars, so the index advances by charCount.
            i += Character.charCount(cp)
        }
        return false
    }

    // Drops regional-indicator symbols (flag emoji) and the rocket emoji U+1F680.
    private fun String.stripFlags(): String {
        val sb = StringBuilder()
        var i = 0
        while (i < length) {
            val cp = codePointAt(i)
            if (cp !in 0x1F1E6..0x1F1FF && cp != 0x1F680) sb.appendCodePoint(cp)
            i += Character.charCount(cp)
        }
        return sb.toString()
    }

    suspend fun fetch(token: String? = null): List<UiConnection>? = fetch(
        token = token,
        primary = { t -> withContext(Dispatchers.IO) { ApiHttp.getWithHostFallback("https://catalog.example/connections", t) } },
        fallback = {
            APIHostFallback.fetch("https://catalog.example/tv/connections", 30_000L) { candidate, timeout ->
                val raw = withContext(Dispatchers.IO) { HTTPClient.getStringOrNull(candidate, timeout) }
                    ?: throw IOException("таймаут загрузки каталога")
                // Only a body starting with "[" counts as a catalog. Anything else is reported as
                // NotJson instead of being handed to parseCatalog.
                if (raw.startsWith("[")) APIHostFallback.Attempt.Success(raw)
                else APIHostFallback.Attempt.NotJson
            }
        },
    )

    internal suspend fun fetch(
        token: String?,
        primary: suspend (String) -> ApiHttp.Response?,
        fallback: suspend () -> String?,
    ): List<UiConnection>? {
        // A null or blank token skips the primary request entirely.
        if (!token.isNullOrBlank()) {
            val response = runCatching { primary(token) }.getOrNull()
            // A 401 is rethrown instead of falling back. Network errors and other codes fall
            // through to the fallback.
            if (response?.code == 401) throw AuthRepository.UnauthorizedException()
            // A null response gives a null code, which is outside 200..299, so `!!` below only
            // runs on a non-null response.
            val authoritative = if (response?.code in 200..299) {
                runCatching { parseCatalog(response!!.body) }.getOrNull()
            } else null
            // A parsed catalog with only auto rows is treated like a failure, and the fallback is
            // tried.
            if (authoritative != null && isUsableCatalog(authoritative)) return authoritative
        }
        // Fallback or parse errors yield null, as does a catalog without a concrete row.
        return runCatching {
            fallback()?.let { parseCatalog(it) }
        }.getOrNull()?.takeIf { isUsableCatalog(it) }
    }

    /**
     * A usable catalog contains at least one CONCRETE (non-auto) region.
     * Shared by both branches of [fetch] so the rule cannot diverge.
     */
    internal fun isUsableCatalog(catalog: List<UiConnection>): Boolean = catalog.any { !it.isAuto }

    fun parseCatalog(raw: String): List<UiConnection> = parseServerList(JSONArray(raw))

    private fun parseServerList(arr: JSONArray): List<UiConnection> = buildList {
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // Rows with a missing or blank id are skipped. A blank entry or region becomes "auto",
            // and a load outside KNOWN_LOADS becomes "unknown".
            val id = o.optString("id").takeIf { it.isNotBlank() } ?: continue
            add(
                UiConnection(
                    id = id,
                    label = o.optString("label"),
                    flags = o.optString("flags"),
                    entry = o.optString("entry").ifBlank { "auto" },
                    regionId = o.optString("region_id").ifBlank { "auto" },
                    matchKeywords = o.optJSONArray("match_keywords")?.toStringList().orEmpty(),
                    isAuto = o.optString("kind") == "auto",
                    isDefault = o.optBoolean("is_default", false),
                    status = o.optString("status").ifBlank { "unknown" },
                    exitFlag = o.optNonBlank("exit_flag"),
                    exitName = o.optNonBlank("exit_name"),
                    viaFlag = o.optNonBlank("via_flag"),
                    routeHint = o.optNonBlank("route_hint"),
                    load = o.optNonBlank("load")?.let { value -> value.takeIf { it in KNOWN_LOADS } ?: "unknown" },
                ),
            )
        }
    }

    /**
     * Checks isNull first because org.json's optString returns the text "null" for a JSON null,
     * which would otherwise pass as a non-blank value.
     */
    private fun JSONObject.optNonBlank(key: String): String? =
        if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

    // ===== Fallback из sing-box конфигурации
    //
    // Берём proxy selector из конфигурации и вытаскиваем из тегов
    // permanent-регионы.
    //
    // Тег sing-box имеет вид: "🇩🇪 Немцы 1" / "🇪🇪→🇷🇺 15"
    // Permanent-ключ   :   "🇩🇪 Немецкие контейнеры" / "🇪🇪→🇷🇺"
    //
    // Сопоставление: нормализуем и сравниваем с allowlist'ой.

    private fun outboundsFrom(configJson: String): JSONArray? = runCatching {
        JSONObject(configJson).optJSONArray("outbounds")
    }.getOrNull()

    private fun selectorMembersFrom(arr: JSONArray?): List<String> {
        if (arr == null) return emptyList()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Only the first outbound tagged "proxy" is used. A selector without outbounds gives
            // an empty list.
            if (o.optString("tag") == "proxy") {
                return o.optJSONArray("outbounds")?.toStringList().orEmpty()
            }
        }
        return emptyList()
    }

    private fun urltestTagFrom(arr: JSONArray?): String? {
        if (arr == null) return null
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            if (o.optString("type") == "urltest") {
                // The first urltest outbound with a non-blank tag wins.
                o.optString("tag").takeIf { it.isNotBlank() }?.let { return it }
            }
        }
        return null
    }

    fun urltestTag(configJson: String): String? = urltestTagFrom(outboundsFrom(configJson))

    private fun JSONArray.toStringList(): List<String> = buildList {
        for (i in 0 until length()) {
            val s = optString(i)
            if (s.isNotBlank()) add(s)
        }
    }

    /**
     * Example: "🇩🇪 Немцы (1)" → "немцы".
     */
    private fun normalizeMemberName(name: String): String =
        name.stripFlags().trim()
            // убрать хвостовой номер в скобках: "Немцы (1)" → "Немцы"
            .replace(Regex("\\s*\\(\\d+\\)\\s*$"), "")
            .trim()
            // убрать хвостовой суффикс "Vapen X" (напр., "Vapen 1", "Vapen 2") —
            // sing-box теги могут иметь вид "🇩🇪 Немцы Vapen 2"
            .replace(Regex("\\s+vapen\\s*\\S*$", RegexOption.IGNORE_CASE), "")
            .trim()
            .lowercase()

    /**
     * Проверяет: этот member-tag из sing-box совпадает ли с permanent-регионом.
     */
    private fun isPermanent(member: String, allow: Set<String>): Boolean {
        // An empty allowlist, for example from a malformed cache, rejects every member, leaving
        // only the auto row.
        if (allow.isEmpty()) return false
        val n = normalizeMemberName(member)
        return n.isNotBlank() && n in allow
    }

    /**
     * Follows the selector/urltest chain (first member of each group, at most
     * four hops) from [tag], or from the urltest group when [tag] is null, and
     * returns the display name of the protocol it ends on.
     */
    fun protocolLabelFor(configJson: String, tag: String?): String? {
        val arr = outboundsFrom(configJson) ?: return null
        val byTag = HashMap<String, JSONObject>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val t = o.optString("tag")
            // When tags repeat, the later outbound wins.
            if (t.isNotBlank()) byTag[t] = o
        }
        var current = tag ?: urltestTagFrom(arr) ?: return null
        // The hop limit ends cyclic or deeply nested groups with null.
        for (hop in 0 until 4) {
            val o = byTag[current] ?: return null
            val type = o.optString("type")
            if (type != "selector" && type != "urltest") {
                return ProtocolNames.displayName(type)
            }
            val outs = o.optJSONArray("outbounds") ?: break
            current = outs.optString(0) ?: break
        }
        return null
    }

    // ===== Сериализация для кэша

    /**
     * Множество permanent-регионов, полученное из канала.
     * Одна норма: имя из бриджа ↔ имя в sing-box теге.
     */
    fun regionAllowlist(catalog: List<UiConnection>): Set<String> = buildSet {
        for (c in catalog) {
            if (c.isAuto) continue
            // compound labels are split on " → "; every part counts
            val regions = c.label.split(" → ")
            for (r in regions) {
                val n = r.stripFlags().trim().lowercase()
                // Fragments shorter than three characters are dropped from the allowlist.
                if (n.length >= 3) add(n)
            }
            // также из match_keywords
            for (kw in c.matchKeywords) {
                val n = kw.stripFlags().trim().lowercase()
                if (n.length >= 3) add(n)
            }
        }
    }

    fun serializeAllowlist(allow: Set<String>): String =
        JSONArray().apply { allow.forEach(::put) }.toString()

    fun deserializeAllowlist(raw: String): Set<String> =
        runCatching { JSONArray(raw).toStringList().toHashSet() }.getOrDefault(emptySet())

    fun serializeCatalog(catalog: List<UiConnection>): String =
        JSONArray().apply {
            catalog.forEach { c ->
                put(
                    JSONObject().apply {
                        put("id", c.id)
                        put("label", c.label)
                        put("flags", c.flags)
                        put("entry", c.entry)
                        put("region_id", c.regionId)
                        put("match_keywords", JSONArray().apply { c.matchKeywords.forEach(::put) })
                        // parseCatalog treats only "auto" as auto, so isAuto round-trips.
                        // exactMemberTag and hasAuthoritativeId are not written.
                        put("kind", if (c.isAuto) "auto" else "region")
                        put("is_default", c.isDefault)
                        put("status", c.status)
                        // Null optional fields are omitted, and optNonBlank reads them back as
                        // null.
                        if (c.exitFlag != null) put("exit_flag", c.exitFlag)
                        if (c.exitName != null) put("exit_name", c.exitName)
                        if (c.viaFlag != null) put("via_flag", c.viaFlag)
                        if (c.routeHint != null) put("route_hint", c.routeHint)
                        if (c.load != null) put("load", c.load)
                    },
                )
            }
        }.toString()

    fun persistSelectionAction(current: UiConnection?, resolvedMemberTag: String?): PersistSelectionAction {
        // Rows built by fallbackFromConfig have hasAuthoritativeId = false, so a config-derived
        // selection is never persisted.
        if (current == null || !current.hasAuthoritativeId) return PersistSelectionAction.KeepCurrent
        // Auto persists with a null tag, which savedTagFor turns into "".
        if (current.isAuto || resolvedMemberTag != null) {
            return PersistSelectionAction.Persist(resolvedMemberTag)
        }
        // A concrete region without a resolved selector member keeps the
        // current selection instead of persisting an unresolved one.
        return PersistSelectionAction.KeepCurrent
    }

    // Persist → its member tag ("" when none); KeepCurrent → null.
    fun savedTagFor(action: PersistSelectionAction): String? =
        (action as? PersistSelectionAction.Persist)?.let { it.memberTag ?: "" }

    // ===== Offline fallback

    /**
     * Build a region catalog directly from the sing-box config.
     * Walks the members of the `proxy` selector; the urltest group and
     * members without a flag are skipped; members whose names pass the
     * allowlist become selectable regions on the given [entry].
     */
    fun fallbackFromConfig(configJson: String, entry: String, allow: Set<String>): List<UiConnection> {
        val arr = outboundsFrom(configJson)
        val selector = selectorMembersFrom(arr)
        val urltest = urltestTagFrom(arr)
        // DEFAULT_AUTO always comes first, so the result is never empty and defaultOf always has a
        // row.
        val result = mutableListOf(DEFAULT_AUTO)

        for (member in selector) {
            // пропустить urltest-группу и теги без флага
            if (member == urltest) continue
            if (!hasFlag(member)) continue
            // The member's number after the last space is dropped; the rest is matched against the
            // allowlist and used as id and label.
            val name = member.substringBeforeLast(' ').trim()
            if (name.isBlank() || !isPermanent(name, allow)) continue

            val id = name.lowercase()
            result += UiConnection(
                id = id,
                label = name,
                flags = extractLastFlag(name) ?: "",
                entry = entry,
                regionId = name.lowercase(),
                matchKeywords = listOf(name.lowercase()),
                isAuto = false,
                exactMemberTag = member,
                hasAuthoritativeId = false,
            )
        }

        return result
    }

    // Returns the last pair of regional-indicator symbols (a flag emoji) in the label.
    fun extractLastFlag(label: String): String? {
        var last: String? = null
        var i = 0
        while (i < label.length) {
            val cp = label.codePointAt(i)
            val len = Character.charCount(cp)
            // An indicator needs a following code point. A lone trailing indicator is ignored.
            if (cp in 0x1F1E6..0x1F1FF && i + len < label.length) {
                val next = label.codePointAt(i + len)
                if (next in 0x1F1E6..0x1F1FF) {
                    val pairLen = Character.charCount(next)
                    // Pairs are consumed left to right, so "🇪🇪→🇷🇺" returns "🇷🇺".
                    last = label.substring(i, i + len + pairLen)
                    i += len + pairLen
                    continue
                }
            }
            i += len
        }
        return last
    }

    fun defaultOf(catalog: List<UiConnection>): UiConnection =
        catalog.firstOrNull { it.isDefault } ?: catalog.firstOrNull { it.isAuto } ?: catalog.first()

    fun selected(catalog: List<UiConnection>, entry: String, regionId: String): UiConnection =
        catalog.firstOrNull { it.entry == entry && it.regionId == regionId } ?: defaultOf(catalog)

    /**
     * Resolves which [selected] id a screen should highlight.
     *
     * With [authoritative] the matching row or the catalog default is used
     * ([selected]). Otherwise only an exact `(entry, region)` match counts and
     * an unknown current connection yields [regionId] itself instead of
     * collapsing to the catalog default.
     */
    fun selectedId(
        catalog: List<UiConnection>,
        entry: String,
        regionId: String,
        authoritative: Boolean,
    ): String = if (authoritative) {
        selected(catalog, entry, regionId).id
    } else {
        // An unknown selection stays highlighted under its own regionId instead of jumping to the
        // default.
        catalog.firstOrNull { it.entry == entry && it.regionId == regionId }?.id ?: regionId
    }

    /**
     * Keeps the saved selection while it is in the catalog. A missing one is
     * kept until it has been absent [MISSING_SELECTION_CONFIRMATIONS] times in
     * a row, then reset to the catalog default.
     */
    fun reconcileSelection(
        catalog: List<UiConnection>,
        entry: String,
        region: String,
        missedResponses: Int,
    ): SelectionReconciliation {
        // Any response that contains the selection clears the miss counter, so only consecutive
        // absences count.
        if (catalog.any { it.entry == entry && it.regionId == region }) {
            return SelectionReconciliation(entry, region, 0, false)
        }
        // With MISSING_SELECTION_CONFIRMATIONS = 3, absences 1 and 2 keep the selection with the
        // counter at 1 and 2. The third consecutive absence resets it to the default and sets the
        // counter to 0.
        val missed = missedResponses + 1
        if (missed < MISSING_SELECTION_CONFIRMATIONS) {
            return SelectionReconciliation(entry, region, missed, false)
        }
        val fallback = defaultOf(catalog)
        // defaultOf throws if the catalog is empty.
        return SelectionReconciliation(fallback.entry, fallback.regionId, 0, true)
    }

    /**
     * Maps a concrete connection onto a member tag of the config's `proxy`
     * selector, or null when none matches (always null for auto).
     */
    fun resolveMemberTag(configJson: String, current: UiConnection): String? {
        if (current.isAuto) return null
        val members = selectorMembersFrom(outboundsFrom(configJson))

        // An exact member tag recorded for this connection wins while it is
        // still a selector member.
        current.exactMemberTag?.takeIf { it in members }?.let { return it }

        // Next: the first member containing the last flag of `current.flags`.
        val egress = extractLastFlag(current.flags)
        // Matching is a substring test on the raw tag. This step is skipped when flags hold no
        // full flag pair.
        members.firstNotNullOfOrNull { m -> if (egress != null && m.contains(egress)) m else null }
            ?.let { return it }
        // Then: the first member containing a keyword of at least four
        // characters, case-insensitively.
        members.firstNotNullOfOrNull { m ->
            current.matchKeywords.firstNotNullOfOrNull { kw ->
                if (kw.length >= 4 && m.lowercase().contains(kw.lowercase())) m else null
            }
        }?.let { return it }
        return null
    }
}
