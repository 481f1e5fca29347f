/*
 * Wraps a TERMINATE_SESSION inner envelope inside a WrapperPacket, carrying an error code and an
 * optional error message.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

internal class TerminateSession(errorCode: Int, errorMessage:String?) : WrapperPacket()
{
    override var innerEnvelope: SessionPacket = TerminateSessionInnerEnvelope(errorCode,errorMessage)
}
