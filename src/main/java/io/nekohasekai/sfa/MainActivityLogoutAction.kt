/*
 * Returns a lambda that calls logout only when invoked.
 */
package io.nekohasekai.sfa

internal fun MainActivity.logoutAction(): () -> Unit = { logout() }
