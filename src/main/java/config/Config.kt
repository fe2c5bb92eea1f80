/*
 * Gathers the notification module's setup: the host app's Firebase values, the Moshi adapters its
 * JSON needs, and server-set configuration kept in shared preferences. MoshiAdapters.adapter is a
 * function of a Moshi.Builder, the shape MetrixMoshi.addAdapter takes. addAdapter runs it and then
 * rebuilds the SDK's Moshi. NotificationConfig uses one SharedPreferences editor per call, so each
 * update or removal is applied as a whole.
 */
package config

import action.NotificationAction
import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import core.MetrixMoshi
import ir.dorravo.notification.BackoffPolicyAdapter
import ir.dorravo.notification.actions.AppAction
import ir.dorravo.notification.actions.CafeBazaarRateAction
import ir.dorravo.notification.actions.DialogAction
import ir.dorravo.notification.actions.DismissAction
import ir.dorravo.notification.actions.DownloadAndWebViewAction
import ir.dorravo.notification.actions.DownloadAppAction
import ir.dorravo.notification.actions.FallbackAction
import ir.dorravo.notification.actions.IntentAction
import ir.dorravo.notification.actions.UrlAction
import ir.dorravo.notification.actions.UserActivityAction
import ir.dorravo.notification.actions.WebViewAction
import ir.dorravo.notification.push.InteractionStats
import ir.dorravo.notification.push.PendingInstall
import ir.dorravo.utils.common.Millis
import java.util.Date
import java.util.concurrent.TimeUnit
import time.Time

/** The host app's Firebase values, read at start. */
class AppManifest(val context: Context) {
    /**
     * Null until set. FcmServiceManager.getToken returns null while senderId is null.
     */
    var senderId: String? = null
    var apiKey: String? = null
    var projectId: String? = null
    var appId: String? = null
}

/** A Time in JSON: seconds, or milliseconds where it is marked @Millis. */
object TimeAdapter {
    @ToJson fun toJson(time: Time) = time.toSeconds()
    /**
     * A plain Long is read as seconds, so 90 becomes Time(90, SECONDS).
     */
    @FromJson fun fromJson(seconds: Long) = Time(seconds, TimeUnit.SECONDS)
    @ToJson fun toMillisJson(@Millis time: Time) = time.toMillis()
    @FromJson @Millis fun fromMillisJson(millis: Long) = Time(millis, TimeUnit.MILLISECONDS)
}

/**
 * A JSON object whose action_type is not one of the listed labels is read as a FallbackAction
 * through withDefaultValue instead of failing. Dates are RFC 3339 strings, and nullSafe lets a
 * null date pass as null.
 */
object MoshiAdapters {
    /** The adapters of the notification module's JSON; actions are told apart by "action_type". */
    val adapter: (Moshi.Builder) -> Unit = { builder ->
        builder.add(
            PolymorphicJsonAdapterFactory.of(NotificationAction::class.java, "action_type")
                .withSubtype(AppAction::class.java, "app")
                .withSubtype(UrlAction::class.java, "url")
                .withSubtype(IntentAction::class.java, "intent")
                .withSubtype(WebViewAction::class.java, "webview")
                .withSubtype(DialogAction::class.java, "dialog")
                .withSubtype(DownloadAppAction::class.java, "download_app")
                .withSubtype(DownloadAndWebViewAction::class.java, "download_webview")
                .withSubtype(CafeBazaarRateAction::class.java, "cafe_bazaar_rate")
                .withSubtype(UserActivityAction::class.java, "user_activity")
                .withSubtype(DismissAction::class.java, "dismiss")
                .withSubtype(FallbackAction::class.java, "fallback")
                .withDefaultValue(FallbackAction())
        )
            .add(TimeAdapter)
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .add(BackoffPolicyAdapter())
            .add(InteractionStats.Adapter())
            .add(PendingInstall.Adapter())
    }
}

/** Configuration values that the server sets with update-config messages. */
class NotificationConfig(private val prefs: SharedPreferences, moshi: MetrixMoshi) {
    /**
     * Each pair is put as a string under its own key. apply updates the in-memory values at once,
     * so getString sees them in this process before the disk write ends.
     */
    fun update(values: Map<String, String>) = prefs.edit().apply { values.forEach { (k, v) -> putString(k, v) } }.apply()

    /**
     * Removing a key that is not stored changes nothing.
     */
    fun remove(keys: List<String>) = prefs.edit().apply { keys.forEach { remove(it) } }.apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    /** The values whose keys start with [prefix], by the rest of their keys. */
    fun withPrefix(prefix: String): Map<String, String> = prefs.all
        .filterKeys { it.startsWith(prefix) }
        .map { (k, v) -> k.removePrefix(prefix) to v.toString() }
        .toMap()
}
