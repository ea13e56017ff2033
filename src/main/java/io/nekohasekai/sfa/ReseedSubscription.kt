/*
 * Reseeds the subscription for a connection; once it is seeded, the same epoch and connection go
 * to reselectOnMain.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.UiConnection

internal suspend fun MainActivity.reseedSubscription(subBase: String, connection: UiConnection, epoch: Int) {
    subscriptionRepo.reseedForConnection(
        subBase = subBase,
        connection = connection,
        epoch = epoch,
        onSeeded = { reselectOnMain(epoch, connection) },
    )
}
