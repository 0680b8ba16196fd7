/*
 * Reloads messages and status, then shows a fixed snackbar confirmation; an error from either step
 * goes to appContentReport.
 */
package net.dratenex.echo.shared

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Reloads the list, then confirms with a snackbar; any failure is reported instead.
internal suspend fun appContentRefreshSnack(
    snack: SnackbarHostState,
    platform: VaultPlatform,
    messages: MutableState<List<Message>>,
    status: MutableState<CaptureStatus>,
    scope: CoroutineScope,
) {
    try {
        appContentRefresh(platform, messages, status)
    } catch (e: Exception) {
        appContentReport(scope, snack, e)
        // Returning here keeps the confirmation from appearing after a failed reload.
        return
    }
    try {
        // Suspends until the snackbar is dismissed.
        snack.showSnackbar("הפעולה הושלמה")
    } catch (e: Exception) {
        appContentReport(scope, snack, e)
    }
}
