/*
 * Asks a standalone command client to reload the service, capturing failures in Result.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.utils.CommandTarget

internal suspend fun reloadAfterReseed(): Result<Unit> =
    runCatching { CommandTarget.standaloneClient().serviceReload() }
