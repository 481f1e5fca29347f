/*
 * Routes scanning, connecting and packet exchange through a BLECommunicator and registers itself
 * as that communicator's delegate, so outgoing packets are serialized here and traffic is logged
 * here. Each reply arrives as raw bytes plus a GATT status at a handler built by
 * sendPacketCompletion. That handler decodes it as an encrypted wrapper first, then as the
 * expected plain type, then as a session error. The session's packetNumber is shared state:
 * incoming packets update it, and preparePacketToSend reads it to number the next outgoing
 * wrapper.
 */
package com.dalravia.sdk.BLE

import com.google.iot.cbor.CborByteString
import com.google.iot.cbor.CborInteger
import com.google.iot.cbor.CborMap
import com.dalravia.sdk.Crypto.decryptBinaryPacket
import com.dalravia.sdk.Helpers.convertToJsonWithStringKeys
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.GrantSession
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SessionError
import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket
import com.dalravia.sdk.Models.BlinkSession
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.Models.Tower
import com.dalravia.sdk.Utils.HarborLogger
import com.welie.blessed.GattStatus

class BLEManager (private val logger: HarborLogger, var communicator: BLECommunicator) : BLECommunicatorDelegate {
    /**
     * Null until assigned from outside; while it is null, incoming wrappers unwrap to empty bytes
     * and outgoing wrapper numbers come from the packet itself.
     */
    var session: BlinkSession? = null

    init {
        // Runs only once, so a communicator assigned to the var later is not given this delegate.
        communicator.delegate = this
    }

    fun startScan(towersDiscoveredHandler: (List<Tower>) -> Unit) {
        communicator.startScan(towersDiscoveredHandler)
    }

    fun connectToTower(tower: Tower, completionBlock: CommunicatorCompletionBlock) {
        communicator.connectToTower(tower, completionBlock)
    }

    fun <T: Packet?> sendPacket(packet: Packet, responseType: Class<out T>, completion: (T?, ErrorPacketInnerEnvelope?, HarborError?) -> Unit) {
        val packetResponseHandler = sendPacketCompletion (responseType) { response, sessionErrorEnvelope, commonError ->
            completion(response, sessionErrorEnvelope, commonError)
            // Always reports no retry, so callers of sendPacket can never ask for a resend.
            return@sendPacketCompletion BlinkHandlerResult(false, 0)
        }

        communicator.sendPacket(packet, packetResponseHandler)
    }

    fun <T: Packet?> sendPacketWithRetry(packet: Packet, responseType: Class<out T>, completion: (T?, ErrorPacketInnerEnvelope?, HarborError?)  -> BlinkHandlerResult) {
        // Here the caller's completion returns the BlinkHandlerResult itself, so it decides
        // whether the communicator should retry.
        val packetResponseHandler = sendPacketCompletion (responseType, completion)
        communicator.sendPacket(packet, packetResponseHandler)
    }

    // Tries the encrypted wrapper first, then a plain response packet, then a session error.
    private fun <T: Packet?> sendPacketCompletion(responseType: Class<out T>, packetResponseHandler: (T?, ErrorPacketInnerEnvelope?, HarborError?)  -> BlinkHandlerResult): (ByteArray?, GattStatus) -> BlinkHandlerResult {
        return fun(data: ByteArray?, commGattStatus: GattStatus): BlinkHandlerResult {
            logger.debug("packet response handler")
            // A transport failure or missing data becomes a HarborError with code 0 and the status
            // name as its message.
            if (commGattStatus != GattStatus.SUCCESS || data == null) {
                return packetResponseHandler(null, null, HarborError(0, commGattStatus.name))
            }

            try {
                logger.debug("Inflating response")
                val packetOuterEnvelope = Packet.inflate(WrapperPacket::class.java, data)
                if (packetOuterEnvelope != null) {
                    logger.debug("Outer ok")
                    // With no session there is nothing to unwrap, and the inner inflate gets an
                    // empty array.
                    val packetData = session?.unwrap(packetOuterEnvelope) ?: byteArrayOf()
                    logger.debug("Inner Data ${toHexString(packetData)}")
                    val packet = SessionPacket.inflate(responseType as Class<out Packet>, packetData) as T?
                    if (packet != null) {
                        logger.debug("Inner ok")
                        // The safe cast yields null for non-session types, which leaves the
                        // sequence untouched.
                        updateSessionSequenceFromPacket(packet as? SessionPacket)
                        return packetResponseHandler(packet, null, null)
                    } else {
                        logger.debug("Inner nok")
                        // An inner payload that is not the expected type is tried as an error
                        // envelope, which may also be null; the handler then gets three nulls.
                        val error = SessionPacket.inflate(ErrorPacketInnerEnvelope::class.java, packetData)
                        updateSessionSequenceFromPacket(error)
                        return packetResponseHandler(null, error, null)
                    }
                } else {
                    logger.debug("Outer nok")
                    val packet = Packet.inflate(responseType as Class<out Packet>, data) as T?
                    if (packet != null) {
                        logger.debug("Packet ok")
                        // Does nothing without a session. A GrantSession advances the number by
                        // one and any other plain packet resets it to 1, e.g. 4 becomes 5 or 1.
                        session?.packetNumber = if(packet is GrantSession) 1 + (session?.packetNumber ?: 0) else 1
                        return packetResponseHandler(packet, null, null)
                    } else {
                        logger.debug("Packet nok")
                        val sessionError = Packet.inflate(SessionError::class.java, data)
                        if (sessionError != null) {
                            logger.debug("Session ok")
                            // The non-null assertion throws if the message is absent, and that
                            // exception is not caught below.
                            return packetResponseHandler(null, null, HarborError(sessionError.errorCode, sessionError.errorMessage!!))
                        } else {
                            logger.debug("Session nok")
                            return packetResponseHandler(null, null, HarborError.withoutErrorCode(null))
                        }
                    }
                }
            }
            catch (e: PacketErrorException) {

                logger.error("Received packet is malformed")
                return packetResponseHandler(null, null, PacketError.BAD_PACKET.asHarborError())
            }
        }
    }

