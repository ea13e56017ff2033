/*
 * Signs in with a Google ID token, fetches subscription details and clears the stored session,
 * exchanging JSON with the auth server through ApiHttp. Login stores the returned access token and
 * an account label in Settings. refreshSubscription needs that token and throws
 * UnauthorizedException without it. Network and Settings work runs on Dispatchers.IO.
 */
package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.database.Settings
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object AuthRepository {

    /**
     * Lets callers tell auth rejection apart from other IOExceptions by type.
     */
    class UnauthorizedException : IOException("401")

    suspend fun loginWithGoogle(idToken: String, fallbackAccountLabel: String) {
        val body = JSONObject().apply { put("id_token", idToken) }.toString()
        val response = withContext(Dispatchers.IO) {
            ApiHttp.postJson("https://auth-server.example/auth/google", body)
        }
        /**
         * Login treats 403 like 401; refreshSubscription maps only 401.
         */
        if (response.code == 401 || response.code == 403) throw UnauthorizedException()
        if (response.code !in 200..299) {
            throw IOException("сервер ответил HTTP ${response.code}")
        }
        val json = JSONObject(response.body)
        val access = json.optString("access_token")
        if (access.isBlank()) throw IOException("сервер не вернул access_token")
        withContext(Dispatchers.IO) {
            Settings.vapenJwt = access
            // A non-blank caller label wins; only a blank one falls back to marzban_username,
            // which may itself be empty.
            Settings.vapenAccountLabel = fallbackAccountLabel
                .ifBlank { json.optString("marzban_username") }
        }
    }

    suspend fun refreshSubscription(): SubscriptionStats {
        val jwt = withContext(Dispatchers.IO) { Settings.vapenJwt }
        // No stored token means no session, so this fails before any network call.
        if (jwt.isBlank()) throw UnauthorizedException()
        val response = withContext(Dispatchers.IO) {
            ApiHttp.getWithHostFallback("https://auth-server.example/me/subscription", jwt)
        }
        if (response.code == 401) throw UnauthorizedException()
        if (response.code !in 200..299) {
            throw IOException("сервер ответил HTTP ${response.code}")
        }
        val json = runCatching { JSONObject(response.body) }
            .getOrElse { throw IOException("некорректный ответ сервера") }
        val subUrl = json.optString("subscription_url")
        if (subUrl.isNotBlank()) {
            val subBase = VapenContract.parseSubscriptionUrl(subUrl)
                ?: subUrl.substringBefore("/sing_box")
            withContext(Dispatchers.IO) { Settings.vapenSubBase = subBase }
        }
        return SubscriptionStats.fromMeSubscription(response.body)
    }

    suspend fun logout() {
        withContext(Dispatchers.IO) {
            clearSession(SettingsAuthSessionStorage.INSTANCE)
        }
    }

    /**
     * Resets token, label and selection state, with entry and region back to "auto".
     */
    internal fun clearSession(storage: AuthSessionStorage) {
        storage.jwt = ""
        storage.accountLabel = ""
        storage.subBase = ""
        storage.entry = "auto"
        storage.region = "auto"
        storage.selectedTag = ""
        storage.selectionMisses = 0
        storage.selectionFallbackToAuto = false
        storage.connectionCatalog = ""
        storage.regionAllowlist = ""
    }
}
