/*
 * Wraps a SYNC_STATUS inner envelope inside a WrapperPacket, carrying the sync event start, sync
 * event count and sync command start values.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

internal class SyncStatus(syncEventStart:Int,syncEventCount :Int,syncCommandStart :Int): WrapperPacket() {
    override var innerEnvelope: SessionPacket = SyncStatusInnerEnvelope(syncEventStart,syncEventCount,syncCommandStart)
}
