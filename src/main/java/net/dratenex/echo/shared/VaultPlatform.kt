package net.dratenex.echo.shared

// What the screen needs from the device; messages, status and settings travel as JSON.
interface VaultPlatform {
    val platformName: String
    val captureSupported: Boolean
    fun now(): Long
    fun dateTime(timestamp: Long): String
    fun loadMessages(): String
    fun loadStatus(): String
    fun configure(settingsJson: String)
    fun openNotificationAccess()
    fun clearArchive()
    fun saveImported(messagesJson: String)
    fun exportArchive(messagesJson: String, password: String, completion: (String?) -> Unit)
    fun importArchive(password: String, completion: (String?, String?) -> Unit)
}
