/*
 * Builds a wrapper packet that sets a tower serial string, creating its inner envelope once at
 * construction.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetTowerSerial(towerSerial: String,
                              ): WrapperPacket() {

    override var innerEnvelope: SessionPacket = SetTowerSerialInnerEnvelope(towerSerial)
}
