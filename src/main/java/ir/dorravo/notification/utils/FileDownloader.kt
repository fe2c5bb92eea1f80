/*
 * Caches downloads in the app cache dir under a name built from the URL's hash.
 */
package ir.dorravo.notification.utils

import android.content.Context
import java.io.File

class FileDownloader(private val context: Context, private val httpUtils: HttpUtils) {
    /** Downloads [url] into the cache, once; later calls give the same file. */
    fun download(url: String): File {
        val file = File(context.cacheDir, "metrix_" + url.hashCode().toUInt())
        if (!file.exists()) {
            // Writing to .part and then renaming keeps a half-written file from passing the exists
            // check.
            val part = File(file.path + ".part")
            httpUtils.openStream(url).use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
        }
        return file
    }
}
