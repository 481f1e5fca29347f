package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncStatusInnerEnvelope
import com.dalravia.sdk.Models.HarborError

/**
 * If no status envelope arrives, all three counters are reported as 0.
 */
internal class SendRequestSyncStatusCallback(private val completionHandler: (syncEventStart: Int, syncEventCount: Int, syncCommandStart: Int, error: HarborError?) -> Unit): Function3<SyncStatusInnerEnvelope?, ErrorPacketInnerEnvelope?, HarborError?, Unit> {
    override fun invoke(syncStatus: SyncStatusInnerEnvelope?, error: ErrorPacketInnerEnvelope?, harborError: HarborError?) {
        // Callers should check the error first, because a 0 here cannot be told apart from an
        // empty range.
        val t1_event_count = syncStatus?.syncEventCount ?: 0
        val t1_event_start = syncStatus?.syncEventStart ?: 0
        val t1_command_start = syncStatus?.syncCommandStart ?: 0
        completionHandler(t1_event_start, t1_event_count, t1_command_start, HarborError.fromErrorPacket(error, harborError))
    }
}
