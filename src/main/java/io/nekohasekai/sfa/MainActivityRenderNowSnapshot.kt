/*
 * Copies nine vapen settings into a MainActivity.SettingsSnapshot, reading each Settings property
 * once in argument order, so the caller holds plain values instead of querying Settings
 * repeatedly.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

internal suspend fun renderNowSnapshot() = MainActivity.SettingsSnapshot(
    vapenSubBase = Settings.vapenSubBase,
    vapenJwt = Settings.vapenJwt,
    vapenAccountLabel = Settings.vapenAccountLabel,
    vapenRuDirect = Settings.vapenRuDirect,
    vapenBlockedOnly = Settings.vapenBlockedOnly,
    vapenEntry = Settings.vapenEntry,
    vapenRegion = Settings.vapenRegion,
    vapenLockPause = Settings.vapenLockPause,
    vapenSelectionFallbackToAuto = Settings.vapenSelectionFallbackToAuto,
)
