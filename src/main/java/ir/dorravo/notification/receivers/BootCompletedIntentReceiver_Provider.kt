/*
 * Creates one BootCompletedIntentReceiver on the first get or getInstance call and returns that
 * same receiver afterward.
 */
package ir.dorravo.notification.receivers

object BootCompletedIntentReceiver_Provider {
    private lateinit var instance: BootCompletedIntentReceiver
    fun get() = getInstance()
    fun getInstance(): BootCompletedIntentReceiver {
        if (!::instance.isInitialized) {
            instance = BootCompletedIntentReceiver()
        }
        return instance
    }
}
