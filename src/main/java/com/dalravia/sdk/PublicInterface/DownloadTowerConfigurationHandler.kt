/*
 * Takes the API's configuration response for the connected tower and sends its commands to the
 * tower over BLE. Every command is decoded from CBOR before any packet goes out, so one bad entry
 * stops the whole batch and nothing is sent. Each packet then gets its own
 * DownloadConfigurationCallback, and all of them share one set of counters. That callback, not
 * this handler, makes the final call to onCompletion once every command has replied.
 */
package com.dalravia.sdk.PublicInterface

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.RawPacket
import java.util.concurrent.atomic.AtomicInteger

internal class DownloadTowerConfigurationHandler(
        private val connectedTowerId: ByteArray,
        private val onCompletion: (success: Boolean, commandsFailed: List<String>?) -> Unit) : (Int, String?, List<ByteArray>?, APIError?) -> Unit  {
    override fun invoke (responseCode: Int, towerId: String?, cborCommands: List<ByteArray>?, error: APIError?) {

        val currentSessionId = HarborSDK.bleManager.session?.sessionId

        // The handler fails without sending anything when any of these is true: no tower id, no
        // commands, no session, an empty session id, or a tower id that doesn't match. The API's
        // towerId is uppercased before it is compared with the hex form of connectedTowerId.
        if (towerId == null || cborCommands == null || currentSessionId == null || currentSessionId.isEmpty() || !connectedTowerId.toHexString().contentEquals(towerId.uppercase())) {
            HarborSDK.logger.warning("No tower configuration")
            onCompletion(false, null)
            return
        }

        HarborSDK.logger.debug("Commands: ${cborCommands.size}")

        var commands = arrayListOf<CborMap>()

        for (command in cborCommands) {

            val cmd: CborMap
            // A single undecodable entry ends the call with (false, null). None of the earlier,
            // valid commands are sent.
            try {
                cmd = CborMap.createFromCborByteArray(command)
            } catch (e: Exception) {
                HarborSDK.logger.warning("Unable to decode CBOR command")
                onCompletion(false, null)
                return
            }

            commands.add(cmd)
        }

        // An empty configuration has nothing to send: it is complete at once.
        if (commands.isEmpty()) {
            onCompletion(true, mutableListOf())
            return
        }

        // These are shared by every callback. Completion compares responses with
        // cborCommands.size, which equals commands.size because each entry yields one map.
        val commandsResponded = AtomicInteger()
        val commandsCorrect = AtomicInteger()
        val packetsFailed = ArrayList<String>()

        for (command in commands) {
            // Packets go out in the order the API listed them, and each one expects an
            // ACKInnerEnvelope reply.
            val packet = RawPacket(command.mapValue())

            HarborSDK.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java, DownloadConfigurationCallback(commandsResponded, packet, packetsFailed, commandsCorrect, cborCommands, onCompletion))
        }
    }
}
