package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.database.Settings

/** Where the last server catalog and its region allowlist are kept, as JSON text. */
interface ConnectionCatalogCache {
    var catalogJson: String
    var allowlistJson: String
}

object SettingsConnectionCatalogCache : ConnectionCatalogCache {
    override var catalogJson: String
        get() = Settings.vapenConnectionCatalog
        set(value) {
            Settings.vapenConnectionCatalog = value
        }
    override var allowlistJson: String
        get() = Settings.vapenRegionAllowlist
        set(value) {
            Settings.vapenRegionAllowlist = value
        }
}

/** The connections to show, and whether they came from the server (authoritative). */
data class ConnectionLoad(val items: List<UiConnection>, val fromServer: Boolean)
