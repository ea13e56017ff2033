package io.nekohasekai.sfa

import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.vapen.ConnectionCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reacts to a service status change. A start with a pending change stops the engine again;
 * on transition to Started, refresh protocolLabel from the config; on Stopped, clear protocolLabel.
 */
internal suspend fun MainActivity.onServiceStatusChanged(status: Status, hadPending: Boolean, previous: Status) {
  when {
    // A start with a pending change is stopped at once and skips the label refresh.
    status == Status.Started && hadPending -> {
      render()
      engine.stop()
      return
    }

    else -> {
      render()

      // A fresh transition into Started refreshes the label from the config. A Started that follows
      // Started (the service reapplied its selection after a reload) re-reads the running selector.
      // Stopped clears it, and other statuses leave it unchanged.
      if (status != Status.Started || previous == Status.Started) {
        if (status == Status.Stopped) {
          ui = ui.copy(protocolLabel = null)
        } else if (status == Status.Started) {
          ui = ui.copy(protocolLabel = regionSelector.activeProtocolLabel() ?: ui.protocolLabel)
        }

        return
      }

      clearError()

      val text = withContext(Dispatchers.IO) {
        val config = subscriptionRepo.readConfigTextOrEmpty()
        // A blank tag becomes null.
        val selectedTag = Settings.vapenSelectedTag.ifBlank { null }
        ConnectionCatalog.protocolLabelFor(config, selectedTag)
      }

      // The region selector's label wins; the config text is the fallback.
      val label = regionSelector.activeProtocolLabel() ?: text
      ui = ui.copy(protocolLabel = label)
      applySelectionMissedAtStartup()
    }
  }
}
