/*
 * A holder that a task writes its worker result into; value stays null until set is called.
 */
package scheduling

import androidx.work.ListenableWorker

class TaskResult {
    var value: ListenableWorker.Result? = null
        private set

    fun set(result: ListenableWorker.Result) {
        value = result
    }
}
