/*
 * Declares one callback, which implementers supply to receive a Tower instance.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Models.Tower

public interface HarborConnectionDelegate {
    fun onTowerDisconnected(tower: Tower)
}
