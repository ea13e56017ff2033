/*
 * Writes the lock-pause toggle to Settings on the IO dispatcher, suspending until written.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun lockPauseToggled(enabled: Boolean) {
  withContext(Dispatchers.IO) { Settings.vapenLockPause = enabled }
}
