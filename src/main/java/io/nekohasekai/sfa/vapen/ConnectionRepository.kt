package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConnectionRepository internal constructor(
    private val fetchCatalog: suspend () -> List<UiConnection>?,
    private val cache: ConnectionCatalogCache,
) {

    /**
     * The JWT is read off the main thread, and a blank one is sent as null.
     */
    constructor() : this(
        fetchCatalog = {
            val jwt = withContext(Dispatchers.IO) { Settings.vapenJwt }
            ConnectionCatalog.fetch(jwt.ifBlank { null })
        },
        cache = SettingsConnectionCatalogCache,
    )

    suspend fun load(entry: String, configText: String, readConfigText: () -> String): ConnectionLoad {
        // A null or unusable server response counts the same as none.
        val server = fetchCatalog()?.takeIf(ConnectionCatalog::isUsableCatalog)

        if (server != null) {
            withContext(Dispatchers.IO) {
                val newCatalog = ConnectionCatalog.serializeCatalog(server)
                val newAllowlist = ConnectionCatalog.serializeAllowlist(
                    ConnectionCatalog.regionAllowlist(server),
                )
                // written straight back only when the server copy actually differs from what is stored
                if (cache.catalogJson != newCatalog) cache.catalogJson = newCatalog
                if (cache.allowlistJson != newAllowlist) cache.allowlistJson = newAllowlist
            }
            return ConnectionLoad(server, fromServer = true)
        }

        // No usable server catalog: use the cached one, else derive the list from the config.
        val items = withContext(Dispatchers.IO) {
            // A cached catalog that fails to parse or is empty falls through to the config, and
            // only then is readConfigText called; cached items get status "unknown".
            runCatching { ConnectionCatalog.parseCatalog(cache.catalogJson) }.getOrNull()
                ?.takeIf(List<*>::isNotEmpty)
                ?.map { it.copy(status = "unknown") }
                ?: ConnectionCatalog.fallbackFromConfig(
                    readConfigText(),
                    entry,
                    ConnectionCatalog.deserializeAllowlist(cache.allowlistJson),
                )
        }
        return ConnectionLoad(items, fromServer = false)
    }
}
