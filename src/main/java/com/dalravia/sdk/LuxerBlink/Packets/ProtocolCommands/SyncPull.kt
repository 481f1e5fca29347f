package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

/**
 * Wraps a sync-pull envelope that carries only the event start index.
 */
internal class SyncPull(syncEventStart:Int): WrapperPacket() {
    /**
     * The cast types the property as SessionPacket instead of the concrete envelope type.
     */
    override var innerEnvelope = SyncPullInnerEnvelope(syncEventStart) as SessionPacket
}
