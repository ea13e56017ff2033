/*
 * Runs the profile-update worker once through WorkManager under Robolectric and checks that it
 * rewrote the selected profile's file and moved its update time forward. The test seeds a
 * subscription profile and blanks its file so that any refresh shows. It then enqueues a one-time
 * request and polls the work state, pumping the main looper between polls, until the work finishes
 * or a 20-second budget runs out.
 */
package io.nekohasekai.sfa.bg

import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.vapen.EpochGuard
import io.nekohasekai.sfa.vapen.SubscriptionRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class UpdateProfileWorkTest {
    @Test
    fun theWorkerRefreshesTheProfileFile() = runBlocking {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
        // The lookup below expects the seeded profile to be the selected one, and the !! fails the
        // test if nothing got selected.
        Settings.selectedProfile = -1L
        val repo = SubscriptionRepository(Application.application.filesDir, EpochGuard())
        repo.seedIfNeeded("https://gateway.service.example/sub/demo", "auto")
        val profile = ProfileManager.get(Settings.selectedProfile)!!
        // The file now holds only an empty object, so the later check for a proxy tag can pass
        // only if the worker wrote new content.
        File(profile.typed.path).writeText("{}")
        val request = OneTimeWorkRequestBuilder<UpdateProfileWork.UpdateTask>().build()
        val workManager = WorkManager.getInstance(Application.application)
        workManager.enqueue(request).result.get()
        val end = System.currentTimeMillis() + 20_000
        // The deadline is checked together with the state so a stuck worker ends the loop; the
        // assertion below then reports the unfinished state instead of hanging.
        while (workManager.getWorkInfoById(request.id).get()?.state?.isFinished != true && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get()!!.state)
        assertTrue(repo.readConfigTextOrEmpty().contains("\"proxy\""))
        // profile was read before the run, so it still holds the old timestamp, and the fresh read
        // must be strictly later.
        assertTrue(ProfileManager.get(profile.id)!!.typed.lastUpdated.after(profile.typed.lastUpdated))
    }
}
