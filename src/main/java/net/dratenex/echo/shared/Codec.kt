package net.dratenex.echo.shared

import kotlinx.serialization.json.Json

// The Json that the screen and the platform both use.
val codec: Json = Json

/**
 * Throws when a message lacks a field, so a bad import is refused before anything is stored.
 */
fun decodeArchive(messagesJson: String): List<Message> = codec.decodeFromString(messagesJson)
