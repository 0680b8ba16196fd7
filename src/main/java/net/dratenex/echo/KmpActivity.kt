/*
 * Hosts the Compose app and gives it an Android VaultPlatform backed by VaultStore, the
 * notification-listener settings and the system document pickers. Export encrypts off the main
 * thread, parks the ciphertext and callback in fields, then opens a save picker whose result
 * handler takes them, writes the file and reports back. Import parks the password and callback,
 * opens a file picker, then reads, size-checks and decrypts the chosen file. Both launchers are
 * registered as property initializers, so they exist before the activity starts, and every
 * coroutine runs in one scope that is cancelled in onDestroy.
 */
package net.dratenex.echo

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.dratenex.echo.crypto.ArchiveCrypto
import net.dratenex.echo.shared.CaptureSettings
import net.dratenex.echo.shared.EchoApp
import net.dratenex.echo.shared.VaultPlatform
import net.dratenex.echo.shared.codec
import net.dratenex.echo.shared.decodeArchive
import org.json.JSONArray
import org.json.JSONObject

class KmpActivity : ComponentActivity() {
    /**
     * Runs on the main thread, so the pending-state fields are only touched from that thread;
     * cancelling it in onDestroy stops unfinished exports and imports along with their callbacks.
     */
    private val tasks: CoroutineScope = MainScope()
    /**
     * These fields carry a request from the platform call to the picker result; each result
     * handler clears them once it has read them.
     */
    private var exportContent: String? = null
    private var exportCallback: ((String?) -> Unit)? = null
    private var importPassword = ""
    private var importCallback: ((String?, String?) -> Unit)? = null

    inner class AndroidPlatform : VaultPlatform {
        override val platformName = "Android"
        override val captureSupported = true
        /**
         * Looked up through VaultStore.get on every access rather than held in a field.
         */
        private val store get() = VaultStore.get(this@KmpActivity)

        override fun now(): Long = System.currentTimeMillis()

        /**
         * A new formatter is built per call, so no SimpleDateFormat instance is ever shared; the
         * output looks like 05.03 · 14:07.
         */
        override fun dateTime(timestamp: Long): String =
            SimpleDateFormat("dd.MM · HH:mm", Locale.getDefault()).format(Date(timestamp))

        override fun loadMessages(): String = store.list().toString()

        override fun loadStatus(): String {
            val component = ComponentName(this@KmpActivity, CaptureService::class.java)
            // API 27 and later ask NotificationManager directly; older versions search the
            // colon-separated secure setting for this service's flattened name, and a missing
            // setting counts as not granted.
            val accessGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                getSystemService(NotificationManager::class.java).isNotificationListenerAccessGranted(component)
            else
                Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
                    ?.split(":")?.contains(component.flattenToString()) == true
            return JSONObject()
                .put("granted", accessGranted)
                .put("connected", CaptureService.connected)
                .put("settings", store.settings())
                .toString()
        }

        override fun configure(settingsJson: String) {
            // A malformed settings string throws here, before anything is stored.
            val settings = codec.decodeFromString<CaptureSettings>(settingsJson)
            store.configure(
                settings.enabled,
                settings.consent,
                settings.retention,
                JSONArray(settings.apps)
            )
            // Asks the system to rebind the listener so capture can resume without the user
            // toggling access again.
            if (settings.enabled) {
                NotificationListenerService.requestRebind(
                    ComponentName(this@KmpActivity, CaptureService::class.java)
                )
            }
        }

        override fun openNotificationAccess() {
            // Opening the access screen is refused, with an IllegalStateException, until consent
            // has been stored as true.
            if (!store.preferences().getBoolean("consent", false)) {
                error("נדרשת הסכמה")
            }
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }

        override fun clearArchive() {
            store.clear()
        }

        override fun saveImported(messagesJson: String) {
            // The decoded result is unused; the call makes an unparseable archive throw before the
            // store is modified.
            decodeArchive(messagesJson)
            store.importArchive(JSONArray(messagesJson))
        }

        override fun exportArchive(
            messagesJson: String,
            password: String,
            completion: (String?) -> Unit
        ) {
            // The fields are set only after encryption succeeds, so an encryption failure reports
            // through completion and no picker opens.
            tasks.launch {
                try {
                    exportContent = withContext(Dispatchers.Default) {
                        ArchiveCrypto.encrypt(messagesJson, password)
                    }
                    exportCallback = completion
                    // Locale.US keeps the date digits ASCII in the suggested name, for example
                    // echo-YYYY-MM-DD.echo.
                    saveFile.launch(
                        "echo-${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())}.echo"
                    )
                } catch (exception: Exception) {
                    completion(exception.message ?: "הייצוא נכשל")
                }
            }
        }

        override fun importArchive(password: String, completion: (String?, String?) -> Unit) {
            importPassword = password
            importCallback = completion
            // The picker accepts any type; only decryption checks the contents.
            openFile.launch(arrayOf("*/*"))
        }
    }

    private val saveFile: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.CreateDocument("application/octet-stream")
        ) { uri ->
            val completion = exportCallback
            val content = exportContent
            exportCallback = null
            exportContent = null
            if (uri == null || content == null) {
                completion?.invoke("השמירה בוטלה")
                return@registerForActivityResult
            }
            tasks.launch {
                try {
                    // Mode wt truncates an existing file, so overwriting a longer file leaves none
                    // of its old bytes; a null stream becomes an error.
                    withContext(Dispatchers.IO) {
                        contentResolver.openOutputStream(uri, "wt")
                            ?.use { it.write(content.toByteArray()) }
                            ?: error("לא ניתן לכתוב לקובץ")
                    }
                    // A null message signals success to the caller.
                    completion?.invoke(null)
                } catch (exception: Exception) {
                    completion?.invoke(exception.message ?: "השמירה נכשלה")
                }
            }
        }

    private val openFile: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            val completion = importCallback
            // The password is read and then blanked, so it is kept only while the picker is open.
            val password = importPassword
            importCallback = null
            importPassword = ""
            if (uri == null) {
                completion?.invoke(null, "הייבוא בוטל")
                return@registerForActivityResult
            }
            tasks.launch {
                try {
                    val json = withContext(Dispatchers.IO) {
                        val bytes = contentResolver.openInputStream(uri)?.use { input ->
                            val output = ByteArrayOutputStream()
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                // Refuse archives larger than the size limit
                                if (output.size() + read > 24_000_000) error("הקובץ גדול מדי")
                                output.write(buffer, 0, read)
                            }
                            output.toByteArray()
                        } ?: error("לא ניתן לפתוח קובץ")
                        // The file is treated as UTF-8 text, and a wrong password or corrupt data
                        // throws, which the catch below reports.
                        ArchiveCrypto.decrypt(bytes.toString(Charsets.UTF_8), password)
                    }
                    // The callback gets the JSON with a null error on success, or null JSON with a
                    // message on failure.
                    completion?.invoke(json, null)
                } catch (exception: Exception) {
                    completion?.invoke(null, exception.message ?: "הייבוא נכשל")
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Block screenshots and screen recording of the archive
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // AndroidPlatform is an inner class, so it reaches the activity's launchers, fields and
        // context.
        setContent { EchoApp(AndroidPlatform()) }
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops any write or decrypt still in progress.
        tasks.cancel()
        super.onDestroy()
    }
}
