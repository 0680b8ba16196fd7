/*
 * Shows a fixed snackbar message, suspending until the snackbar is dismissed.
 */
package net.dratenex.echo.shared

import androidx.compose.material3.SnackbarHostState

internal suspend fun appContentSnackConfirmFirst(snack: SnackbarHostState) {
    snack.showSnackbar("יש לאשר תחילה את שמירת ההתראות")
}
