/*
 * Receives each log entry that passes the logger's level filter.
 */
package com.dalravia.sdk.Utils

interface HarborLogCallback {
    fun onHarborLog(message: String, logType: HarborLogLevel, context: Map<String, Any>)
}
