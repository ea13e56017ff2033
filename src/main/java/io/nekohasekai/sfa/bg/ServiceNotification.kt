/*
 * Owns the VPN service's foreground notification. show builds the notification, posts it as
 * foreground and keeps the builder. start connects a status CommandClient whose updateStatus
 * reuses that builder to add the engine's memory as subtext while the status is Started. close
 * disconnects the client and removes the notification. Updates are dropped until show has run,
 * because updateStatus needs the kept builder.
 */
package io.nekohasekai.sfa.bg

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.MutableLiveData
import io.nekohasekai.libbox.LogEntry
import io.nekohasekai.libbox.OutboundGroup
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.MainActivity
import io.nekohasekai.sfa.R
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.utils.CommandClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The foreground notification of the VPN service. */
class ServiceNotification(private val status: MutableLiveData<Status>, private val service: Service) : CommandClient.Handler {
    companion object {
        private const val CHANNEL_ID = "service"
        private const val NOTIFICATION_ID = 1
        /**
         * FLAG_UPDATE_CURRENT refreshes an existing pending intent. Android 12 and later require
         * an explicit mutability flag, and this one is immutable.
         */
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }

    /**
     * SupervisorJob keeps a failing child from cancelling the others. Main means handler callbacks
     * run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var builder: NotificationCompat.Builder? = null
    private var statusClient: CommandClient? = null

    /** Shows (or updates) the foreground notification with the profile name and a status text. */
    fun show(profileName: String, @StringRes contentTextId: Int) {
        // Channels exist only from Android 8. Creating an existing channel again is allowed, so
        // every show may call it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Application.notification.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Vapen", NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Tapping the notification opens MainActivity.
        val open = PendingIntent.getActivity(service, 0, Intent(service, MainActivity::class.java), flags)
        val next = NotificationCompat.Builder(service, CHANNEL_ID)
            .setShowWhen(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSmallIcon(R.drawable.ic_menu)
            .setContentTitle(profileName)
            .setContentText(service.getString(contentTextId))
            .setContentIntent(open)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        builder = next
        // The service runs in the foreground under the special-use type.
        ServiceCompat.startForeground(service, NOTIFICATION_ID, next.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
    }

    /** Starts live engine status on the notification while the tunnel runs. */
    fun start() {
        // Any previous client is disconnected first, so at most one status stream feeds the
        // notification.
        statusClient?.disconnect()
        statusClient = CommandClient(scope, CommandClient.ConnectionType.Status, this).also { it.connect() }
    }

    override fun updateStatus(status: StatusMessage) {
        val current = builder ?: return
        // Updates that arrive after the status has left Started are ignored, so a stopping service
        // does not repost the notification.
        if (this.status.value != Status.Started) return
        // Bytes become whole MiB by integer division; 52 428 800 bytes show as 50.
        current.setSubText("Память ядра: ${status.memory / (1024 * 1024)} МБ")
        Application.notification.notify(NOTIFICATION_ID, current.build())
    }

    /**
     * Groups and logs are not used by the notification.
     */
    override fun updateGroups(groups: List<OutboundGroup>) = Unit
    override fun clearLogs() = Unit
    override fun appendLogs(messages: List<LogEntry>) = Unit
    override fun onConnectionError(kind: CommandClient.ConnectionErrorKind, message: String) {
        // The client is dropped after an error, and only another start reconnects it.
        statusClient = null
    }

    fun close() {
        statusClient?.disconnect()
        statusClient = null
        builder = null
        // STOP_FOREGROUND_REMOVE also takes the notification down.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }
}
