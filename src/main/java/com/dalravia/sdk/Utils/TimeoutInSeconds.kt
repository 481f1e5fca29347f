/*
 * Timeouts in seconds, as Long, for disconnecting and packet replies.
 */
package com.dalravia.sdk.Utils

object TimeoutInSeconds {
    const val disconnectPeripheral = 5L
    const val packetResponse = 20L
}
