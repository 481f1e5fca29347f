package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.API.ErrorHandling.APIError

internal class TowerDiscoveryHandler(
    private val allowDuplicateScan:Boolean,
) : ((Int, List<String>?, APIError?) -> Unit) {
    override fun invoke(
        towerCount: Int,
        serviceIds: List<String>?,
        apiError: APIError?
    ) {

        val serviceIdsUUIDs = mutableListOf<String>()

        // This service ID is always added first, and any caller IDs come after it.
        serviceIdsUUIDs.add("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        // Build flavor check: only technician builds also scan for the DFU service
        if ("BASE".equals("technician", ignoreCase = true)) {
            serviceIdsUUIDs.add("0000FE59-0000-1000-8000-00805F9B34FB")
            HarborSDK.logger.debug("DFU Service ID added")
        }

        // A null or empty list leaves only the built-in service IDs.
        if (!serviceIds.isNullOrEmpty()) {
            serviceIdsUUIDs.addAll(serviceIds)
        }

        HarborSDK.bleCommunicator.setServiceIds(serviceIdsUUIDs)

        // The duplicate-scan flag is fixed when the handler is constructed, not taken from the
        // callback arguments.
        HarborSDK.startDiscovery(this.allowDuplicateScan)
    }
}
