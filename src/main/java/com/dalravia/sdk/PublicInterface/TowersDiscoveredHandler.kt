/*
 * Forwards each list of discovered towers to the SDK delegate and does nothing when no delegate is
 * set.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Models.Tower

internal object TowersDiscoveredHandler: (List<Tower>) -> Unit {
    override fun invoke(towers: List<Tower>) {
        HarborSDK.delegate?.harborDidDiscoverTowers(towers)
    }
}
