/*
 * A process-wide holder for the referrer component; reading it before assignment throws.
 */
package referrerdi

import referrer.ReferrerLifecycle

class ReferrerComponent(private val lifecycle: ReferrerLifecycle) {
    fun lifecycle() = lifecycle
}

object ReferrerComponentHolder {
    lateinit var referrerComponent: ReferrerComponent
}
