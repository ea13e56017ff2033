package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

// Базовый URL подписки — Settings.vapenSubBase.
internal suspend fun MainActivity.loadActiveSubBase() = Settings.vapenSubBase
