/*
 * Forwards the outcome of a set-keypad-code request to an optional handler as an ACK flag and any
 * error from the reply.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendSetKeypadCodeCallback(private val completionHandler: ((completed: Boolean, error: HarborError?) -> Unit)?): (ACKInnerEnvelope?, ErrorPacketInnerEnvelope?, HarborError?) -> Unit {
    override fun invoke(setKeypadCodeACK: ACKInnerEnvelope?, error: ErrorPacketInnerEnvelope?, harborError: HarborError?) {
        // No handler means nothing is reported. The flag is true whenever an ACK arrived, even if
        // an error is also present.
        completionHandler?.let {
            it(setKeypadCodeACK != null, HarborError.fromErrorPacket(error, harborError))
        }
    }
}
