package com.dalravia.sdk.BLE

/**
 * Tells the communicator whether a response handler wants a retry and after what delay.
 */
class BlinkHandlerResult(val retry: Boolean, val delay: Int? = null) {
    companion object {
        /** Done: no retry. */
        val COMPLETED = BlinkHandlerResult(false)
    }
}
