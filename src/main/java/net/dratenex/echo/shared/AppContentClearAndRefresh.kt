/*
 * Empties the archive on Dispatchers.Default, then reloads messages and status into the given
 * states; a failure at either stage goes to appContentReport with the scope and snackbar host.
 */
package net.dratenex.echo.shared

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Clears the archive off the main thread, then reloads the list; failures are reported.
internal suspend fun appContentClearAndRefresh(
    platform: VaultPlatform, messages: MutableState<List<Message>>,
    status: MutableState<CaptureStatus>, scope: CoroutineScope, snack: SnackbarHostState
) {
    try {
        withContext(Dispatchers.Default) {
            platform.clearArchive()
        }
    } catch (e: Exception) {
        appContentReport(scope, snack, e)
        // Returning here skips the reload when clearing failed.
        return
    }
    try {
        appContentRefresh(platform, messages, status)
    } catch (e: Exception) {
        appContentReport(scope, snack, e)
    }
}
