/*
 * Builds a wrapper packet that sets a tower id from raw bytes, creating its inner envelope at
 * construction.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetTowerId(towerId: ByteArray,
                          ): WrapperPacket() {

    override var innerEnvelope: SessionPacket = SetTowerIdInnerEnvelope(towerId)
}
