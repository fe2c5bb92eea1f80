/*
 * Declares the notification module's object graph and builds it. Most accessors fetch from the
 * *_Provider objects, while the component owns the boot notifier. Creating the component wires
 * boot-completed signals into the controller's flush requests.
 */
package notificationdi

import config.AppManifest
import core.MetrixMoshi
import core.MetrixStorage
import dispatch.MessageDispatcher
import dispatch.NotificationHandler
import fcm.FcmServiceManager
import ir.dorravo.notification.AppManifest_Provider
import ir.dorravo.notification.NotificationLifecycle
import ir.dorravo.notification.NotificationLifecycle_Provider
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.notification.internal.NotificationConfig_Provider
import ir.dorravo.notification.messages.MessageDispatcher_Provider
import ir.dorravo.notification.messaging.MessageRegistrar_Provider
import ir.dorravo.notification.messaging.fcm.FcmServiceManager_Provider
import ir.dorravo.notification.messaging.fcm.FcmTokenManager_Provider
import ir.dorravo.notification.messaging.fcm.FcmTokenStore_Provider
import ir.dorravo.notification.push.NotificationAppInstaller
import ir.dorravo.notification.push.NotificationAppInstaller_Provider
import ir.dorravo.notification.push.NotificationChannelInitializer
import ir.dorravo.notification.push.NotificationController
import ir.dorravo.notification.push.NotificationController_Provider
import ir.dorravo.notification.push.NotificationStorage_Provider
import ir.dorravo.notification.receivers.BootNotifier
import ir.dorravo.notification.tasks.FcmTokenRegistrationTask
import messaging.MessageRegistrar
import notifications.NotificationStorage

/**
 * Other SDK code reaches the module through this interface, for example via
 * ServiceLocator.getComponent(NotificationComponent::class.java).
 */
interface NotificationComponent {
    fun appManifest(): AppManifest
    fun moshi(): MetrixMoshi
    fun messageComponent(): MessageRegistrar
    fun dispatcher(): MessageDispatcher
    fun observer(): NotificationLifecycle
    fun fcm(): FcmServiceManager
    fun channelInitializer(): Runnable
    fun storage(): NotificationStorage
    fun controller(): NotificationController
    fun inject(task: FcmTokenRegistrationTask)
    fun metrixStorage(): MetrixStorage
    fun notificationAppInstaller(): NotificationAppInstaller
    fun bootNotifier(): BootNotifier
    fun notificationHandler(): NotificationHandler
}

/** Built from the providers; needs CoreComponentHolder filled first. */
class NotificationComponentImpl : NotificationComponent {
    /**
     * Created with the component, so each component has its own notifier, unlike the
     * provider-backed accessors.
     */
    private val bootNotifier = BootNotifier()
    /**
     * Fetched once at construction and reused by inject.
     */
    private val fcmTokenManager = FcmTokenManager_Provider.get()

    init {
        // Each boot-completed value is accepted by the controller's flushRequests relay. This runs
        // after bootNotifier is set, because the property initializers above run first, in
        // declaration order.
        bootNotifier.bootCompleted.subscribe(controller().events.flushRequests)
    }

    override fun appManifest() = AppManifest_Provider.get()
    override fun moshi() = MetrixMoshi_Provider.get()
    override fun messageComponent() = MessageRegistrar_Provider.get()
    override fun dispatcher() = MessageDispatcher_Provider.get()
    override fun observer() = NotificationLifecycle_Provider.get()
    override fun fcm() = FcmServiceManager_Provider.get()
    /**
     * Builds a new initializer on every call; run it to create the channels.
     */
    override fun channelInitializer() =
        NotificationChannelInitializer(Context_Provider.get(), NotificationConfig_Provider.get())
    override fun storage() = NotificationStorage_Provider.get()
    override fun controller() = NotificationController_Provider.get()
    override fun metrixStorage() = MetrixStorage_Provider.get()
    override fun notificationAppInstaller() = NotificationAppInstaller_Provider.get()
    override fun bootNotifier() = bootNotifier
    /**
     * Also a new handler on each call, wrapping the shared dispatcher.
     */
    override fun notificationHandler() = NotificationHandler(dispatcher())

    /**
     * Gives the task the shared token store and the token manager this component holds.
     */
    override fun inject(task: FcmTokenRegistrationTask) {
        task.fcmTokenStore = FcmTokenStore_Provider.get()
        task.fcmTokenManager = fcmTokenManager
    }
}
