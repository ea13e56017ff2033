/*
 * Fetches subscription config text for a server entry, stores it in one shared file, and points
 * the selected profile at that file, or creates a new auto-updating remote profile when no
 * selected profile exists. The write paths capture a session epoch at call time. They recheck it
 * after the network fetch and again between steps under the config lock, throwing
 * CancellationException once the session has moved on. The save and its follow-up callback run
 * inside NonCancellable, so cancelling the caller cannot split them. After each save the profile
 * updater is reconfigured.
 */
package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.bg.UpdateProfileWork
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile

import java.io.File
import java.util.Date
import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Saves config content to `configs/vapen.json` under [filesDir] and points the selected profile at it,
 * or creates a remote "Vapen" profile with auto-update when no profile is selected.
 */
class SubscriptionRepository(
    private val filesDir: File,
    private val session: EpochGuard
) {

    private fun configFile(): File {
        val dir = File(filesDir, "configs")
        // mkdirs runs on every call so the directory exists before both reads and writes.
        dir.mkdirs()
        return File(dir, "vapen.json")
    }

    // Aborts the work once the session captured at its start is no longer current.
    private fun ensureCurrentSession(epoch: Int) {
        if (!session.isCurrent(epoch)) {
            throw CancellationException("Session changed")
        }
    }

    fun readConfigTextOrEmpty(): String {
        // Any failure, including a missing file, yields an empty string, so callers cannot tell an
        // absent config from an empty one.
        return try { configFile().readText() } catch (_: Throwable) { "" }
    }

    /**
     * The default save lambda reuses this epoch, so the session captured at call time guards both
     * the check before saving and the checks inside saveProfile.
     */
    suspend fun reseedForConnection(
        subBase: String,
        connection: UiConnection,
        epoch: Int = session.capture(),
        fetch: suspend (String) -> String = { url ->
            ConfigRepair.fetchRepairedConfig(
                url,
                Settings.vapenRuDirect,
                Settings.vapenBlockedOnly,
            )
        },
        save: suspend (String, String) -> Unit = { url, content ->
            saveProfile(url, content, epoch)
        },
        onSeeded: suspend () -> Unit = {},
    ) {
        val url = VapenContract.subscriptionUrl(
            subBase,
            connection.entry,
        )
        val rawContent = fetch(url)
        // Continues only when the fetched content still resolves the chosen connection to a Local
        // change action; any other result aborts before anything is written.
        if (ConnectionCatalog.changeEntryAction(rawContent, connection) !is ConnectionCatalog.ChangeEntryAction.Local) {
            error("выбранный сервер отсутствует в обновлённой конфигурации")
        }
        // Checked after the slow fetch: ensureActive reacts to coroutine cancellation, and
        // ensureCurrentSession reacts to a session switch during the fetch.
        currentCoroutineContext().ensureActive()
        ensureCurrentSession(epoch)
        // From here on, the save and the callback both run to completion even if the caller is
        // cancelled.
        withContext(NonCancellable) {
            save(url, rawContent)
            onSeeded()
        }
    }

    /**
     * Same flow as reseedForConnection without the catalog check, so the fetched content is saved
     * whatever entries it holds.
     */
    suspend fun reseedForEntry(
        subBase: String,
        freshEntry: String,
        expectedGeneration: Int = session.capture(),
        fetch: suspend (String) -> String = { url ->
            ConfigRepair.fetchRepairedConfig(
                url,
                Settings.vapenRuDirect,
                Settings.vapenBlockedOnly,
            )
        },
        save: suspend (String, String) -> Unit = { url, content -> saveProfile(url, content, expectedGeneration) },
        reload: suspend () -> Unit = {},
    ) {
        val url = VapenContract.subscriptionUrl(subBase, freshEntry)
        val rawContent = fetch(url)
        currentCoroutineContext().ensureActive()
        ensureCurrentSession(expectedGeneration)
        withContext(NonCancellable) {
            save(url, rawContent)
            reload()
        }
    }

    private suspend fun saveProfile(url: String, content: String, epoch: Int) {
        withConfigLock {
            ensureCurrentSession(epoch)
            // -1 means nothing is selected; an id whose profile no longer exists also falls
            // through to creating a new profile.
            val existingId = Settings.selectedProfile
            val existing = if (existingId == -1L) null else ProfileManager.get(existingId)
            ensureCurrentSession(epoch)
            val file = configFile()
            Settings.bumpConfigGeneration()
            writeTextAtomicLocked(file, content)
            ensureCurrentSession(epoch)
            // An existing profile is repointed at the shared file and new URL instead of being
            // duplicated.
            if (existing != null) {
                existing.typed.remoteURL = url
                existing.typed.path = file.path
                existing.typed.lastUpdated = Date()
                ProfileManager.update(existing)
            } else {
                val typed = TypedProfile().apply {
                    type = TypedProfile.Type.Remote
                    remoteURL = url
                    path = file.path
                    autoUpdate = true
                    autoUpdateInterval = 60
                    lastUpdated = Date()
                }
                ProfileManager.create(Profile(typed = typed, name = "Vapen"))
            }
        }
        // Runs after the lock is released, once the profile change has been stored.
        UpdateProfileWork.reconfigureUpdater()
    }

    suspend fun seedIfNeeded(
        host: String,
        entry: String,
        epoch: Int = session.capture(),
    ) {
        val existingId = Settings.selectedProfile
        // Returns only when the selected id resolves to a stored profile; a stale id still leads
        // to seeding.
        if (existingId != -1L && ProfileManager.get(existingId) != null) return
        upsertProfile(VapenContract.subscriptionUrl(host, entry), epoch)
    }

    private suspend fun upsertProfile(url: String, epoch: Int) {
        val content = ConfigRepair.fetchRepairedConfig(
            url,
            Settings.vapenRuDirect,
            Settings.vapenBlockedOnly
        )
        // A cancellation during the fetch stops here before the lock is taken.
        currentCoroutineContext().ensureActive()
        saveProfile(url, content, epoch)
    }
}
