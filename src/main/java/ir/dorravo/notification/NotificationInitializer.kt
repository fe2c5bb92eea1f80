/*
 * Sets up the notification module in two phases that share the lateinit notificationComponent.
 * preInitialize needs the core component, copies four Firebase resource strings into the app
 * manifest, registers the Moshi adapter and the message type, wires message handlers on the
 * dispatcher, publishes the component through ServiceLocator, and emits preInitSignal.
 * postInitialize starts a FirebaseApp from those manifest values, creates notification channels,
 * and schedules publication of a stored update message and a stored delayed message once messages
 * arrive. It then registers a download-complete receiver, subscribes to reset and flush requests,
 * and emits postInitSignal. preInitialize must run first, because every later step reads the field
 * it assigns.
 */
package ir.dorravo.notification

import android.annotation.TargetApi
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import config.MoshiAdapters
import core.ServiceLocator
import core.onPostInitialize
import core.onPreInitialize
import coredi.CoreComponent
import dispatch.CancelErrorHandler
import dispatch.CancelHandler
import dispatch.DelayedErrorHandler
import dispatch.DelayedHandler
import dispatch.NotificationErrorHandler
import dispatch.NotificationHandler
import dispatch.TrackHandler
import dispatch.UpdateConfigHandler
import io.reactivex.Maybe
import initializer.Initializer
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.notification.internal.NotificationException
import ir.dorravo.notification.messages.downstream.CancelNotificationMessage
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.messages.downstream.UpdateConfigMessage
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.notification.messaging.fcm.FirebaseNotInitializedException
import ir.dorravo.notification.push.NotificationAppInstaller
import ir.dorravo.notification.push.NotificationController
import java.util.concurrent.TimeUnit
import logging.Logger
import messaging.MessagingErrorHandler
import messaging.ParserErrorHandler
import component.CoreComponentHolder
import notificationdi.NotificationComponent
import notificationdi.NotificationComponentImpl
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import publishing.ControllerEventHandler
import rx.subscribeAndThen
import rx.subscribeCompletable
import rx.subscribeEach
import rx.subscribeWithHandler
import utils.ReceiverRegistrar
import utils.days
import utils.getVersionCode
import utils.now

internal class NotificationInitializer : Initializer() {

