/*
 * Checks that Settings writes through to its key-value Room database and that the preference data
 * store removes and narrows values as expected. It also checks that logging out resets every
 * session key. reopen builds a second handle on the same settings.db, so reads through it show
 * what actually reached the database.
 */
package io.nekohasekai.sfa.database

import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.database.preference.KeyValueDatabase
import io.nekohasekai.sfa.database.preference.KeyValueEntity
import io.nekohasekai.sfa.database.preference.RoomPreferenceDataStore
import io.nekohasekai.sfa.vapen.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters

// Settings opens its file in the first test's data directory, which the reopen check reads.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    /**
     * Robolectric runs tests on the main thread, so Room would refuse these synchronous DAO calls
     * without allowMainThreadQueries.
     */
    private fun reopen() = Room.databaseBuilder(Application.application, KeyValueDatabase::class.java, "settings.db").allowMainThreadQueries().build()

    @Test
    fun aSettingPersistsAndDefaultsApply() {
        // These defaults hold only if nothing earlier in the process stored a value for these
        // keys.
        assertEquals("auto", Settings.vapenEntry)
        assertEquals(true, Settings.vapenRuDirect)
        Settings.vapenEntry = "de"
        Settings.vapenRuDirect = false
        Settings.vapenSelectionMisses = 2
        // The stored generation is expected to be 1, which assumes the counter started at 0 and
        // was bumped once.
        Settings.bumpConfigGeneration()
        assertEquals("de", Settings.vapenEntry)
        val again = reopen()
        val store = RoomPreferenceDataStore(again.keyValuePairDao())
        // These are the raw key names Settings stores under; a renamed key would make each read
        // fall back to the default given here.
        assertEquals("de", store.getString("vapen_entry", "auto"))
        assertEquals(false, store.getBoolean("vapen_ru_direct", true))
        assertEquals(2, store.getInt("vapen_selection_misses", 0))
        assertEquals(1L, store.getLong("vapen_config_generation", 0L))
        again.close()
    }

    @Test
    fun nullStringRemovesAndIntNarrows() {
        val store = RoomPreferenceDataStore(reopen().keyValuePairDao())
        store.putString("k", "v")
        // Putting null removes the key, so later reads return the given default, or null when no
        // default is given.
        store.putString("k", null)
        assertNull(store.getString("k"))
        assertEquals("d", store.getString("k", "d"))
        store.putLong("n", 4_294_967_297L)
        // 4_294_967_297 is 2^32 + 1; reading it as an Int keeps only the low 32 bits, which gives
        // 1.
        assertEquals(1, store.getInt("n", 0))
        val dao = reopen().keyValuePairDao()
        // An entity written straight through the DAO with a Boolean is readable by the data store,
        // so both paths share one encoding.
        dao.put(KeyValueEntity("b").put(true))
        assertEquals(true, RoomPreferenceDataStore(dao).getBoolean("b"))
    }

    @Test
    fun logoutClearsTheSession() = runBlocking {
        Settings.vapenJwt = "jwt"
        Settings.vapenAccountLabel = "me@example"
        Settings.vapenSubBase = "https://gateway.service.example/sub/t"
        Settings.vapenEntry = "de"
        Settings.vapenRegion = "fra"
        Settings.vapenSelectedTag = "🇩🇪 Немцы 1"
        Settings.vapenSelectionMisses = 2
        Settings.vapenSelectionFallbackToAuto = true
        Settings.vapenConnectionCatalog = "[]"
        Settings.vapenRegionAllowlist = "[\"немцы\"]"
        // logout is a suspend call, which is why the test body uses runBlocking.
        AuthRepository.logout()
        // In the order of the list below: token, label and subscription base become empty, entry
        // and region go back to auto, and the tag, catalog and allowlist become empty.
        assertEquals(listOf("", "", "", "auto", "auto", "", "", ""),
            listOf(Settings.vapenJwt, Settings.vapenAccountLabel, Settings.vapenSubBase, Settings.vapenEntry,
                Settings.vapenRegion, Settings.vapenSelectedTag, Settings.vapenConnectionCatalog, Settings.vapenRegionAllowlist))
        // The miss counter and the fallback flag also return to their zero values.
        assertEquals(0, Settings.vapenSelectionMisses)
        assertEquals(false, Settings.vapenSelectionFallbackToAuto)
    }
}
