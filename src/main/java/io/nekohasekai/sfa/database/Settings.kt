package io.nekohasekai.sfa.database

import androidx.room.Room
import io.nekohasekai.sfa.Application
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
     * Reading this property opens the database, so the first access to Settings forces the lazy
     * instance above.
     */
    val dataStore = RoomPreferenceDataStore(instance.keyValuePairDao())

    // Room queries are dispatched as coroutines on the global scope
    private fun runInScope(runnable: Runnable) {
        // Each query runs as a detached coroutine that no caller scope can cancel.
        GlobalScope.launch { runnable.run() }
    }

    private fun getDatabase(): KeyValueDatabase {
        val app = Application.application
        // The parent directory is created before Room opens the file.
        app.getDatabasePath("settings.db").apply {
            parentFile?.mkdirs()
        }
        // Schema version changes fall back to wiping settings.db, so every stored value returns to
        // its default.
        return Room.databaseBuilder(app, KeyValueDatabase::class.java, "settings.db")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .enableMultiInstanceInvalidation()
            .setQueryExecutor { runInScope(it) }
            .build()
    }

    /**
     * Each default applies only while its key is absent from the store.
     */
    var selectedProfile by dataStore.long("selected_profile") { -1L }
    var allowBypass by dataStore.boolean("allow_bypass") { false }
    var systemProxyEnabled by dataStore.boolean("system_proxy_enabled") { true }

    var vapenEntry by dataStore.string("vapen_entry") { "auto" }
    var vapenRegion by dataStore.string("vapen_region") { "auto" }
    var vapenDeviceId by dataStore.string("vapen_device_id") { "" }

    var vapenSubBase by dataStore.string("vapen_sub_base") { "" }
    var vapenRegionAllowlist by dataStore.string("vapen_region_allowlist") { "" }
    var vapenConnectionCatalog by dataStore.string("vapen_connection_catalog") { "" }
    var vapenSelectionMisses by dataStore.int("vapen_selection_misses") { 0 }
    var vapenSelectionFallbackToAuto by dataStore.boolean("vapen_selection_fallback_to_auto") { false }

    var vapenJwt by dataStore.string("vapen_jwt") { "" }
    var vapenAccountLabel by dataStore.string("vapen_account_label") { "" }
    var vapenRuDirect by dataStore.boolean("vapen_ru_direct") { true }
    var vapenBlockedOnly by dataStore.boolean("vapen_blocked_only") { false }
    var vapenLockPause by dataStore.boolean("vapen_lock_pause") { false }
    var vapenSelectedTag by dataStore.string("vapen_selected_tag") { "" }
    var vapenConfigGeneration by dataStore.long("vapen_config_generation") { 0L }
    var vapenPausedByLock by dataStore.boolean("vapen_paused_by_lock") { false }

    /**
     * Read-then-write of the stored value: 0 becomes 1 on the first call.
     */
    fun bumpConfigGeneration() {
        vapenConfigGeneration += 1
    }

}
