package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Mutable class to pass extras for view model creation
 */
class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.Empty): CreationExtras() {
    /**
     * Entries are copied, so later puts never touch initialExtras.
     */
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T : Any?> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T
    }

    fun <T: Any?> putValue(key: Key<T>, value: T){
        map[key] = value
    }

}
