package io.nekohasekai.sfa.vapen

/**
 * The user's in-app connection choice: entry, region and the manual outbound tag.
 */
data class ConnectionSelection(
    val entry: String,
    val region: String,
    /** The manual outbound tag; empty for [AUTO]. */
    val tag: String,
) {
    /**
     * Returns this selection once an entry was actually applied; otherwise keeps [previous].
     */
    fun afterApply(appliedEntry: String?, previous: ConnectionSelection): ConnectionSelection =
        if (appliedEntry == null) previous else this

    companion object {
        /**
         * Entry and region are both "auto"; the empty tag means no manual outbound was chosen.
         */
        val AUTO = ConnectionSelection("auto", "auto", "")
    }
}
