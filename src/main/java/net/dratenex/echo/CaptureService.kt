package net.dratenex.echo

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat

/**
 * Keeps the messages of posted notifications while capture is on and consented, from the chosen apps
 * alone. Removal is not overridden: a dismissed notification changes nothing in the archive.
 */
class CaptureService : NotificationListenerService() {
    override fun onListenerConnected() {
        connected = true
    }

    override fun onListenerDisconnected() {
        connected = false
    }

    override fun onNotificationPosted(posted: StatusBarNotification) {
        val store = VaultStore.get(this)
        val settings = store.settings()
        val apps = settings.getJSONArray("apps")
        val app = posted.packageName
        if (!settings.getBoolean("enabled") || !settings.getBoolean("consent") ||
            (0 until apps.length()).none { apps.getString(it) == app }
        ) return
        val extras = posted.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted.notification)
        if (style == null || style.messages.isEmpty()) {
            val text = extras.getCharSequence(Notification.EXTRA_TEXT) ?: return
            return store.capture(app, title, title, posted.notification.`when`, "$text")
        }
        for (message in style.messages) {
            val sender = (message.person ?: style.user).name?.toString().orEmpty()
            store.capture(app, "${style.conversationTitle ?: title}", sender, message.timestamp, "${message.text ?: continue}")
        }
    }

    companion object {
        @Volatile
        var connected = false
            private set
    }
}
