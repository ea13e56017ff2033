package io.nekohasekai.sfa.bg

import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.vapen.ConnectionSelection
import io.nekohasekai.sfa.vapen.PauseFsm
import io.nekohasekai.sfa.vapen.SelectorReapply
import kotlinx.coroutines.sync.withLock

// Reapplies the saved selector tag after serviceReload. When the tag is missing from the new config
// or does not take, tagToApply(null, content) is applied; the outcome goes to the FSM as
// SelectorReapplied.
internal suspend fun BoxService.reapplySelectorAfterReload(content: String, runId: Long) {
    // Entry, region and tag are read under selectionLock so the three form one consistent
    // selection.
    val selection = BoxService.getSelectionLock().withLock {
        ConnectionSelection(Settings.vapenEntry, Settings.vapenRegion, Settings.vapenSelectedTag)
    }
    val tag = selection.tag
    // Valid only while the same run is active and the selected tag stays unchanged.
    val isCurrent = {
        tunnelRun == runId && actorStatus == Status.Started && Settings.vapenSelectedTag == tag
    }
    val feedback = if (SelectorReapply.shouldReset(tag, content)) {
        regionSelector.applyTagAtStartup(SelectorReapply.tagToApply(null, content), isCurrent)
        "reload: выбранный член исчез из конфига"
    } else {
        val attempted = SelectorReapply.tagToApply(tag, content)
        val actual = regionSelector.applyTagAtStartup(attempted, isCurrent)
        // The fallback is applied only when the first attempt did not take effect; otherwise
        // feedback stays null.
        if (SelectorReapply.resetAfterFailedApply(tag, actual)) {
            regionSelector.applyTagAtStartup(SelectorReapply.tagToApply(null, content), isCurrent)
            "reload: тег «$attempted» не применился"
        } else null
    }
    // Posted on every path, so the FSM always learns the outcome for this runId.
    events.trySend(PauseFsm.Event.SelectorReapplied(selection, runId, feedback))
}
