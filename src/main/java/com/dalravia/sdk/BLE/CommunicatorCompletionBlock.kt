package com.dalravia.sdk.BLE

/**
 * Callback that takes a String that may be null and an Error that may be null.
 */
typealias CommunicatorCompletionBlock = (String?, Error?) -> Unit
