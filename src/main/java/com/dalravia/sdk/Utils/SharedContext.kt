/*
 * Keeps key/value pairs that are merged into every log entry; putting a null value removes the
 * key.
 */
package com.dalravia.sdk.Utils

class SharedContext {
    private val globalContext = mutableMapOf<String,Any>()

    fun put(key: String, value: Any?) {
        if (value == null) {
            remove(key)
            return
        }
        globalContext[key] = value
    }

    fun remove(key: String) {
        globalContext.remove(key)
    }

    /**
     * Shared keys override caller keys, so caller {a=1} with shared {a=2} gives {a=2}. With null
     * or empty input, the shared map itself is returned.
     */
    fun mergeWith(context: Map<String, Any>?): MutableMap<String, Any> {
        if (context.isNullOrEmpty()) {
            return globalContext
        }
        return context.toMutableMap().apply {
            putAll(globalContext)
        }
    }
}
