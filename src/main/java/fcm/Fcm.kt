/*
 * Carries FCM traffic both ways. Incoming data is split per numeric key, and each value's JSON
 * object is posted to the PostOffice. Outgoing, the app's FCM token is fetched from Firebase and
 * registered with the server through MessageCourier, and the token and its sync state are kept in
 * MetrixStorage. Once the SDK has started, FcmTokenManager schedules a registration task whenever
 * that stored state is not SYNCED.
 */
package fcm

import android.content.Context
import androidx.work.Data
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import config.AppManifest
import core.MetrixMoshi
import core.MetrixStorage
import io.reactivex.Observable
import ir.dorravo.internal.messaging.message.MessageCourier_Provider
import ir.dorravo.notification.NotificationLifecycle
import ir.dorravo.notification.messaging.ParcelParseException
import ir.dorravo.notification.messaging.fcm.FcmTokenException
import ir.dorravo.notification.tasks.FcmTokenRegistrationTask
import logging.Logger
import messaging.MessagingErrorHandler
import messaging.PostOffice
import messaging.RawMessage
import scheduling.TaskScheduler

/**
 * NO_TOKEN: Firebase gave no token. PENDING: registration failed or markPending asked for it
 * again. SYNCED: the server has the token saved as synced.
 */
enum class FcmTokenState { NO_TOKEN, PENDING, SYNCED }

/** Takes FCM messages: the ones with a message type as a key are this SDK's. */
class FcmHandlerImpl(private val messaging: FcmMessaging) {
    fun onMessageReceived(data: Map<String, String>): Boolean {
        // For example, {"1": "{...}"} is handled and true is returned. {"title": "Hi"} has no
        // numeric key, so false is returned and nothing is posted.
        if (data.keys.none { it.toIntOrNull() != null }) return false
        messaging.handle(data)
        return true
    }
}

/**
 * Reads an FCM message's data, in which each key is a message type and its value that message's
 * JSON object, and posts every message.
 */
class FcmMessaging(private val postOffice: PostOffice, private val moshi: MetrixMoshi) {
    fun handle(data: Map<String, String>) {
        for ((key, value) in data) {
            // Non-numeric keys are skipped even in data that also has numeric ones.
            val type = key.toIntOrNull() ?: continue
            try {
                @Suppress("UNCHECKED_CAST")
                val json = moshi.moshi.adapter(Map::class.java).fromJson(value) as Map<String, Any?>
                postOffice.deliver(RawMessage(type, json))
            } catch (e: Exception) {
                MessagingErrorHandler(ParcelParseException("Message of type $type is not a JSON object", e))
            }
        }
    }
}

class FcmServiceManager(context: Context, val appManifest: AppManifest) {
    val fcmContext: Context = context
    var firebaseApp: FirebaseApp? = null
    var isInitialized = false

    /** This app's FCM token, or null while Firebase is not initialized. */
    fun getToken(): String? {
        val app = firebaseApp ?: return null
        // Null when no FirebaseApp is set or senderId is null. Otherwise FirebaseInstanceId is
        // asked for a token scoped "FCM" under the sender id, a blocking call.
        return FirebaseInstanceId.getInstance(app).getToken(appManifest.senderId ?: return null, "FCM")
    }
}

/** The FCM token and whether the server has it. */
class FcmTokenStore(private val fcmServiceManager: FcmServiceManager, metrixStorage: MetrixStorage) {
    private val syncedToken = metrixStorage.storedString("fcm_synced_token", "")
    val state = metrixStorage.storedObject("fcm_token_state", FcmTokenState.NO_TOKEN, FcmTokenState::class.java)

    /** Registers the current token with the server unless it has it already; emits the state. */
    fun observeStatus(): Observable<FcmTokenState> = Observable.fromCallable {
        val token = fcmServiceManager.getToken()
        val newState = when {
            token == null -> FcmTokenState.NO_TOKEN
            // The server is contacted unless the token equals the last synced one and the stored
            // state still says SYNCED. After markPending, an unchanged token is therefore
            // registered again.
            token == syncedToken.get() && state.get() == FcmTokenState.SYNCED -> FcmTokenState.SYNCED
            else -> try {
                MessageCourier_Provider.get().registerToken(token)
                syncedToken.set(token)
                FcmTokenState.SYNCED
            } catch (e: Exception) {
                Logger.error("FCM", "Token registration", FcmTokenException("Registering the FCM token failed", e))
                // A failed registration leaves the synced token unchanged and records PENDING.
                FcmTokenState.PENDING
            }
        }
        // The state is stored before it is emitted, so later readers of state see this result.
        state.set(newState)
        newState
    }
}

/**
 * Keeps the FCM token registered: once the SDK has started, schedules the registration task
 * unless the server has the token.
 */
class FcmTokenManager(
    private val fcmTokenStore: FcmTokenStore,
    lifecycle: NotificationLifecycle,
    private val taskScheduler: TaskScheduler,
    storage: MetrixStorage
) {
    private val registrationCause = storage.storedString("fcm_registration_cause", "")

    init {
        // postInitSignal starts at false. filter and take(1) act once, on the first true, even if
        // it was already true at subscription.
        lifecycle.postInitSignal.filter { it }.take(1).subscribe {
            if (fcmTokenStore.state.get() != FcmTokenState.SYNCED) scheduleRegistration("start")
        }
    }

    fun saveRegistrationCause(cause: String) = registrationCause.set(cause)

    /**
     * Makes the next observeStatus register again even when the token has not changed.
     */
    fun markPending() = fcmTokenStore.state.set(FcmTokenState.PENDING)

    /**
     * The cause reaches the registration task as its input data under "cause".
     */
    fun scheduleRegistration(cause: String) = taskScheduler.schedule(
        FcmTokenRegistrationTask.FcmTokenRegistrationSpec(),
        Data.Builder().putString("cause", cause).build()
    )
}
