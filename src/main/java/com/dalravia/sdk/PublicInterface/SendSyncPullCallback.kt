/*
 * Unpacks a sync pull reply into event start, event count, the payload and its auth bytes, then
 * hands them to the handler together with any error.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncEventsInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendSyncPullCallback(private val completionHandler: (syncEventStart: Int, syncEventCount: Int, payload: ByteArray, payloadAuth: ByteArray, error: HarborError?) -> Unit): (SyncEventsInnerEnvelope?, ErrorPacketInnerEnvelope?, HarborError?) -> Unit {
    override fun invoke(syncEvents: SyncEventsInnerEnvelope?, error: ErrorPacketInnerEnvelope?, harborError: HarborError?) {
        val syncEventCount = syncEvents?.syncEventCount ?: 0
        val syncEventStart = syncEvents?.syncEventStart ?: 0
        // A missing reply gives zero counts and empty arrays rather than nulls, so the handler
        // always receives non-null byte arrays.
        val payload = syncEvents?.payload ?: byteArrayOf()
        val payloadAuth = syncEvents?.payloadAuth ?: byteArrayOf()

        completionHandler(syncEventStart, syncEventCount, payload, payloadAuth, HarborError.fromErrorPacket(error, harborError))
    }
}
