/*
 * Handles the terminate-session reply. Only when neither a protocol error nor an SDK error arrived
 * does it run the disconnect action and install a fresh session. Afterwards the optional handler
 * learns whether a reply envelope arrived, along with any error.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.TerminateSessionInnerEnvelope
import com.dalravia.sdk.Models.BlinkSession
import com.dalravia.sdk.Models.HarborError

internal class TerminateSessionResponseCallback(private val disconnectFromPeripheralsAndClearSession: (() -> Unit),  private val completionHandler: ((completed: Boolean, error: HarborError?) -> Unit)?): (TerminateSessionInnerEnvelope?, ErrorPacketInnerEnvelope?, HarborError?) -> Unit {
    override fun invoke(terminateSessionACK: TerminateSessionInnerEnvelope?, error: ErrorPacketInnerEnvelope?, harborError: HarborError?) {
        if (error == null && harborError == null) {
            disconnectFromPeripheralsAndClearSession()
            // This runs after the disconnect action, so a session the action cleared is replaced
            // by a new BlinkSession rather than left null.
            HarborSDK.bleManager.session = BlinkSession()
        }
        completionHandler?.let {
            it(terminateSessionACK != null, HarborError.fromErrorPacket(error, harborError))
        }
    }
}
