/*
 * Reads the active subscription base and stored entry, then on the IO dispatcher reseeds
 * subscriptionRepo for them, passing epoch as expectedGeneration and to reload.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.reseedAfterPersist(epoch: Int) {
  val base = activeSubBase()
  val entry = withContext(Dispatchers.IO) { Settings.vapenEntry }

  withContext(Dispatchers.IO) {
    subscriptionRepo.reseedForEntry(
      subBase = base,
      freshEntry = entry,
      expectedGeneration = epoch,
      reload = { reloadAfterReseed(epoch) },
    )
  }
}
