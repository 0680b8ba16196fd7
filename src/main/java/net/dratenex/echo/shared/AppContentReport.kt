package net.dratenex.echo.shared

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shows the failure's message in a snackbar, launched so the caller does not wait for it.
internal fun appContentReport(scope: CoroutineScope, snack: SnackbarHostState, e: Exception) {
    scope.launch { snack.showSnackbar(e.message ?: "הפעולה נכשלה") }
}
