/*
 * Builds an acknowledgement packet by setting its inner envelope to a new ACKInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ACK(): WrapperPacket() {

    override var innerEnvelope: SessionPacket = ACKInnerEnvelope()

}
