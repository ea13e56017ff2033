/*
 * Holds one picker connection and derives its display texts from the stored fields: a title from
 * exit or route fields, a subtitle from status or route hint, and a via caption.
 */
package io.nekohasekai.sfa.vapen

data class UiConnection(
    val id: String,
    val label: String,
    val flags: String,
    val entry: String,
    val regionId: String,
    val matchKeywords: List<String>,
    val isAuto: Boolean,
    val isDefault: Boolean = false,
    /** degraded | offline | unknown */
    val status: String = "unknown",
    val exactMemberTag: String? = null,
    val hasAuthoritativeId: Boolean = true,
    val exitFlag: String? = null,
    val exitName: String? = null,
    /** Transit flag, shown as the via caption. */
    val viaFlag: String? = null,
    val routeHint: String? = null,
    val load: String? = null,
) {
    /** Exit flag and name when known; otherwise flag and label segments of the route, paired up. */
    fun getDisplayTitle(): String {
        val cleanExit = exitName?.takeIf { it.isNotBlank() }
        if (cleanExit != null) {
            val flag = exitFlag?.takeIf { it.isNotBlank() }
            return if (flag != null) "${flag} ${cleanExit}" else cleanExit
        }
        // Example: flags "A → B" and label "X → Y" pair into "A X → B Y"; a blank flag part leaves
        // only its name.
        val flagParts = flags.split(" → ")
        val labelParts = label.split(" → ")
        if (flagParts.size == labelParts.size) {
            return flagParts.indices.joinToString(" → ") { i ->
                val flag = flagParts[i].trim()
                val name = labelParts[i].trim()
                if (flag.isEmpty()) name else "$flag $name"
            }
        }
        // Part counts differ, so the whole flags string just prefixes the whole label.
        return if (flags.isEmpty()) label else "$flags $label"
    }

    fun getPickerSubtitle(): String? = when {
        // Status wins, so offline or degraded connections never show their route hint.
        status == "offline" -> "Недоступен"
        status == "degraded" -> "Работает с перебоями"
        !routeHint.isNullOrBlank() -> routeHint
        else -> null
    }

    /** Caption for routed connections: `через <viaFlag>` */
    fun getViaCaption(): String? {
        val flag = viaFlag?.takeIf { it.isNotBlank() } ?: return null
        return "через $flag"
    }

    /**
     * Only offline connections are excluded; degraded and unknown stay selectable.
     */
    val isSelectable: Boolean
        get() = status != "offline"
}
