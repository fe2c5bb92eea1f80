// Stand-in for androidx.lifecycle's ProcessLifecycleOwner and LifecycleRegistry (lifecycle-process
// and lifecycle-runtime are served only as Android AARs). The process lifecycle starts CREATED and
// moves when its host calls handleLifecycleEvent; each observer gets every event, and one added
// late is first brought up to the current state.
package androidx.lifecycle

class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = LinkedHashMap<LifecycleObserver, Pair<LifecycleEventObserver, Array<State>>>()
    private var state = State.INITIALIZED

    override val currentState: State get() = state

    @Synchronized
    override fun addObserver(observer: LifecycleObserver) {
        val entry = Lifecycling.lifecycleEventObserver(observer) to arrayOf(State.INITIALIZED)
        // In this stub, adding an observer that is already registered replaces its entry and
        // replays every event from INITIALIZED. Androidx's LifecycleRegistry ignores the second
        // add instead.
        observers[observer] = entry
        moveTo(entry, state)
    }

    @Synchronized
    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    @Synchronized
    fun handleLifecycleEvent(event: Event) {
        state = event.targetState
        observers.values.toList().forEach { moveTo(it, state) }
    }

    private fun moveTo(entry: Pair<LifecycleEventObserver, Array<State>>, target: State) {
        val (observer, current) = entry
        while (current[0] != target) {
            val event = if (current[0] < target) Event.upFrom(current[0]) else Event.downFrom(current[0])
            event ?: return
            current[0] = event.targetState
            observer.onStateChanged(owner, event)
        }
    }
}

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private val registry = LifecycleRegistry(this).apply { handleLifecycleEvent(Lifecycle.Event.ON_CREATE) }

    override val lifecycle: Lifecycle get() = registry

    companion object {
        private val instance = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): LifecycleOwner = instance
    }
}
