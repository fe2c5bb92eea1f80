/*
 * Creates one HttpUtils on the first get call and returns that same instance afterwards.
 */
package ir.dorravo.notification.utils

// Lazily created shared instance
object HttpUtils_Provider {

    private var instance: HttpUtils? = null

    fun get(): HttpUtils {
        if (instance == null) {
            instance = HttpUtils()
        }
        return instance!!
    }
}
