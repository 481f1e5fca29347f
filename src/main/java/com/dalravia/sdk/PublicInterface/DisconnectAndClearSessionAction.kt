/*
 * Invoking it with the flag true disconnects the peripherals and clears both current and previous
 * sessions; with false it does nothing.
 */
package com.dalravia.sdk.PublicInterface

internal class DisconnectAndClearSessionAction(private val disconnectAfterSessionTerminated: Boolean): () -> Unit {
    override fun invoke() {
        if (disconnectAfterSessionTerminated) {
            HarborSDK.bleManager.communicator.disconnectPeripherals()
            HarborSDK.bleManager.session = null
            HarborSDK.previousSession = null
        }
    }
}
