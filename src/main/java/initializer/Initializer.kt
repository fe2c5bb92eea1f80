/*
 * postInitialize is skipped for a module whose preInitialize threw.
 */
package initializer

import android.content.Context

/**
 * A module's start: every module is pre-initialized before any is post-initialized.
 */
abstract class Initializer {
    abstract fun preInitialize(context: Context)
    abstract fun postInitialize(context: Context)
}
