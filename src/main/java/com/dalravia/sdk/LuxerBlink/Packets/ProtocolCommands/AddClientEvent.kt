/*
 * Builds a wrapper packet whose inner envelope carries the given client-info bytes for an
 * add-client event.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class AddClientEvent(clientInfo: ByteArray): WrapperPacket() {

    override var innerEnvelope: SessionPacket = AddClientEventInnerEnvelope(clientInfo)

}
