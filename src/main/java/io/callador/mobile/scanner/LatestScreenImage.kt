package io.callador.mobile.scanner

/**
 * Holds the most recent image and closes each image it replaces.
 */
internal class LatestScreenImage<T : AutoCloseable> : AutoCloseable {
    var image: T? = null
        private set

    fun replace(next: T?) {
        val previous = image
        if (previous === next) return
        image = next
        previous?.close()
    }

    override fun close() {
        replace(null)
    }
}
