/*
 * Turns a per-message key lambda into an index-based lookup over items.
 */
package net.dratenex.echo.shared

class IndexedKeyFunction(private val key: (Message) -> Any, private val items: List<Message>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
