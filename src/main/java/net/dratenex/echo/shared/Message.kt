package net.dratenex.echo.shared

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails unless every field is present.
 */
@Serializable
data class Message(
    val id: String,
    val app: String,
    val chat: String,
    val sender: String,
    val at: Long,
    val state: String,
    val revisions: List<Revision>,
    val evidence: String
)

// One version of a message's text, with the time it was seen.
@Serializable
data class Revision(val text: String, val at: Long)
