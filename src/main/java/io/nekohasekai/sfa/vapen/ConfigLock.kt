package io.nekohasekai.sfa.vapen

import java.io.File
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Serialises every write of a profile's config file and its profile row. */
@PublishedApi
internal val configLock = Mutex()

suspend inline fun <T> withConfigLock(block: () -> T): T = configLock.withLock(action = block)

/** Writes [file] through a temporary file and a rename, so a reader never sees half a config; call under [withConfigLock]. */
fun writeTextAtomicLocked(file: File, content: String) {
    file.parentFile?.mkdirs()
    val tmp = File(file.path + ".tmp")
    tmp.writeText(content)
    if (!tmp.renameTo(file)) throw IOException("cannot replace ${file.path}")
}
