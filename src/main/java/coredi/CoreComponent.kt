/*
 * MetrixInitializer builds one CoreComponentImpl per process. Its Moshi exists from construction,
 * while storage and the scheduler are built at their first request.
 */
package coredi

import android.content.Context
import core.MetrixMoshi
import core.MetrixStorage
import scheduling.TaskScheduler

interface CoreComponent {
    fun context(): Context
    fun metrixMoshi(): MetrixMoshi
    fun metrixStorage(): MetrixStorage
    fun taskScheduler(): TaskScheduler
}

class CoreComponentImpl(context: Context) : CoreComponent {
    /**
     * The application context is kept when there is one, falling back to the given context.
     */
    private val context = context.applicationContext ?: context
    private val moshi = MetrixMoshi()
    private val storage by lazy { MetrixStorage(this.context, moshi) }
    private val scheduler by lazy { TaskScheduler(this.context) }

    override fun context() = context
    override fun metrixMoshi() = moshi
    override fun metrixStorage() = storage
    override fun taskScheduler() = scheduler
}
