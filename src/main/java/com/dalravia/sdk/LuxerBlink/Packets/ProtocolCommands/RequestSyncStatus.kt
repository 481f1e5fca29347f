/*
 * Wraps a RequestSyncStatusInnerEnvelope, which needs no arguments, as this WrapperPacket's
 * innerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class RequestSyncStatus: WrapperPacket() {
    override var innerEnvelope: SessionPacket = RequestSyncStatusInnerEnvelope()
}
