/*
 * Hooks a communicator calls to turn an outgoing packet into a CBOR byte string and to log raw
 * traffic.
 */
package com.dalravia.sdk.BLE

import com.google.iot.cbor.CborByteString
import com.dalravia.sdk.LuxerBlink.Packet

interface BLECommunicatorDelegate {
    fun preparePacketToSend(packet: Packet): CborByteString

    fun logData(dataSent: ByteArray, packetData: CborByteString, dataReceived: Boolean)
}
