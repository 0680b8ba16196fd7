package net.dratenex.echo.shared

/**
 * Maps a position to its message's content type, which may be null.
 */
class IndexedContentTypeFunction(
    private val contentType: Function1<Message, Any?>,
    private val items: List<Message>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
