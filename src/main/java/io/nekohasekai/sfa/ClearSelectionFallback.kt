package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

// Сброс флага fallback на auto.
internal suspend fun MainActivity.clearSelectionFallback() {
    // Only this flag changes; misses and the config generation stay as they are.
    Settings.vapenSelectionFallbackToAuto = false
}
