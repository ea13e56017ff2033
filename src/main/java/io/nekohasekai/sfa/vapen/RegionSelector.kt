package io.nekohasekai.sfa.vapen

import android.util.Log

import io.nekohasekai.libbox.LogEntry
import io.nekohasekai.libbox.OutboundGroup
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.utils.CommandClient
import io.nekohasekai.sfa.utils.CommandTarget

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Выбор «ноды по запросу»: выбирает member в selectable-группе sing-box
 * через CommandTarget.standaloneClient().
 */
class RegionSelector(private val scope: CoroutineScope) {

    companion object {
        private const val TAG = "VapenRegion"
    }

    /** Загружает список outbound-групп через CommandClient. null, если не
     * уложились в таймаут; пусто при ошибке соединения. */
    private suspend fun fetchGroups(): List<OutboundGroup>? = withTimeoutOrNull(3000) {
        val deferred = CompletableDeferred<List<OutboundGroup>>()
        val client = CommandClient(scope, CommandClient.ConnectionType.Groups, object : CommandClient.Handler {
            override fun updateGroups(newGroups: List<OutboundGroup>) {
                // The handler may report more than once, so only the first report completes the
                // deferred and later updates are ignored.
                if (!deferred.isCompleted) deferred.complete(newGroups)
            }

            override fun onConnectionError(kind: CommandClient.ConnectionErrorKind, message: String) {
                // A connection error gives an empty list rather than null, so callers can tell a
                // failure from a timeout, which gives null.
                if (!deferred.isCompleted) deferred.complete(emptyList())
            }

            override fun clearLogs() {}

            override fun appendLogs(messages: List<LogEntry>) {}

            override fun updateStatus(status: StatusMessage) {}
        })
        client.connect()
        // When the timeout cancels await, finally still disconnects the client.
        try {
            deferred.await()
        } finally {
            client.disconnect()
        }
    }

    /** Selectable-группа (приоритет — типа `selector`). null, если кандидатов нет. */
    private suspend fun fetchSelectableGroup(): OutboundGroup? {
        val groups = fetchGroups() ?: return null
        // A group of type "selector" wins; any other selectable group is the fallback.
        return groups.firstOrNull { it.selectable && it.type == "selector" }
            ?: groups.firstOrNull { it.selectable }
    }

    /** Тип member-а [tag] внутри группы [group] (напр. "trojan"). null, если
     * тип пустой или тега нет среди items. */
    private fun itemTypeOf(group: OutboundGroup, tag: String): String? {
        val items = group.getItems()
        while (items.hasNext()) {
            val item = items.next()
            // The first item with a matching tag decides the result, even if its type is blank.
            if (item.getTag() == tag) return item.getType().ifBlank { null }
        }
        return null
    }

    /** Человеко-читаемое имя ПРОТОКОЛА активного outbound-а. Обходит группы:
     * старт с `proxy`, переход в выбранную подгруппу, до глубины 4. Возвращает
     * [ProtocolNames]-имя типа действующего узла. null, если групп нет или
     * цепочка упёрлась. */
    suspend fun activeProtocolLabel(): String? {
        val groups = fetchGroups()?.takeIf { it.isNotEmpty() } ?: return null
        val byTag = groups.associateBy { it.getTag() }
        var group: OutboundGroup? = byTag["proxy"]
            ?: groups.firstOrNull { it.selectable && it.type == "selector" }
            ?: groups.firstOrNull { it.selectable }
        // The walk stops after four hops, so a chain of groups that select each other ends with
        // null instead of looping forever.
        repeat(4) {
            val g = group ?: return null
            // A blank selection ends the walk with null.
            val selected = g.getSelected().ifBlank { return null }
            val sub = byTag[selected]
            if (sub == null) {
                // selected — листовой узел: берём его тип из items группы.
                val type = itemTypeOf(g, selected) ?: return null
                return ProtocolNames.displayName(type)
            }
            group = sub
        }
        return null
    }

    /** Выбирает [tag] в selectable-группе sing-box. Возвращает применённый тег
     * ИЛИ null, если не вышло (пустой tag, группа/member не нашлись, упал
     * selectOutbound). */
    suspend fun applyTag(tag: String?): String? {
        if (tag.isNullOrBlank()) {
            Log.i(TAG, "applyTag: пусто — селектор не трогаем")
            return null
        }
        val group = fetchSelectableGroup()
        if (group == null) {
            Log.w(TAG, "applyTag: selectable-группа не найдена")
            return null
        }
        // Проверка, что member есть в группе.
        var found = false
        run {
            val items = group.getItems()
            while (items.hasNext()) {
                if (items.next().getTag() == tag) {
                    found = true
                    break
                }
            }
        }
        if (!found) {
            Log.w(TAG, "applyTag: member «$tag» не найден в группе")
            return null
        }
        // selectOutbound is a blocking call, so it runs on the IO dispatcher. Any Throwable from
        // it gives null.
        return withContext(Dispatchers.IO) {
            try {
                CommandTarget.standaloneClient().selectOutbound(group.getTag(), tag)
                Log.i(TAG, "applyTag: выбран «$tag» в группе «${group.getTag()}»")
                tag
            } catch (e: Throwable) {
                Log.e(TAG, "applyTag: selectOutbound упал", e)
                null
            }
        }
    }

    /** Применяет [tag] при старте: ждёт 1,5 с, затем, если [shouldApply] даёт
     * true, вызывает [applyTag]. Если [shouldApply] даёт false, возвращает
     * [tag] без выбора. null для пустого tag или при ошибке. */
    suspend fun applyTagAtStartup(tag: String?, shouldApply: () -> Boolean = { true }): String? {
        if (tag.isNullOrBlank()) return null
        delay(1500)
        // shouldApply is read only after the delay, so a change during the wait still counts.
        if (!shouldApply()) return tag
        // runCatching also catches CancellationException, so a cancelled apply returns null
        // instead of rethrowing.
        return runCatching { applyTag(tag) }.getOrNull()
    }
}
