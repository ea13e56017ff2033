/*
 * Builds a subscription URL from an endpoint and token, downloads a repaired config for it, saves
 * it as configs/vapen.json and points a profile at that file. Both entry points end in
 * upsertProfile, which updates the selected profile if one is found and otherwise creates a remote
 * one, all inside withConfigLock.
 */
package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import java.io.File

/**
 * Seeds the ProfileManager with the Vapen subscription as a remote profile
 * backed by a local config file.
 *
 * Trigger:
 *  - `seedIfNeeded` : ONLY when no selected profile exists
 *    ([ProfileManager.get] returns null). Keeps an existing profile untouched.
 *  - `reseedForEntry`: swaps the subscription URL unconditionally.
 */
class DefaultSubscriptionRepository(private val filesDir: File) : SubscriptionRepository {

    private fun configFile(): File {
        val configDir = File(filesDir, "configs")
        // mkdirs runs on every call, so the directory exists before any read or write; its result
        // is ignored.
        configDir.mkdirs()
        return File(configDir, "vapen.json")
    }

    override suspend fun seedIfNeeded(endpoint: String, token: String) {
        val selectedId = Settings.selectedProfile
        // -1 means nothing is selected, so the lookup is skipped; a stale id whose profile is gone
        // also counts as missing and leads to seeding.
        val existing = if (selectedId == -1L) null else ProfileManager.get(selectedId)
        if (existing != null) return
        val remoteURL = VapenContract.subscriptionUrl(endpoint, token)
        upsertProfile(remoteURL)
    }

    override suspend fun reseedForEntry(endpoint: String, token: String) {
        val remoteURL = VapenContract.subscriptionUrl(endpoint, token)
        upsertProfile(remoteURL)
    }

    override fun readConfigTextOrEmpty(): String =
        runCatching { configFile().readText() }.getOrDefault("")

    private suspend fun upsertProfile(remoteURL: String) {
        val file = configFile()
        // The fetch runs before the lock is taken, so if it throws, neither the file nor the
        // profile is changed.
        val raw = ConfigRepair.fetchRepairedConfig(remoteURL, Settings.vapenRuDirect, Settings.vapenBlockedOnly)
        withConfigLock {
            Settings.bumpConfigGeneration()
            writeTextAtomicLocked(file, raw)
            // The selection is read again inside the lock, not reused from seedIfNeeded.
            val existing = Settings.selectedProfile.takeIf { it != -1L }?.let { ProfileManager.get(it) }
            if (existing != null) {
                existing.typed.remoteURL = remoteURL
                existing.typed.path = file.path
                existing.typed.lastUpdated = java.util.Date()
                ProfileManager.update(existing)
            } else {
                val typed = TypedProfile().apply {
                    type = TypedProfile.Type.Remote
                    this.remoteURL = remoteURL
                    path = file.path
                    autoUpdate = true
                    autoUpdateInterval = 60
                    lastUpdated = java.util.Date()
                }
                ProfileManager.create(Profile(name = "Vapen", typed = typed), true)
            }
        }
        // Runs after the lock is released, once the profile change is stored.
        io.nekohasekai.sfa.bg.UpdateProfileWork.reconfigureUpdater()
    }
}
