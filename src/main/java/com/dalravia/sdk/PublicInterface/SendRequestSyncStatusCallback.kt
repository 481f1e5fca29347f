/*
 * Unpacks a sync status reply into event start, event count and command start, and passes them to
 * the handler together with any error.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncStatusInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendRequestSyncStatusCallback(private val completionHandler: (syncEventStart: Int, syncEventCount: Int, syncCommandStart: Int, error: HarborError?) -> Unit): (SyncStatusInnerEnvelope?, ErrorPacketInnerEnvelope?, HarborError?) -> Unit {
    override fun invoke(syncStatus: SyncStatusInnerEnvelope?, error: ErrorPacketInnerEnvelope?, harborError: HarborError?) {
        // A missing reply gives zero for all three values, so a zero here does not by itself mean
        // there is nothing to sync.
        val syncEventCount = syncStatus?.syncEventCount ?: 0
        val syncEventStart = syncStatus?.syncEventStart ?: 0
        val syncCommandStart = syncStatus?.syncCommandStart ?: 0
        completionHandler(syncEventStart, syncEventCount, syncCommandStart, HarborError.fromErrorPacket(error, harborError))
    }
}
