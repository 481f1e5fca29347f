package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Utils.HarborLogCallback
import com.dalravia.sdk.Utils.HarborLogLevel

/**
 * Forwards SDK logs to the HarborLogCallback set on HarborSDK.
 *
 * This class implements the HarborLogCallback interface and forwards
 * log messages to the registered callback, if there is one.
 */
class HarborLogForwarder: HarborLogCallback {

    /**
     * The callback is read on every message, so setting or clearing it takes effect at once. With
     * none set, logs are dropped.
     */
    override fun onHarborLog(message: String, logType: HarborLogLevel, context: Map<String, Any>) {
        HarborSDK.harborLogCallback?.onHarborLog(message, logType, context)
    }
}
