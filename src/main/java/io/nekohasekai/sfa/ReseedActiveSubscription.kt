/*
 * Reseeds the active subscription for one connection under the given epoch.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.UiConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.reseedActiveSubscription(connection: UiConnection, epoch: Int) {
    val subBase = activeSubBase()
    // The repository work runs on the IO dispatcher rather than the caller's context.
    withContext(Dispatchers.IO) { reseedSubscription(subBase, connection, epoch) }
}
