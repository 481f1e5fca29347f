/*
 * Wraps a ConfigureLockerInnerEnvelope of the three locker ids; because all three are Int, swapped
 * arguments still compile.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ConfigureLocker (lockerId : Int, lockerPhysicalId: Int, lockerTypeId: Int) : WrapperPacket(){
    override var innerEnvelope : SessionPacket = ConfigureLockerInnerEnvelope (lockerId, lockerPhysicalId, lockerTypeId)
}
