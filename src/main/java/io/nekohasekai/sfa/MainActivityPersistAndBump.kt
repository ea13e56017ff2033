package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

/**
 * Persist a setting, then bump configGeneration — in that order, on one coroutine.
 */
internal suspend fun persistAndBump(persist: () -> Unit) {
  persist()
  // Runs only after persist returns; if persist throws, the generation is not bumped.
  Settings.bumpConfigGeneration()
}
