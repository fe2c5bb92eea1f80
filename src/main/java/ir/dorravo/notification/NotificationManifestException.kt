/*
 * A NotificationException subtype carrying only a message, with no cause.
 */
package ir.dorravo.notification

import ir.dorravo.notification.internal.NotificationException

internal class NotificationManifestException(message: String) : NotificationException(message)