    /**
     * Assigned only in preInitialize; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationComponent: NotificationComponent

    @Throws(ComponentNotAvailableException::class, NotificationManifestException::class)
    override fun preInitialize(context: Context) {
        Log.i("MetrixNotification", "Starting initialization")

        // With no CoreComponent registered, initialization stops here and nothing else is set up.
        val coreComponent = ServiceLocator.getComponent(CoreComponent::class.java)
                ?: throw ComponentNotAvailableException("Core")
        // Stored in the holder before the notification component is constructed on the next line.
        CoreComponentHolder.coreComponent = coreComponent
        notificationComponent = NotificationComponentImpl()
        notificationComponent.appManifest().apply {
            // getIdentifier returns 0 when the app has no string resource of that name, which is
            // why the check below compares each id against zero.
            val googleApiKeyId = this.context.applicationContext.resources.getIdentifier("google_api_key", "string", this.context.applicationContext.packageName)
            val defaultSenderIdId = this.context.applicationContext.resources.getIdentifier("gcm_defaultSenderId", "string", this.context.applicationContext.packageName)
            val projectIdId = this.context.applicationContext.resources.getIdentifier("project_id", "string", this.context.applicationContext.packageName)
            val appIdId = this.context.applicationContext.resources.getIdentifier("google_app_id", "string", this.context.applicationContext.packageName)
            // A single missing resource aborts preInitialize with NotificationManifestException,
            // leaving the manifest fields unset and the component unregistered.
            if (googleApiKeyId == 0 || defaultSenderIdId == 0 || projectIdId == 0 || appIdId == 0) {
                val message = "Unable to retrieve FCM initialization values. Make sure you have added the `google-services.json` file in your app. Check your Firebase console to find the file and more info."
                Log.w("MetrixNotification", message)
                throw NotificationManifestException(message)
            }
            senderId = this.context.resources.getString(defaultSenderIdId)
            apiKey = this.context.resources.getString(googleApiKeyId)
            projectId = this.context.resources.getString(projectIdId)
            appId = this.context.resources.getString(appIdId)
        }
        with(notificationComponent.moshi()) {
            addAdapter(MoshiAdapters.adapter)
        }

        // The type name "trackPushNotification" is registered before build() is called on the
        // registry.
        notificationComponent.messageComponent().registry.apply {
            register("trackPushNotification", TrackNotification::class.java)

            build()
        }

        onPreInitialize {
            notificationComponent.dispatcher().run {
                // Every incoming message is passed to TrackHandler, and its errors go to
                // MessagingErrorHandler under the "Messaging" tag.
                messageHandler.incomingMessages.subscribeWithHandler(
                        arrayOf("Messaging"),
                        MessagingErrorHandler,
                        TrackHandler(this)
                )

                val updateConfigParser = UpdateConfigMessage.Factory()
                // The parser instance is also handed to ParserErrorHandler, so parse failures are
                // reported against the same factory that produced them.
                messageHandler.observe(updateConfigParser, null).subscribeWithHandler(
                        arrayOf("Messaging"),
                        ParserErrorHandler(updateConfigParser),
                        UpdateConfigHandler(this)
                )

                // NotificationMessage gets two factories, built with 1 and 30, each paired with
                // its own handler and error handler: NotificationHandler for the first and
                // DelayedHandler for the second.
                messageHandler.register(
                        NotificationMessage.Factory(1),
                        NotificationHandler(this),
                        NotificationErrorHandler(this))
                messageHandler.register(
                        NotificationMessage.Factory(30),
                        DelayedHandler(this),
                        DelayedErrorHandler(this)
                )
                messageHandler.register(
                        CancelNotificationMessage.Factory(),
                        CancelHandler(this),
                        CancelErrorHandler(this)
                )
            }
        }

        // The component is registered under "Notification" only after its adapters, registry and
        // handlers are in place.
        ServiceLocator.register(
                "Notification",
                NotificationComponent::class.java,
                notificationComponent
        )
        // Emitted last, once the rest of pre-initialization has completed.
        notificationComponent.observer().preInitSignal.accept(true)
    }

    override fun postInitialize(context: Context) {
        // The observer is attached to the process lifecycle inside the onPostInitialize block.
        onPostInitialize {
            ProcessLifecycleOwner.get().lifecycle.addObserver(
                    notificationComponent.observer()
            )
        }

        notificationComponent.fcm().run {
            val appManifest = appManifest
            // Without a sender id, Firebase is never initialized and isInitialized keeps whatever
            // value it had.
            if (appManifest.senderId == null) {
                Log.w("MetrixNotification", "Firebase cannot initialize due to missing Sender Id")
                Logger.e("FCM", "Initialization", "Firebase cannot initialize due to missing Sender id, FCM services will be disabled")
            } else {
                // A missing API key only produces log messages here; the options below fall back
                // to a fixed value.
                if (appManifest.apiKey == null) {
                    Logger.d("FCM", "No new credentials. Using the default.")
                    Log.w("MetrixNotification", "notification_token seems to be the old version. Please use the new refreshed token.")
                }
                // The API key falls back to a fixed Base64 value decoded with NO_WRAP as UTF-8.
                // The project id and app id fall back to the fixed literal strings shown.
                val optionsBuilder = FirebaseOptions.Builder()
                        .setApiKey(appManifest.apiKey ?: String(
                                Base64.decode("QUl6YVN5RFVDOTNMb0dja0UySjFBWFhIS2VrRlRaN0FkTF9aVEVR", Base64.NO_WRAP),
                                Charsets.UTF_8))
                        .setGcmSenderId(appManifest.senderId)
                        .setProjectId(appManifest.projectId ?: "YOUR_FIREBASE_PROJECT_ID")
                        .setApplicationId(appManifest.appId ?: "YOUR_FIREBASE_APP_ID")
                // The outer catch takes any exception from FirebaseApp setup and logs it wrapped
                // in FirebaseNotInitializedException, so postInitialize goes on to the channel and
                // receiver setup.
                try {
                    try {
                        // If getInstance() does not throw, a default app already exists, so a
                        // separate app named "MetrixNotification" is created. If it throws
                        // IllegalStateException, initializeApp() creates the default app instead.
                        FirebaseApp.getInstance()
                        Logger.i("FCM", "Default firebase app already exists, using non-default app")
                        firebaseApp = FirebaseApp.initializeApp(fcmContext,
                                optionsBuilder.build(), "MetrixNotification")
                    } catch (e: IllegalStateException) {
                        firebaseApp = FirebaseApp.initializeApp(fcmContext, optionsBuilder.build())
                    }
                    // Only a non-null app marks FCM as initialized.
                    if (firebaseApp == null) {
                        Logger.e("FCM", "Initialization", "Initializing FCM unsuccessful")
                    } else {
                        Logger.w("FCM", "Initialization", "FCM is ready, you may ignore the following Firebase errors")
                        isInitialized = true
                    }
                } catch (e: Exception) {
                    Logger.error("FCM", "Initialization", FirebaseNotInitializedException("Initializing Firebase failed", e))
                }
            }
        }

        // Runs the channel initializer before the default channel is checked, so a channel it
        // creates with DEFAULT_CHANNEL_ID is not replaced.
        notificationComponent.channelInitializer().run()

        createDefaultNotificationChannel(context)

        checkUpdateAndDelayedNotifications()

        // Download-complete broadcasts from DownloadManager are delivered to
        // NotificationAppInstaller's receiver.
        ReceiverRegistrar.register(
                context,
                NotificationAppInstaller.DownloadCompleteReceiver(),
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                false
        )

        with(notificationComponent.observer()) {
            // Each reset request calls storage.reset(0).
            resetRequests.subscribeEach(arrayOf("Notification")) {
                notificationComponent.storage().reset(0)
            }
        }
        with(notificationComponent.controller()) {
            // Flush requests from the controller's events are handled by ControllerEventHandler,
            // which wraps the same controller.
            events.flushRequests.subscribeEach(arrayOf("Notification"), ControllerEventHandler(this))
        }

        // Emitted after every post-initialization step above has been set up.
        notificationComponent.observer().postInitSignal.accept(true)
    }

    /**
     * Builds two pipelines on observer().messages, one for the stored update message and one for
     * the stored delayed message. Both read storage and publish through the controller.
     */
    private fun checkUpdateAndDelayedNotifications() {
        val storage = notificationComponent.storage()
        val controller = notificationComponent.controller()
        // Check for update messages and publish them
        notificationComponent.observer().messages
                .take(1L)
                .flatMapMaybe {
                    // Because of take(1L), only the first message triggers this check. An empty
                    // Maybe, from no stored message or one that was dropped, ends the pipeline
                    // without publishing.
                    Maybe.fromCallable {
                        // Get the stored update message if it has not expired
                        val updateTime = storage.updateTime.get()
                        // Example: an update stored 8 days ago is expired and cleared. A stored
                        // time of -1 is matched first in the when below, so its isExpired value is
                        // never used.
                        val isExpired = now() - updateTime >= days(7L).toMillis()
                        when {
                            updateTime == -1L -> null
                            isExpired -> {
                                storage.clearUpdate(); null
                            }
                            else -> {
                                val updateMessage = storage.updateMessage.get().run {
                                    // A stored message equal to the empty sentinel in id, content
                                    // and custom content counts as no message.
                                    if (messageId == storage.emptyMessage.messageId
                                            && content == null
                                            && customContent == null)
                                        // A message that matches the empty sentinel becomes null,
                                        // and the version comparison below then treats it as -1
                                        // and clears it.
                                        null
                                    else this
                                }
                                // Drop the update message if it targets an older app version
                                val appVersionCode = storage.context.getVersionCode()
                                        ?: throw NotificationException("Could not obtain application version code")
                                // A missing update message or app version becomes -1 and is always
                                // dropped. For example, stored 40 with app 41 is cleared, while
                                // stored 41 with app 41 is kept.
                                if ((updateMessage?.updateToAppVersion ?: -1L) < appVersionCode) {
                                    storage.clearUpdate()
                                    null
                                } else {
                                    updateMessage
                                }
                            }
                        }
                    }
                }
                .filter {
                    (storage.lastMessageTime == -1L || now() - storage.lastMessageTime >= days(1L).toMillis())
                }
                .doOnNext { message ->
                    Logger.v(
                            "Notification",
                            "Publishing update notification",
                            "Message Id" to message?.messageId
                    )
                }
                .flatMapCompletable { message ->
                    controller.publish(message)
                }
                .subscribeAndThen(arrayOf("Notification")) {
                    // The time is saved only after publish completes. The filter above then skips
                    // the update for a day. For example, a publish at time T blocks the next check
                    // until T plus 24 hours.
                    storage.lastMessageTime = now().toMillis()
                }

        // Publish a pending delayed notification
        notificationComponent.observer().messages
                .flatMapMaybe {
                    // There is no take here, so every message emission re-reads the stored delayed
                    // message.
                    Maybe.fromCallable {
                        val delayedTime = storage.delayedTime.get()
                        // The comparison is strictly greater than, so a delayed message stored
                        // exactly 7 days ago is still published, while one older by a single
                        // millisecond is cleared.
                        val isExpired = now() - delayedTime > days(7L).toMillis()
                        when {
                            // A stored time of -1 means no delayed message is pending.
                            delayedTime == -1L -> null
                            isExpired -> {
                                storage.clearDelayed()
                                null
                            }
                            else -> {
                                val delayedMsg = storage.delayedMessage.get()
                                // A message matching the empty sentinel in id, content and custom
                                // content counts as no message.
                                if (delayedMsg.messageId == storage.emptyMessage.messageId
                                        && delayedMsg.content == null
                                        && delayedMsg.customContent == null)
                                    null
                                else
                                    delayedMsg
                            }
                        }
                    }
                }
                .doOnNext {
                    // This is logged when the message is found, before the 15 second delay starts.
                    Logger.i("Notification", "Delayed notification exists and will be published in 15 seconds")
                }
                .delay(15L, TimeUnit.SECONDS)
                .doOnNext { message ->
                    Logger.v(
                            "Notification",
                            "Publishing delayed notification",
                            "Message Id" to message?.messageId
                    )
                }
                .flatMapCompletable { message ->
                    storage.clearDelayed()
                    // clearDelayed runs while the lambda builds the Completable, before publishing
                    // starts, so a later emission finds no stored message and does not publish it
                    // a second time.
                    controller.publish(message)
                }
                .subscribeCompletable(arrayOf("Notification"))
    }

    /**
     * Only creates the channel on API 26 and above, and only when no channel with
     * DEFAULT_CHANNEL_ID exists yet. It uses high importance with lights enabled.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createDefaultNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel, for example one made by the channel initializer, is left unchanged.
        if (notificationManager.getNotificationChannel(NotificationController.DEFAULT_CHANNEL_ID) == null) {
            Logger.v("Notification", "Creating default notification channel")
            val notificationChannel = NotificationChannel(
                    NotificationController.DEFAULT_CHANNEL_ID,
                    "Default Channel",
                    NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableLights(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }


}
