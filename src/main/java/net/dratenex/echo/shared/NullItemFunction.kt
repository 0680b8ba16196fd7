package net.dratenex.echo.shared

// Default content type for list items: none.
object NullItemFunction : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override operator fun invoke(item: Any?): Any? = null
}
