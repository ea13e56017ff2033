/*
 * Keeps one unique periodic job that refreshes every remote profile with auto-update on.
 * reconfigureUpdater schedules it at the shortest interval among those profiles, or cancels it
 * when none are left. Each run fetches a repaired config with the current routing switches, writes
 * it under the config lock, and asks a running service to reload when the profile is the selected
 * one. Any failure makes WorkManager retry the whole run.
 */
package io.nekohasekai.sfa.bg

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import io.nekohasekai.sfa.utils.CommandTarget
import io.nekohasekai.sfa.vapen.ConfigRepair
import io.nekohasekai.sfa.vapen.withConfigLock
import io.nekohasekai.sfa.vapen.writeTextAtomicLocked
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

/** Periodic refresh of the remote profiles that have auto-update on. */
class UpdateProfileWork {
    companion object {
        private const val WORK_NAME = "UpdateProfile"

        private suspend fun autoUpdateProfiles(): List<Profile> = ProfileManager.list().filter {
            it.typed.type == TypedProfile.Type.Remote && it.typed.autoUpdate
        }

        /** Schedules the work at the shortest interval of those profiles, or cancels it when there are none. */
        suspend fun reconfigureUpdater() {
            val workManager = WorkManager.getInstance(Application.application)
            val profiles = autoUpdateProfiles()
            if (profiles.isEmpty()) {
                workManager.cancelUniqueWork(WORK_NAME)
                return
            }
            // WorkManager runs periodic work at most every 15 minutes.
            val minutes = profiles.minOf { it.typed.autoUpdateInterval }.coerceAtLeast(15).toLong()
            workManager.enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                PeriodicWorkRequestBuilder<UpdateTask>(minutes, TimeUnit.MINUTES).build(),
            )
        }
    }

    class UpdateTask(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
        override suspend fun doWork(): Result {
            // One failing profile does not stop the others. Any failure retries the whole run,
            // which fetches the successful profiles again too.
            var failed = false
            for (profile in autoUpdateProfiles()) {
                try {
                    val content = ConfigRepair.fetchRepairedConfig(profile.typed.remoteURL, Settings.vapenRuDirect, Settings.vapenBlockedOnly)
                    // The generation bump, the atomic write, lastUpdated and the database update
                    // all happen under one hold of the config lock.
                    withConfigLock {
                        Settings.bumpConfigGeneration()
                        writeTextAtomicLocked(File(profile.typed.path), content)
                        profile.typed.lastUpdated = Date()
                        ProfileManager.update(profile)
                    }
                    // A running service picks up the new file of the selected profile.
                    if (profile.id == Settings.selectedProfile) {
                        // A failed reload is ignored, so it never marks the run as failed.
                        runCatching { CommandTarget.standaloneClient().serviceReload() }
                    }
                } catch (_: Exception) {
                    failed = true
                }
            }
            return if (failed) Result.retry() else Result.success()
        }
    }
}
