/*
 * Reports logged in exactly when the stored vapenSubBase is non-blank.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

internal suspend fun loggedIn(): Boolean {
  return Settings.vapenSubBase.isNotBlank()
}
