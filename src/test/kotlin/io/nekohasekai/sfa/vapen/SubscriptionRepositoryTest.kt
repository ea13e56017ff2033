/*
 * Tests SubscriptionRepository seeding and reseeding a profile from a subscription link. Every
 * test shares one EpochGuard so it can show that a stale generation writes nothing. setUp clears
 * the selected profile to -1 and fixes the routing settings. A seed is expected to create a
 * remote, auto-updating Vapen profile and one pending UpdateProfile work.
 */
package io.nekohasekai.sfa.vapen

import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SubscriptionRepositoryTest {
    /**
     * parseSubscriptionUrl strips the /sing_box suffix, so base is the bare /sub/<token> link.
     */
    private val base = VapenContract.parseSubscriptionUrl("https://gateway.service.example/sub/demo/sing_box")!!
    private lateinit var repo: SubscriptionRepository
    private val session = EpochGuard()

    @Before
    fun setUp() {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
        // -1 lets the unknown-token test show that no profile was selected.
        Settings.selectedProfile = -1L
        Settings.vapenRuDirect = true
        Settings.vapenBlockedOnly = false
        repo = SubscriptionRepository(Application.application.filesDir, session)
    }

    @Test
    fun seedFromASubscriptionLink() = runBlocking {
        repo.seedIfNeeded(base, "auto")
        val config = repo.readConfigTextOrEmpty()
        // checkConfig throws on a config the engine would reject.
        Libbox.checkConfig(config)
        assertTrue(config.contains("\".xn--p1ai\"") && config.contains("🇩🇪Германия 1"))
        val profile = ProfileManager.get(Settings.selectedProfile)!!
        // The profile's URL is the subscription URL built from base with entry auto.
        assertEquals(listOf("Vapen", TypedProfile.Type.Remote, VapenContract.subscriptionUrl(base, "auto"), true),
            listOf(profile.name, profile.typed.type, profile.typed.remoteURL, profile.typed.autoUpdate))
        val work = WorkManager.getInstance(Application.application).getWorkInfosForUniqueWork("UpdateProfile").get()
        // The unique UpdateProfile chain must hold exactly one work that has not finished.
        assertFalse(work.single().state.isFinished)
    }

    @Test
    fun anUnknownTokenWritesNothing() {
        assertThrows(APIHostFallback.ClientResponseException::class.java) {
            runBlocking { repo.seedIfNeeded("https://gateway.service.example/sub/nope", "auto") }
        }
        // The rejected token leaves both the config and the selected profile untouched.
        assertEquals("", repo.readConfigTextOrEmpty())
        assertEquals(-1L, Settings.selectedProfile)
    }

    @Test
    fun reseedForAnEntryAndAConnection() = runBlocking {
        repo.seedIfNeeded(base, "auto")
        // Reseeding with entry bridge is expected to put the Estonian member into the config.
        repo.reseedForEntry(subBase = base, freshEntry = "bridge")
        assertTrue(repo.readConfigTextOrEmpty().contains("🇪🇪Эстония 1"))
        val catalog = ConnectionCatalog.fetch(null)!!
        repo.reseedForConnection(subBase = base, connection = catalog.first { it.id == "main-fi" })
        assertTrue(repo.readConfigTextOrEmpty().contains("🇫🇮Финляндия 1"))
        // Reseeding from the main-fi row puts entry main into the profile's URL.
        assertTrue(ProfileManager.get(Settings.selectedProfile)!!.typed.remoteURL.endsWith("&entry=main"))
        // A newer change supersedes this one: nothing is written.
        val stale = session.capture()
        session.bump()
        val before = repo.readConfigTextOrEmpty()
        // Kotlin's coroutine CancellationException is this java.util.concurrent class on the JVM,
        // so this catches a coroutine cancellation.
        assertThrows(CancellationException::class.java) { runBlocking { repo.reseedForEntry(base, "bridge", expectedGeneration = stale) } }
        assertEquals(before, repo.readConfigTextOrEmpty())
    }
}
