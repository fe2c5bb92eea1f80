package ir.dorravo.notification.receivers

import android.app.Activity
import android.content.Context
import android.content.Intent
import core.BaseBroadcastReceiver
import messaging.MessageProcessor

/**
 * Handles the FCM broadcast messages passed to the application.
 */
internal class FCMBroadcastReceiver : BaseBroadcastReceiver() {

    /**
     * Result codes and aborting only apply to ordered broadcasts, so both are guarded by
     * isOrderedBroadcast.
     */
    private fun setAbort() {
        if (isOrderedBroadcast) {
            abortBroadcast()
            resultCode = Activity.RESULT_OK
        }
    }


    private fun setSuccessfulResultCode() {
        if (isOrderedBroadcast) {
            resultCode = Activity.RESULT_OK
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // With null extras or a sender of "google.com/iid", the broadcast is left alone: it is
        // neither aborted nor given a result code.
        val extras = intent.extras

        // Instance id messages are ignored
        if (extras != null && "google.com/iid" != extras.getString("from")) {

            if (isFcmMessage(intent)) {
                val text = HashMap<String, String>()
                for (key in extras.keySet()) {
                    // Every extra is stringified, so a null value is stored as the text "null".
                    text[key] = extras[key].toString()
                }

                if (MessageProcessor.process(text)) {
                    setAbort()
                    return
                }
            }

            // Reached for non-FCM intents and for messages MessageProcessor rejects; they go on to
            // later receivers, such as the app's own, with RESULT_OK.
            setSuccessfulResultCode()
        }
    }

    companion object {
        private const val MESSAGE_TYPE_EXTRA_KEY = "message_type"
        private const val FCM_RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE"
        private const val FCM_TYPE = "gcm"

        // Filters out non-FCM messages
        private fun isFcmMessage(intent: Intent): Boolean {
            if (FCM_RECEIVE_ACTION == intent.action) {
                val messageType = intent.getStringExtra(MESSAGE_TYPE_EXTRA_KEY)
                // A missing message_type counts as a regular "gcm" message.
                return messageType == null || FCM_TYPE == messageType
            }
            return false
        }
    }
}
