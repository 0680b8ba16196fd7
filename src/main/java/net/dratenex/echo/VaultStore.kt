package net.dratenex.echo

import android.content.Context
import java.io.File
import java.util.UUID
import net.dratenex.echo.shared.CaptureSettings
import org.json.JSONArray
import org.json.JSONObject

/**
 * The archive: messages as a JSON array in a file, in the shape that Message decodes; settings in
 * preferences(). Reads leave out messages older than the retention, so the next write drops them.
 */
class VaultStore private constructor(private val context: Context) {
    private val file = File(context.filesDir, "archive.json")
    private val defaults = CaptureSettings()

    fun preferences() = context.getSharedPreferences("vault", Context.MODE_PRIVATE)

    fun settings(): JSONObject = preferences().let {
        JSONObject().put("enabled", it.getBoolean("enabled", false)).put("consent", it.getBoolean("consent", false))
            .put("retention", it.getInt("retention", defaults.retention))
            .put("apps", it.getString("apps", null)?.let(::JSONArray) ?: JSONArray(defaults.apps))
    }

    fun configure(enabled: Boolean, consent: Boolean, retention: Int, apps: JSONArray) = preferences().edit()
        .putBoolean("enabled", enabled).putBoolean("consent", consent).putInt("retention", retention)
        .putString("apps", "$apps").apply()

    // Newest first.
    @Synchronized
    fun list() = JSONArray(read().sortedByDescending { it.getLong("at") })

    @Synchronized
    fun clear() = file.delete()

    // A message whose id is kept already is replaced.
    @Synchronized
    fun importArchive(messages: JSONArray) = write((read() + messages.objects()).associateBy { it.getString("id") }.values)

    // Another text with the same chat, sender and message time is an edit; the same text adds nothing.
    @Synchronized
    fun capture(app: String, chat: String, sender: String, at: Long, text: String) {
        val messages = read()
        val key = listOf(app, chat, sender, "$at")
        val known = messages.find { message -> listOf("app", "chat", "sender", "at").map(message::getString) == key }
        val revisions = known?.getJSONArray("revisions")
        when {
            known == null -> if (text !in DELETION_TEXTS) messages += JSONObject().put("id", "${UUID.randomUUID()}")
                .put("app", app).put("chat", chat).put("sender", sender).put("at", at).put("state", "saved")
                .put("revisions", JSONArray().put(revision(text, at))).put("evidence", "")
            text in DELETION_TEXTS -> known.put("state", "deleted").put("evidence", text)
            revisions!!.optJSONObject(revisions.length() - 1)?.optString("text") != text -> {
                revisions.put(revision(text, System.currentTimeMillis()))
                known.put("state", "edited").put("evidence", "אותה שיחה, אותו שולח ואותו זמן הודעה; הטקסט השתנה")
            }
        }
        write(messages)
    }

    private fun revision(text: String, at: Long) = JSONObject().put("text", text).put("at", at)

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun read(): MutableList<JSONObject> {
        val oldest = System.currentTimeMillis() - preferences().getInt("retention", defaults.retention) * 86_400_000L
        return JSONArray(if (file.exists()) file.readText() else "[]").objects().filterTo(mutableListOf()) { it.getLong("at") >= oldest }
    }

    private fun write(messages: Collection<JSONObject>) = file.writeText("${JSONArray(messages)}")

    companion object {
        private val DELETION_TEXTS = setOf("This message was deleted", "You deleted this message", "הודעה זו נמחקה", "מחקת את ההודעה הזו")
        private var store: VaultStore? = null

        // One store for the app; a new application context (a new test) gets its own.
        @Synchronized
        fun get(context: Context) = store?.takeIf { it.context == context.applicationContext }
            ?: VaultStore(context.applicationContext).also { store = it }
    }
}