    override fun preparePacketToSend(packet: Packet): CborByteString {
        logger.debug("Preparing packet $packet");
        if (packet is WrapperPacket)
        {
            logger.debug("It's a wrapper packet")
            // The session counter takes precedence, e.g. a session at 4 gives 5; without a session
            // the inner envelope's number plus one is used, or 1 if absent.
            val packetNumber = if (session != null)
                session!!.packetNumber + 1
            else
                (packet.innerEnvelope?.packetNumber ?: 0) + 1

            packet.innerEnvelope?.packetNumber = packetNumber
            val sessionId = if (session != null) session!!.sessionId else packet.sessionId
            // Falls back to an empty id when neither the session nor the packet has one.
            packet.sessionId = sessionId ?: ByteArray(0)
            packet.innerEnvelope?.sessionId = packet.sessionId

            val innerFields = packet.innerEnvelope?.toMap()
            val innerMap = if (innerFields != null) CborMap.create(innerFields) else null
            // Encrypts only when both an inner map and a session exist; otherwise both halves stay
            // null.
            val (innerPacket, innerAuth) = if (innerMap != null) session?.wrap(innerMap) ?: Pair(null, null) else Pair(null, null)

            // On failure innerWrapper and innerAuth keep their earlier values and the packet is
            // still serialized.
            if (innerPacket == null  || innerAuth == null) {
                logger.debug("Error inner wrapper and map $innerPacket, $innerAuth")
            } else {
                logger.debug("innerWrapper ${toHexString(innerPacket)}")
                logger.debug("innerAuth ${toHexString(innerAuth)}")
                packet.innerWrapper = innerPacket
                packet.innerAuth = innerAuth
            }
        }

        return CborByteString.create(CborMap.create(packet.toMap()).toCborByteArray())
    }

    private fun updateSessionSequenceFromPacket(packet: SessionPacket?) {
        if (packet == null)
            return

        // The packet's own number wins; if it has none, the session's counter plus one is used,
        // e.g. 7 becomes 8.
        val packetNumber = packet.packetNumber ?: ((session?.packetNumber ?: 0) + 1)
        session?.packetNumber = packetNumber
    }

    override fun logData(dataSent: ByteArray, packetData: CborByteString, dataReceived: Boolean) {
        val map = CborMap.createFromCborByteArray(packetData.byteArrayValue())
        logger.debug("Map $map")
        val sessionEncryptKey = session?.sessionEncryptKey
        // Decrypts the inner wrapper only for the log and only when a session key exists.
        if (sessionEncryptKey != null && map.get(CborInteger.create(PacketField.INNER_WRAPPER.fieldId)) != null) {
            val innerPacketData = (map.get(CborInteger.create(PacketField.INNER_WRAPPER.fieldId))as CborByteString).byteArrayValue()

            val decryptedData = decryptBinaryPacket(innerPacketData, sessionEncryptKey)

            val innerMap = CborMap.createFromCborByteArray(decryptedData)

            // Re-keys the decrypted map under the field id as a string before dropping the integer
            // key, so the JSON shows readable contents.
            map.put(PacketField.INNER_WRAPPER.fieldId.toString(), innerMap)
            map.remove(CborInteger.create(PacketField.INNER_WRAPPER.fieldId))
        }

        val jsonString = map.convertToJsonWithStringKeys()

        var msg = if (dataReceived)
            "Data Received:"
        else
            "Data Sent:"

        msg += "\n${toHexString(dataSent)}\n\n$jsonString\n"

        logger.info(msg)
    }

}
