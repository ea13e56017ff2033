package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.vapen.ConnectionSelection

// Сохранённый выбор из настроек.
internal suspend fun MainActivity.loadSavedSelection(): ConnectionSelection = ConnectionSelection(
    entry = Settings.vapenEntry,
    region = Settings.vapenRegion,
    tag = Settings.vapenSelectedTag,
)
