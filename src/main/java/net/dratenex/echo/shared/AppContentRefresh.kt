package net.dratenex.echo.shared

import androidx.compose.runtime.MutableState

// Reads the messages and the capture status from the platform; failures propagate to the caller.
internal fun appContentRefresh(
    platform: VaultPlatform,
    messages: MutableState<List<Message>>,
    status: MutableState<CaptureStatus>,
) {
    messages.value = decodeArchive(platform.loadMessages())
    status.value = codec.decodeFromString(platform.loadStatus())
}
