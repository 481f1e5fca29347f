/*
 * Callback for when a tower disconnects; the tower may be null.
 */
package com.dalravia.sdk.BLE

import com.dalravia.sdk.Models.Tower

interface CommunicatorConnectionDelegate {
    fun towerDisconnected(tower: Tower?);
}
