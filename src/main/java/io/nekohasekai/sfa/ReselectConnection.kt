package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.UiConnection
import kotlinx.coroutines.sync.withLock

// Под selectionLock: устаревшая эпоха пропускается, иначе выбор сохраняется и конфигурация перезагружается.
internal suspend fun MainActivity.reselectConnection(epoch: Int, connection: UiConnection) {
    selectionLock.withLock {
        // A stale epoch returns without saving, so an older reseed cannot overwrite a newer
        // selection.
        if (!session.isCurrent(epoch)) return
        // A false result throws IllegalStateException, so the reload is skipped.
        check(persistSelection(connection.entry, connection.regionId)) { "выбранный сервер отсутствует в обновлённой конфигурации" }
        reloadAfterReseed(epoch)
    }
}
