/*
 * Builds a wrapper packet that sets a tower name, creating its inner envelope at construction.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetTowerName(towerName: String,
                            ): WrapperPacket() {

    override var innerEnvelope: SessionPacket = SetTowerNameInnerEnvelope(towerName)
}
