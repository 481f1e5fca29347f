/*
 * Builds a key-installation wrapper packet whose inner envelope holds the key's id, rotation,
 * expiry date, raw bytes and locator string.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

import java.util.Date

class InstallKey(keyId: Int, keyRotation: Int, keyExpires: Date, keyData: ByteArray, keyLocator: String): WrapperPacket() {

    override var innerEnvelope: SessionPacket = InstallKeyInnerEnvelope(keyId, keyRotation, keyExpires, keyData, keyLocator)

}
