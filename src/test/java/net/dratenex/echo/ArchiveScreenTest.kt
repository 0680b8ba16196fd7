package net.dratenex.echo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import java.io.File
import net.dratenex.echo.crypto.ArchiveCrypto
import net.dratenex.echo.shared.Message
import net.dratenex.echo.shared.decodeArchive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val SEARCH = "חיפוש בהודעות ובגרסאות קודמות…"
private const val ACCESS = "פתיחת הגישה להתראות"
private const val CAPTURE = "שמירת התראות פעילה"
private const val DONE = "הפעולה הושלמה"

@RunWith(RobolectricTestRunner::class)
class ArchiveScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<KmpActivity>()
    private val store get() = VaultStore.get(rule.activity)
    private val file get() = File(rule.activity.cacheDir, "archive.echo")
    private val at = System.currentTimeMillis() - 60_000
    private val time get() = rule.activity.AndroidPlatform().dateTime(at)

    // Stores a message, its edit and one more, then refreshes the screen.
    private fun keep(): List<Message> {
        listOf("בשש", "בשבע").forEach { store.capture("com.whatsapp", "משפחה", "דנה", at, it) }
        store.capture("org.telegram.messenger", "עבודה", "יוסי", at - 1, "מוכן")
        rule.onNodeWithContentDescription("רענון").performClick()
        seen(DONE)
        return kept()
    }

    private fun kept() = decodeArchive(store.list().toString())

    private fun node(text: String) = rule.onNodeWithText(text)

    private fun show(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    // Waits for a text, then lets a snackbar go.
    private fun seen(text: String) {
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        rule.mainClock.advanceTimeBy(10_000)
    }

    // Types the password, then answers the control's picker with the file or cancels it.
    private fun pick(control: String, password: String = "", picked: Boolean = true) {
        show(control)
        node("סיסמה").performTextInput(password)
        node(control).performClick()
        rule.waitUntil(10_000) { shadowOf(rule.activity).peekNextStartedActivityForResult() != null }
        shadowOf(rule.activity).receiveResult(
            shadowOf(rule.activity).nextStartedActivityForResult.intent,
            if (picked) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            Intent().setData(Uri.fromFile(file))
        )
    }

    @Test
    fun launchShowsTheArchiveScreenSecurely() {
        node(SEARCH).assertExists()
        show("מה כדאי לדעת")
        node("תצוגת הדגמה").assertDoesNotExist()
        assertTrue(rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    @Test
    fun browseListsEachMessage() {
        keep()
        rule.onNode(hasText("דנה") and hasText(time) and hasText("משפחה · com.whatsapp") and hasText("בשבע") and hasText("נערכה"))
            .assertExists()
    }

    @Test
    fun searchMatchesEarlierVersions() {
        keep()
        node(SEARCH).performTextInput("בשש")
        node("בשבע").assertExists()
        node("מוכן").assertDoesNotExist()
    }

    @Test
    fun filterKeepsOneApp() {
        keep()
        node("org.telegram.messenger").performClick()
        node("בשבע").assertDoesNotExist()
        node("כל האפליקציות").performClick()
        node("בשבע").assertExists()
    }

    @Test
    fun openingAMessageShowsItsVersionsAndEvidence() {
        val evidence = keep()[0].evidence
        node("בשבע").performClick()
        listOf("$time · בשש", evidence).forEach { node(it).assertExists() }
    }

    @Test
    fun settingsNeedConsentFirst() {
        show(ACCESS)
        node(CAPTURE).performClick()
        seen("יש לאשר תחילה את שמירת ההתראות")
        node(ACCESS).performClick()
        seen("נדרשת הסכמה לשמירת ההתראות")
        node("הסכמה לשמירת ההתראות").performClick()
        node(CAPTURE).performClick().assertIsOn()
        node("90 ימים").performClick()
        node(ACCESS).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
        val settings = store.settings()
        assertEquals(listOf(true, true, 90), listOf(settings["consent"], settings["enabled"], settings["retention"]))
    }

    @Test
    fun deleteAsksFirst() {
        keep()
        show("מה כדאי לדעת")
        node("מחיקת כל הארכיון").performClick()
        node("ביטול").performClick()
        assertEquals(2, store.list().length())
        node("מחיקת כל הארכיון").performClick()
        node("אישור המחיקה").performClick()
        rule.waitUntil(5_000) { store.list().length() == 0 }
        show(SEARCH)
        node("מוכן").assertDoesNotExist()
    }

    @Test
    fun exportThenImportGivesTheMessagesBack() {
        val messages = keep()
        pick("ייצוא מוצפן", "סוד")
        seen(DONE)
        store.clear()
        pick("ייבוא ארכיון")
        seen(DONE)
        assertEquals(messages, kept())
        show("מוכן")
    }

    @Test
    fun wrongPasswordAndCancelledPickersAreReported() {
        val messages = keep()
        file.writeText(ArchiveCrypto.encrypt("[]", "סוד"))
        pick("ייבוא ארכיון", "אחר")
        seen("הסיסמה שגויה או שהקובץ פגום")
        pick("ייצוא מוצפן", picked = false)
        seen("השמירה בוטלה")
        pick("ייבוא ארכיון", picked = false)
        seen("הייבוא בוטל")
        assertThrows(Exception::class.java) { rule.activity.AndroidPlatform().saveImported("""[{"id": "x"}]""") }
        assertEquals(messages, kept())
    }
}
