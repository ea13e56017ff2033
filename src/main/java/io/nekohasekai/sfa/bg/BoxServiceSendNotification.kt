/*
 * Posts a libbox notification, creating its channel first on API 26 and later.
 */
package io.nekohasekai.sfa.bg

import android.os.Build
import androidx.core.app.NotificationCompat
import io.nekohasekai.libbox.Notification
import io.nekohasekai.sfa.Application

// Notification channels exist from API 26 (Android 8) on.
internal suspend fun BoxService.sendNotification(
    notification: Notification,
    builder: NotificationCompat.Builder,
) {
    if (Build.VERSION.SDK_INT >= 26) {
        val notificationManager = Application.notificationManager
        NotificationChannels.register()
        val channel = NotificationChannels.channel(
            notification.identifier,
            notification.typeName,
        )
        // Recreating an existing channel is allowed, so repeating this for each notification is
        // harmless.
        notificationManager.createNotificationChannel(channel)
    }
    // A notification with the same typeID replaces the earlier one rather than adding another.
    Application.notificationManager.notify(notification.typeID, builder.build())
}
