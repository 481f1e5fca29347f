/*
 * Starts syncing if enabled and reports success plus an optional error.
 */
package com.dalravia.sdk.BLE

import com.dalravia.sdk.Models.HarborError

interface CommunicatorSyncDelegate {
    fun startSyncingIfSyncIsEnabled(onCompletion: (Boolean, HarborError?) -> Unit)
}
