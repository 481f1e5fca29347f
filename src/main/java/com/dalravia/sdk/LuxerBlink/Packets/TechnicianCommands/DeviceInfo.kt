/*
 * Wraps a DeviceInfoInnerEnvelope holding the eleven device and tower details given to the
 * constructor.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class DeviceInfo(
    clockTime: Int,
    towerId: ByteArray,
    towerName: String,
    deviceModel: String,
    deviceSerial: String,
    towerSerial: String,
    firmwareVersion: String,
    mainboardId: Int,
    shield1Id: Int,
    shield2Id: Int,
    solenoidDelay: Int
) : WrapperPacket() {
    /**
     * The order must match DeviceInfoInnerEnvelope's parameters, because five String and five Int
     * arguments would still compile if swapped.
     */
    override var innerEnvelope: SessionPacket = DeviceInfoInnerEnvelope(
        clockTime, towerId, towerName, deviceModel, deviceSerial,
        towerSerial, firmwareVersion, mainboardId, shield1Id, shield2Id,
        solenoidDelay
    )

}
