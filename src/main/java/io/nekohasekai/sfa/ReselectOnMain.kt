package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.UiConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Переносит (epoch, connection) в reselectConnection на главном потоке.
internal suspend fun MainActivity.reselectOnMain(epoch: Int, connection: UiConnection) {
    // The seeded callback is reached from an IO context, so reselection is switched to Main.
    withContext(Dispatchers.Main) {
        reselectConnection(epoch, connection)
    }
}
