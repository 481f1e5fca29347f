/*
 * Filters messages by severity and forwards them to an optional callback, with shared context and
 * a tag attached. The five level shortcuts all go through log. It reads the threshold lambda on
 * every call, so a level change takes effect at once. Context entries set here go into the given
 * SharedContext, so any other logger built on the same instance sees them too.
 */
package com.dalravia.sdk.Utils

class HarborLogger(
    private val tag: String,
    private val harborLogCallback: HarborLogCallback?,
    private val logLevel: () -> HarborLogLevel,
    private val globalContext: SharedContext
) {
    fun verbose(
        message: String,
        context: HashMap<String, Any>? = null
    ) = log(HarborLogLevel.VERBOSE, message, context)
    fun debug(
        message: String,
        context: HashMap<String, Any>? = null
    ) = log(HarborLogLevel.DEBUG, message, context)
    fun warning(
        message: String,
        context: HashMap<String, Any>? = null
    ) = log(HarborLogLevel.WARNING, message, context)
    fun error(
        message: String,
        context: HashMap<String, Any>? = null
    ) = log(HarborLogLevel.ERROR, message, context)
    fun info(
        message: String,
        context: HashMap<String, Any>? = null
    ) = log(HarborLogLevel.INFO, message, context)

    fun log(logType: HarborLogLevel, message: String, context: HashMap<String, Any>? = null) {
        // Enums compare by declaration order, so with threshold INFO a VERBOSE entry is dropped
        // and a WARNING entry passes.
        if (logType >= this.logLevel())
            // With no callback, passing entries are discarded.
            harborLogCallback?.onHarborLog(
                message,
                logType,
                globalContext.mergeWith(context).apply {
                    this["tag"] = tag
                }
            )
    }

    fun addToGlobalContext(key: String, value: Any?) {
        globalContext.put(key, value)
    }

    fun removeFromGlobalContext(key: String) {
        globalContext.remove(key)
    }
}
