/*
 * Adapts a per-message content-type lambda to an index-based lookup over a fixed list.
 */
package net.dratenex.echo.shared

class IndexedContentTypeFunction(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
