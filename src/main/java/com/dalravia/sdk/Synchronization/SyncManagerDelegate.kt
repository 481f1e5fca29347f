/*
 * Declares the device exchanges that SyncManager relies on: sending a packet with a typed reply,
 * reading the sync status indexes, and pushing a command payload with its payloadAuth.
 */
package com.dalravia.sdk.Synchronization

import com.dalravia.sdk.BLE.BlinkHandlerResult
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

interface SyncManagerDelegate {
    fun <T : Packet?> sendPacket(packet: Packet, responseType: Class<out T>, completionHandler: (T?, ErrorPacketInnerEnvelope?, HarborError?) -> BlinkHandlerResult)
    /**
     * As SyncManager uses it, the three numbers are event start, event count and command start, in
     * that order.
     */
    fun sendRequestSyncStatus(completionHandler: (Int, Int, Int, HarborError?) -> Unit)
    fun sendSyncPush(payload: ByteArray, payloadAuth: ByteArray, completionHandler: (Boolean, HarborError?) -> Unit)
}
