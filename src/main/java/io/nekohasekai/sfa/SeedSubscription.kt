/*
 * Seeds the subscription for the saved entry, tagged with the caller's epoch.
 */
package io.nekohasekai.sfa

import io.nekohasekai.sfa.database.Settings

internal suspend fun MainActivity.seedSubscription(subBase: String, epoch: Int) {
    subscriptionRepo.seedIfNeeded(subBase, Settings.vapenEntry, epoch = epoch)
}
