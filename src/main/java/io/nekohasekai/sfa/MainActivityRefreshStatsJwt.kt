/*
 * Returns the saved vapenJwt setting, which callers must treat as nullable.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

internal suspend fun refreshStatsJwt(): String? = Settings.vapenJwt
