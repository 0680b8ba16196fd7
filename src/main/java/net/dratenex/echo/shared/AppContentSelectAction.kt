/*
 * Wraps a message and the shared selection state in a no-argument callable that, when invoked,
 * makes that message the selected one.
 */
package net.dratenex.echo.shared

import androidx.compose.runtime.MutableState

internal class AppContentSelectAction(
    private val message: Message, private val selected: MutableState<Message?>
) : () -> Unit {
    override operator fun invoke(): Unit = appContentSelectMessage(selected, message)
}

// Opens this message's versions and evidence.
internal fun appContentSelectMessage(selected: MutableState<Message?>, message: Message) {
    selected.value = message
}
