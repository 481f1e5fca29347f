/*
 * Builds a wrapper packet whose inner envelope carries the given numeric error code.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ErrorPacket(errorCode: Int): WrapperPacket() {

    override var innerEnvelope: SessionPacket = ErrorPacketInnerEnvelope(errorCode)

}
