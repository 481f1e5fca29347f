/*
 * Wraps a SYNC_PULL inner envelope that carries the sync event start value inside a WrapperPacket.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

internal class SyncPull(syncEventStart:Int): WrapperPacket() {
    override var innerEnvelope: SessionPacket = SyncPullInnerEnvelope(syncEventStart)
}
