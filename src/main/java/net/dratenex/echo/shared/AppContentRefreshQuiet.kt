/*
 * Reloads the message list and capture status, and sends any exception to appContentReport instead
 * of letting it reach the caller.
 */
package net.dratenex.echo.shared

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun appContentRefreshQuiet(
    platform: VaultPlatform,
    messages: MutableState<List<Message>>,
    status: MutableState<CaptureStatus>,
    scope: CoroutineScope,
    snack: SnackbarHostState,
) {
    try {
        appContentRefresh(platform, messages, status)
    } catch (e: Exception) {
        appContentReport(scope, snack, e)
    }
}
