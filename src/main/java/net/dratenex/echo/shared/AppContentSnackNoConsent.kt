/*
 * Shows a fixed snackbar message and suspends until it is dismissed.
 */
package net.dratenex.echo.shared

import androidx.compose.material3.SnackbarHostState

internal suspend fun appContentSnackNoConsent(snack: SnackbarHostState) {
    snack.showSnackbar("נדרשת הסכמה לשמירת ההתראות")
}
