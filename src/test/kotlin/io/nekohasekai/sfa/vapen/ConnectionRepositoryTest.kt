/*
 * Android tests of ConnectionRepository's three sources, tried in order: a server fetch, the
 * cached catalog and allowlist, and rows derived from the config. They also cover
 * SubscriptionStats read from a userinfo header. RecordingCache counts writes to the catalog JSON
 * so a test can tell whether an unchanged server answer was written again.
 */
package io.nekohasekai.sfa.vapen

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import signin.GoogleSignIn

@RunWith(AndroidJUnit4::class)
class ConnectionRepositoryTest {
    /**
     * Only catalogJson writes are counted; the allowlist starts from the constructor argument.
     */
    private class RecordingCache(override var allowlistJson: String = "") : ConnectionCatalogCache {
        var writes = 0
        override var catalogJson: String = ""
            set(value) {
                writes++
                field = value
            }
    }

    @Before
    fun setUp() {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
    }

    @Test
    fun fromTheServerTheCacheIsWrittenOnlyWhenItChanged() = runBlocking {
        // The login has to come before the load because the fetch lambda reads Settings.vapenJwt
        // when load calls it.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, "catalog@example.com")
        AuthRepository.loginWithGoogle(GoogleSignIn.signIn(VapenContract.GOOGLE_SERVER_CLIENT_ID).idToken, "")
        val cache = RecordingCache()
        val repo = ConnectionRepository({ ConnectionCatalog.fetch(Settings.vapenJwt) }, cache)
        // The config lambda throws, so this load passing shows that a server answer never reads
        // the config.
        val load = repo.load("main", "") { error("the config is not read") }
        assertTrue(load.fromServer)
        assertEquals(listOf("auto", "main-de", "main-fi", "main-nl", "bridge-ee"), load.items.map { it.id })
        // A second load with the same server catalog must not write the cache again.
        repo.load("main", "") { "" }
        assertEquals(1, cache.writes)
        // The allowlist is cached as the lowercased region labels of the server rows.
        assertEquals(setOf("германия", "финляндия", "нидерланды", "эстония"), ConnectionCatalog.deserializeAllowlist(cache.allowlistJson))
    }

    @Test
    fun withoutTheServerTheCacheThenTheConfig() = runBlocking {
        // Here fetch with no token still returns a catalog, which then fills the cache.
        val server = ConnectionCatalog.fetch(null)!!
        val cache = RecordingCache("[\"германия\"]").apply { catalogJson = ConnectionCatalog.serializeCatalog(server) }
        // The server lambda yields null, so load falls back to the cached catalog.
        val cached = ConnectionRepository({ null }, cache).load("main", "") { "" }
        assertEquals(false, cached.fromServer)
        // Every cached row comes back with status unknown, although the rows were written from the
        // server catalog.
        assertEquals(setOf("unknown"), cached.items.map { it.status }.toSet())
        // Emptying the catalog cache while keeping the allowlist makes the next load derive rows
        // from the config.
        cache.catalogJson = ""
        val config = """{"outbounds":[{"type":"selector","tag":"proxy","outbounds":["auto","🇩🇪Германия 1","🇫🇮Финляндия 1"]},{"type":"urltest","tag":"auto","outbounds":["🇩🇪Германия 1"]}]}"""
        val derived = ConnectionRepository({ null }, cache).load("main", "") { config }
        // The cached allowlist holds only германия, so the Finnish member gives no row.
        assertEquals(listOf("auto", "🇩🇪германия"), derived.items.map { it.id })
    }

    @Test
    fun anUnauthorizedPrimaryRequestIsRethrown() {
        assertThrows(AuthRepository.UnauthorizedException::class.java) {
            // The forged token makes fetch throw UnauthorizedException, and load passes it on
            // instead of falling back.
            runBlocking { ConnectionRepository({ ConnectionCatalog.fetch("forged") }, RecordingCache()).load("main", "") { "" } }
        }
    }

    @Test
    fun statsFromTheUserinfoHeader() {
        val now = System.currentTimeMillis() / 1000
        val demo = SubscriptionStats.fromUserinfoHeader(SubscriptionStats.fetchUserinfoHeader("https://gateway.service.example/sub/demo"), now)!!
        // 100 shl 30 is 100 GiB.
        assertEquals(100L shl 30, demo.totalBytes)
        assertEquals(30, demo.daysLeft(now))
        val old = SubscriptionStats.fromUserinfoHeader(SubscriptionStats.fetchUserinfoHeader("https://gateway.service.example/sub/old"), now)!!
        assertTrue(old.isExpired())
    }
}
