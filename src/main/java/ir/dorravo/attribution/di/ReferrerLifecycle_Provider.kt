/*
 * Returns the referrer lifecycle by asking the shared referrer component held in
 * ReferrerComponentHolder.
 */
package ir.dorravo.attribution.di

import referrer.ReferrerLifecycle
import referrerdi.ReferrerComponentHolder

object ReferrerLifecycle_Provider {
    fun get(): ReferrerLifecycle {
        return ReferrerComponentHolder.referrerComponent.lifecycle()
    }
}
