/*
 * Accepts only http or https strings whose parsed host is non-empty; null and plain text such as
 * "not a url" fail.
 */
package util

import android.net.Uri
import android.webkit.URLUtil

object UrlUtils {
    /** An http or https URL with a host. */
    fun isValidUrl(url: String?) = url != null && URLUtil.isNetworkUrl(url) && !Uri.parse(url).host.isNullOrEmpty()
}
