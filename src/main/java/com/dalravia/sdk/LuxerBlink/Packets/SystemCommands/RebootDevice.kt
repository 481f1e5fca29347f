/*
 * Wraps an argument-free RebootDeviceInnerEnvelope as this packet's inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class RebootDevice : WrapperPacket() {
    override var innerEnvelope: SessionPacket = RebootDeviceInnerEnvelope()
}
