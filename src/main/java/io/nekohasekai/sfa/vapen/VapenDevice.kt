package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.database.Settings
import java.util.UUID

/** This install's device id, made once and kept in Settings. */
object VapenDevice {
    fun id(): String = Settings.vapenDeviceId.ifBlank {
        UUID.randomUUID().toString().also { Settings.vapenDeviceId = it }
    }
}
