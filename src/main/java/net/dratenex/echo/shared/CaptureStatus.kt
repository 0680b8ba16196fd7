package net.dratenex.echo.shared

import kotlinx.serialization.Serializable

/**
 * All fields have defaults, so decoding an empty object gives an ungranted, disconnected status.
 */
@Serializable
data class CaptureStatus(
    val granted: Boolean = false,
    val connected: Boolean = false,
    val settings: CaptureSettings = CaptureSettings()
)
