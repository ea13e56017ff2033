package io.nekohasekai.sfa.vapen

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import java.io.IOException

/**
 * Переключение зашитых хостов API при недоступности основного.
 *
 * Для URL на одном из своих хостов ({@link ownHosts}) запрос по очереди пробуется на каждом
 * хосте из {@link candidates} с тем же путём, query и fragment. Посторонние хосты ходят
 * напрямую без подмены.
 */
internal object APIHostFallback {

	/** Хосты для перебора в порядке приоритета. */
	val candidates: List<String> = listOf(
		"https://rf.mirror.example",
		"https://api.service.example",
		"https://api.mirror.example",
	)

	/**
	 * The bare "service.example" is not among the candidates, so its URLs are only ever sent to
	 * the candidate hosts.
	 */
	private val ownHosts = setOf(
		"rf.mirror.example",
		"api.service.example",
		"api.mirror.example",
		"service.example",
	)

	/**
	 * Верхний предел таймаута одной попытки: каждой попытке отдаётся остаток общего бюджета,
	 * но не больше этого значения.
	 */
	const val ATTEMPT_TIMEOUT_MS = 15_000L

	/**
	 * Результат одной попытки fetch: успех, HTTP-статус (4xx — отдаём сразу, прочие — пробуем
	 * следующий хост) или ответ не в JSON (пробуем следующий хост).
	 */
	sealed interface Attempt<out T> {
		data class Success<T>(val value: T) : Attempt<T>
		data class HttpStatus(val code: Int) : Attempt<Nothing>
		data object NotJson : Attempt<Nothing>
	}

	/** Ответ 4xx: другие хосты не пробуются. */
	class ClientResponseException(code: Int) :
		IOException("сервер ответил HTTP $code")

	/**
	 * Возвращает значение с первого хоста, давшего успешный ответ; при сбое пробует следующий.
	 * Бросает [ClientResponseException] сразу на 4xx, иначе [IOException] последней ошибки.
	 *
	 * [budgetMs] — общий бюджет времени по часам [nowMillis], отсчитываемый от начала вызова.
	 * Каждая попытка получает остаток бюджета, но не больше [ATTEMPT_TIMEOUT_MS]; при
	 * исчерпанном бюджете перебор прекращается.
	 */
	suspend fun <T> fetch(
		path: String,
		budgetMs: Long,
		nowMillis: () -> Long = { System.nanoTime() / 1_000_000L },
		request: suspend (baseUrl: String, attemptTimeoutMs: Long) -> Attempt<T>,
	): T {
		val operationStartedAt = nowMillis()
		// This is thrown as is when no attempt runs, for example when budgetMs is zero or
		// negative.
		var lastTransport: IOException = IOException("не удалось загрузить ответ Kestrel")
		for (baseUrl in urlsFor(path)) {
			coroutineContext.ensureActive()
			// Elapsed time counts from the start of the call, not from each attempt. With a 40000
			// ms budget and 30000 ms gone, this attempt gets min(15000, 10000) = 10000 ms.
			val remainingBudget = budgetMs - (nowMillis() - operationStartedAt)
			if (remainingBudget <= 0L) break
			val attemptTimeout = minOf(ATTEMPT_TIMEOUT_MS, remainingBudget)
			// ClientResponseException is itself an IOException, so its catch must stay ahead of
			// the IOException catch, or a 4xx thrown by the request would be retried on the next
			// host.
			val attempt = try {
				request(baseUrl, attemptTimeout)
			} catch (e: ClientResponseException) {
				// HTTP 4xx — повтор на другом хосте не нужен.
				throw e
			} catch (e: kotlinx.coroutines.CancellationException) {
				// Отмена — не сетевой сбой, пробрасываем дальше.
				throw e
			} catch (e: java.io.IOException) {
				lastTransport = e
				null
			} catch (e: Exception) {
				// Прочие ошибки считаются транспортными: пробуем следующий хост.
				lastTransport = IOException("сетевая ошибка загрузки Kestrel", e)
				null
			}
			when (attempt) {
				is Attempt.Success -> return attempt.value
				Attempt.NotJson -> lastTransport = IOException("ответ Kestrel не похож на JSON")
				is Attempt.HttpStatus -> if (attempt.code in 400..499) {
					// 4xx отдаём сразу, без перебора хостов.
					throw ClientResponseException(attempt.code)
				} else {
					lastTransport = IOException("сервер ответил HTTP ${attempt.code}")
				}
				null -> Unit // транспортный сбой — следующий хост
			}
		}
		throw lastTransport
	}

	/** Список URL для [path]: сам path для посторонних хостов, по URL на каждый хост из [candidates] — для своих. */
	fun urlsFor(path: String): List<String> {
		val source = try {
			java.net.URI(path)
		} catch (e: Throwable) {
			return listOf(path) // невалидный URL — пробуем как есть
		}
		val host = source.host ?: return listOf(path)
		if (host.lowercase(java.util.Locale.ROOT) !in ownHosts) {
			return listOf(path) // посторонний хост — без подмены
		}
		// Only the candidate's host is used. The scheme, user info, port, path, query and fragment
		// come from the source URL, and the order follows candidates.
		return candidates.map { rewriteHost(source, java.net.URI(it).host!!) }
	}

	/**
	 * Перенаправляет [fullUrl] на хост [targetHost] (путь/query/fragment сохраняются), но только
	 * для своих хостов; для посторонних хостов и невалидных URL возвращает null.
	 */
	fun rewriteHost(fullUrl: String, targetHost: String): String? {
		val source = try {
			java.net.URI(fullUrl)
		} catch (e: Throwable) {
			return null
		}
		// A URL without a host yields null here, and null is never in the set.
		if (source.host?.lowercase(java.util.Locale.ROOT) !in ownHosts) return null
		return rewriteHost(source, targetHost)
	}

	private fun rewriteHost(u: java.net.URI, host: String): String = buildString {
		append(u.scheme).append("://")
		u.rawUserInfo?.let { append(it).append('@') }
		append(host)
		// URI reports an absent port as -1.
		if (u.port != -1) append(':').append(u.port)
		append(u.rawPath ?: "")
		u.rawQuery?.let { append('?').append(it) }
		u.rawFragment?.let { append('#').append(it) }
	}
}
