/*
 * Bundles three persisted selection values into one return value for the caller.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

// Entry, region и misses из настроек.
internal suspend fun MainActivity.loadConnectionsState(): Triple<String, String, Int> {
    val entry = Settings.vapenEntry
    val region = Settings.vapenRegion
    val misses = Settings.vapenSelectionMisses
    // Order is entry, region, misses.
    return Triple(entry, region, misses)
}
