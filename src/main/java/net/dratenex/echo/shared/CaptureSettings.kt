package net.dratenex.echo.shared

import kotlinx.serialization.Serializable

/**
 * Capture starts off and unconsented. Retention is in days; apps are the packages whose notifications
 * are kept, messaging apps by default.
 */
@Serializable
data class CaptureSettings(
    val enabled: Boolean = false,
    val consent: Boolean = false,
    val retention: Int = 30,
    val apps: List<String> = listOf(
        "com.whatsapp", "com.whatsapp.w4b", "org.telegram.messenger", "org.thoughtcrime.securesms", "com.facebook.orca"
    )
)
