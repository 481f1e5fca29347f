/*
 * Tracks replies to a batch of configuration commands sent to a tower. One instance is made per
 * packet, and every instance for a batch shares the same counters and the same failure list. Each
 * reply updates that shared state. When the number of replies reaches the number of commands,
 * onCompletion reports whether every reply succeeded.
 */
package com.dalravia.sdk.PublicInterface

import com.google.iot.cbor.CborInteger
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.RawPacket
import com.dalravia.sdk.Models.HarborError
import java.util.concurrent.atomic.AtomicInteger

internal class DownloadConfigurationCallback(

    private val commandsResponded: AtomicInteger,

    private val commandPacket: RawPacket,
    private val packetsFailed: MutableList<String>,
    private val commandsCorrect: AtomicInteger,
    private val commands: List<ByteArray>,
    private val onCompletion: (success: Boolean, commandsFailed: List<String>?) -> Unit) : (ACKInnerEnvelope?, ErrorPacketInnerEnvelope?, HarborError?) -> Unit {

    override fun invoke(responsePacket: ACKInnerEnvelope?, errorPacket: ErrorPacketInnerEnvelope?, error: HarborError?) {
        commandsResponded.incrementAndGet()

        if (errorPacket == null && error == null) {
            commandsCorrect.incrementAndGet()
        } else {
            HarborSDK.logger.warning("Error sending packets $commandPacket")

            // The failure is named by reading the packet's TYPE field from its inner envelope and
            // mapping it to a PacketType. If no type can be derived from that field, the failure
            // is recorded as "Undefined".
            val packetType = (commandPacket.innerEnvelope?.encodedFields()!![CborInteger.create(PacketField.TYPE.fieldId)]?.toJavaObject() as? Int)?.let { PacketType.fromType(it) }

            if (packetType != null) {
                packetsFailed.add(packetType.toString())
            } else {
                packetsFailed.add("Undefined")
            }
        }

        // Because this tests for equality, only the reply that brings the count to commands.size
        // reports. For example, with 3 commands, 2 ACKs and 1 error, the third reply sees 3
        // responded and 2 correct and reports false with one name.
        if (commandsResponded.get() == commands.size) {
            if (commandsCorrect.get() == commandsResponded.get()) {
                onCompletion(true, mutableListOf())
            } else {
                onCompletion(false, packetsFailed)
            }
        }
    }
}
