package net.dratenex.echo.shared

// Passes the settings to the platform as JSON.
internal suspend fun appContentConfigure(
    platform: VaultPlatform,
    settings: CaptureSettings,
) {
    // Encoding or configure failures propagate to the caller; nothing here reports them.
    platform.configure(codec.encodeToString(CaptureSettings.serializer(), settings))
}
