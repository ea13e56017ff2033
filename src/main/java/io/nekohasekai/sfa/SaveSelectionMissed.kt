/*
 * Writes a full selection into Settings so that later loads see it as the current one.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.vapen.ConnectionSelection

// Сохраняет выбор, сбрасывает misses и fallback, бампит поколение конфигурации.
internal suspend fun MainActivity.saveSelectionMissed(selection: ConnectionSelection) {
    Settings.vapenEntry = selection.entry
    Settings.vapenRegion = selection.region
    Settings.vapenSelectedTag = selection.tag
    Settings.vapenSelectionMisses = 0
    Settings.vapenSelectionFallbackToAuto = false
    // The generation is bumped last, after every selection field and reset has been written.
    Settings.bumpConfigGeneration()
}
