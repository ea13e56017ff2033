/*
 * Keeps the app's settings in a Room key-value database and exposes each one as a typed property
 * delegated to a shared preference data store, with a default supplied per key. Creating the data
 * store touches the lazily built database, so the database opens when the object is first
 * initialized. Room queries run on coroutines on the global scope rather than on a fixed executor.
 */
package io.nekohasekai.sfa.database

import androidx.room.Room
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.constant.SettingsKey
import io.nekohasekai.sfa.database.preference.KeyValueDatabase
import io.nekohasekai.sfa.database.preference.RoomPreferenceDataStore
import io.nekohasekai.sfa.ktx.boolean
import io.nekohasekai.sfa.ktx.int
import io.nekohasekai.sfa.ktx.long
import io.nekohasekai.sfa.ktx.string
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Settings {

    private val instance by lazy { getDatabase() }
    /**
     * Initializing this field forces the lazy instance, so the database is built as soon as the
     * object loads.
     */
    val dataStore = RoomPreferenceDataStore(instance.keyValuePairDao())

    // Room queries are dispatched as coroutines on the global scope
    private fun runInScope(runnable: Runnable) {
        // Each query task is launched as its own coroutine on the default dispatcher, so separate
        // tasks are not ordered with respect to each other.
        GlobalScope.launch { runnable.run() }
    }

    private fun getDatabase(): KeyValueDatabase {
        val app = Application.application
        // The parent directory is created before Room opens the file; a null parent is skipped.
        app.getDatabasePath("settings.db").apply {
            parentFile?.mkdirs()
        }
        // Main-thread queries let property reads and writes block the caller. Destructive
        // migration drops all stored settings when the schema changes.
        return Room.databaseBuilder(app, KeyValueDatabase::class.java, "settings.db")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .enableMultiInstanceInvalidation()
            .setQueryExecutor { runInScope(it) }
            .build()
    }

    var selectedProfile by dataStore.long(SettingsKey.SELECTED_PROFILE) { -1L }
    var allowBypass by dataStore.boolean(SettingsKey.ALLOW_BYPASS) { false }
    var systemProxyEnabled by dataStore.boolean(SettingsKey.SYSTEM_PROXY_ENABLED) { true }

    var vapenEntry by dataStore.string(SettingsKey.VAPEN_ENTRY) { "auto" }
    var vapenRegion by dataStore.string(SettingsKey.VAPEN_REGION) { "auto" }
    var vapenDeviceId by dataStore.string(SettingsKey.VAPEN_DEVICE_ID) { "" }

    var vapenSubBase by dataStore.string(SettingsKey.VAPEN_SUB_BASE) { "" }
    var vapenRegionAllowlist by dataStore.string(SettingsKey.VAPEN_REGION_ALLOWLIST) { "" }
    var vapenConnectionCatalog by dataStore.string(SettingsKey.VAPEN_CONNECTION_CATALOG) { "" }
    var vapenSelectionMisses by dataStore.int(SettingsKey.VAPEN_SELECTION_MISSES) { 0 }
    var vapenSelectionFallbackToAuto by dataStore.boolean(SettingsKey.VAPEN_SELECTION_FALLBACK_TO_AUTO) { false }

    var vapenJwt by dataStore.string(SettingsKey.VAPEN_JWT) { "" }
    var vapenAccountLabel by dataStore.string(SettingsKey.VAPEN_ACCOUNT_LABEL) { "" }
    var vapenRuDirect by dataStore.boolean(SettingsKey.VAPEN_RU_DIRECT) { true }
    var vapenBlockedOnly by dataStore.boolean(SettingsKey.VAPEN_BLOCKED_ONLY) { false }
    var vapenLockPause by dataStore.boolean(SettingsKey.VAPEN_LOCK_PAUSE) { false }
    var vapenSelectedTag by dataStore.string(SettingsKey.VAPEN_SELECTED_TAG) { "" }
    var vapenConfigGeneration by dataStore.long(SettingsKey.VAPEN_CONFIG_GENERATION) { 0L }
    var vapenPausedByLock by dataStore.boolean(SettingsKey.VAPEN_PAUSED_BY_LOCK) { false }

    /**
     * Reads the stored long and writes it back increased by one, so the first call after the 0L
     * default stores 1.
     */
    fun bumpConfigGeneration() {
        vapenConfigGeneration += 1
    }

}
