package net.dratenex.echo

import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import net.dratenex.echo.shared.decodeArchive
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptureServiceTest {
    private val service = Robolectric.setupService(CaptureService::class.java)
    private val store = VaultStore.get(service)
    private val at = System.currentTimeMillis() - 60_000

    private fun configure(enabled: Boolean = true, consent: Boolean = true, retention: Int = 30) =
        store.configure(enabled, consent, retention, JSONArray(listOf("com.whatsapp")))

    private fun post(notification: StatusBarNotification) = service.onNotificationPosted(notification)

    private fun kept() = decodeArchive(store.list().toString())

    private fun notification(app: String = "com.whatsapp", build: NotificationCompat.Builder.() -> Unit) = StatusBarNotification(
        app, app, 1, null, 0, 0, 0, NotificationCompat.Builder(service, "chats").apply(build).build(), Process.myUserHandle(), at
    )

    // A message of דנה in משפחה, in MessagingStyle.
    private fun chat(text: String, app: String = "com.whatsapp") = notification(app) {
        setStyle(
            NotificationCompat.MessagingStyle(Person.Builder().setName("אני").build()).setConversationTitle("משפחה")
                .addMessage(text, at, Person.Builder().setName("דנה").build())
        )
    }

    @Test
    fun capturesNewMessagesEditsAndDeletions() {
        configure()
        service.onListenerConnected()
        assertTrue(CaptureService.connected)
        post(chat("בשש"))
        post(notification { setContentTitle("יוסי").setContentText("מוכן").setWhen(at - 1) })
        listOf("בשבע", "בשבע").forEach { post(chat(it)) }
        service.onNotificationRemoved(chat("בשבע"))
        val (edited, plain) = kept()
        assertEquals(
            listOf("משפחה", "דנה", "edited", true, "בשש", "בשבע"),
            listOf(edited.chat, edited.sender, edited.state, edited.evidence.isNotEmpty()) + edited.revisions.map { it.text }
        )
        assertEquals(listOf("יוסי", "יוסי", "מוכן"), listOf(plain.chat, plain.sender, plain.revisions[0].text))
        post(chat("This message was deleted"))
        val deleted = kept()[0]
        assertEquals(listOf("deleted", "This message was deleted", 2), listOf(deleted.state, deleted.evidence, deleted.revisions.size))
        service.onListenerDisconnected()
        assertFalse(CaptureService.connected)
    }

    @Test
    fun keepsNothingWithoutConsentCaptureOrAChosenApp() {
        configure(consent = false)
        post(chat("בלי הסכמה"))
        configure(enabled = false)
        post(chat("כבוי"))
        configure()
        post(chat("אחרת", app = "com.example.mail"))
        assertEquals(0, store.list().length())
    }

    @Test
    fun retentionDropsOlderMessagesNewestFirst() {
        listOf(-40, 0, -10).forEach { store.capture("x", "c", "s", at + it * 86_400_000L, "$it") }
        assertEquals(listOf("0", "-10"), kept().map { it.revisions[0].text })
        configure(retention = 7)
        assertEquals(listOf("0"), kept().map { it.revisions[0].text })
    }

    @Test
    fun importReplacesMessagesById() {
        store.capture("x", "c", "s", at, "1")
        val archive = store.list()
        store.capture("x", "c", "s", at, "2")
        store.capture("x", "c", "s", at - 1, "3")
        store.importArchive(archive)
        assertEquals(listOf(listOf("1"), listOf("3")), kept().map { message -> message.revisions.map { it.text } })
    }
}
