/*
 * Holds the client-info bytes of an add-client event and converts them to and from CBOR. One
 * constructor reads them from a decoded map and the other takes them directly. encodedFields
 * writes them back under CLIENT_INFO.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class AddClientEventInnerEnvelope: SessionPacket {

    override var type: Int = PacketType.ADD_CLIENT_EVENT.type

    var clientInfo: ByteArray = ByteArray(0)

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        var map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.CLIENT_INFO] = clientInfo
        return map
    }

    /**
     * This is the decoding path: the base class is built from the same map before clientInfo is
     * read from it.
     */
    constructor(cbor: CborMap): super(cbor) {
        clientInfo = getBstr(cbor, PacketField.CLIENT_INFO)
    }

    constructor(clientInfo: ByteArray): super() {
        this.clientInfo = clientInfo
    }

}
