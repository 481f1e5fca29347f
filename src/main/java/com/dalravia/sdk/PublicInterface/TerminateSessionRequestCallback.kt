/*
 * Acts as the completion of an earlier step. When called, it sends a terminate-session packet
 * carrying the stored code and message, and routes the reply to TerminateSessionResponseCallback
 * along with the disconnect action and handler.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.TerminateSession
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.TerminateSessionInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class TerminateSessionRequestCallback(private val errorCode: Int, private val errorMessage: String, private val disconnectFromPeripheralsAndClearSession: (() -> Unit), private val completionHandler: ((completed: Boolean, error: HarborError?) -> Unit)?): (Boolean, HarborError?) -> Unit {
    /**
     * The incoming success and error are ignored, so termination is attempted even after that
     * earlier step failed.
     */
    override fun invoke(success: Boolean, error: HarborError?) {
        val terminateSession = TerminateSession(errorCode, errorMessage)
        HarborSDK.bleManager.sendPacket(terminateSession, TerminateSessionInnerEnvelope::class.java, TerminateSessionResponseCallback(disconnectFromPeripheralsAndClearSession, completionHandler))
    }
}
