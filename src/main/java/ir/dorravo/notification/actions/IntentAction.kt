/*
 * Builds one implicit intent from the action's fields and starts it with the ActionContext's
 * context. When a target package was chosen but has no matching activity, the same intent is tried
 * again with no package.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.squareup.moshi.JsonClass
import logging.Logger

/**
 * Starts an activity for an intent: its data, action and categories, sent to the market package
 * or else to the first installed resolver, if any of them is given.
 */
@JsonClass(generateAdapter = true)
open class IntentAction(
    val uri: String? = null,
    val action: String? = null,
    val category: List<String>? = null,
    val marketPackageName: String? = null,
    val resolvers: List<String>? = null
) : NotificationAction {
    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing Intent Action")
        // launchIntent takes the data and action as parameters, while the categories and the
        // target package always come from this object's fields.
        launchIntent(actionContext, uri, action)
    }

    fun launchIntent(actionContext: ActionContext, data: String?, action: String?) {
        val context = actionContext.context
        // Without an action the intent is ACTION_VIEW. NEW_TASK lets startActivity work from a
        // non-activity context such as the application's.
        val intent = Intent(action ?: Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        data?.let { intent.data = Uri.parse(it) }
        category?.forEach { intent.addCategory(it) }
        // marketPackageName wins even when it is not installed. Otherwise the first installed
        // resolver is used, and with none the package stays null. For example, resolvers ["a",
        // "b"] with only b installed target b.
        intent.`package` = marketPackageName ?: resolvers?.firstOrNull { isInstalled(actionContext, it) }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no package there is nothing to relax, so the exception propagates.
            if (intent.`package` == null) throw e
            Logger.w("Notification", "Notification Action", "No activity in ${intent.`package`}, trying any app")
            // If no app at all matches, this second attempt throws ActivityNotFoundException to
            // the caller.
            context.startActivity(intent.setPackage(null))
        }
    }

    private fun isInstalled(actionContext: ActionContext, packageName: String) = try {
        // getPackageInfo throws NameNotFoundException for a package that is not installed or not
        // visible to the app.
        actionContext.context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
