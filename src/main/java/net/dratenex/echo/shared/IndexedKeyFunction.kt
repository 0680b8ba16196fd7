package net.dratenex.echo.shared

/**
 * Maps a position to its message's key; out-of-range indices throw.
 */
class IndexedKeyFunction(private val key: Function1<Message, Any>, private val items: List<Message>) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
