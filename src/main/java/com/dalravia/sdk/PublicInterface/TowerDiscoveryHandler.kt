/*
 * Discovery callback that builds the list of service IDs to scan for, gives that list to the
 * communicator, and then starts discovery.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.Utils.HarborConstants
import getFlavor

internal class TowerDiscoveryHandler(
    private val allowDuplicateScan:Boolean,
) : ((Int, List<String>?, APIError?) -> Unit) {
    override fun invoke(
        responseCode: Int,
        serviceIds: List<String>?,
        apiError: APIError?
    ) {

        val serviceIdsUUIDs = mutableListOf<String>()

        serviceIdsUUIDs.add(HarborConstants.serviceId)
        // Build flavor check: only technician builds also scan for the DFU service
        if (HarborSDK.getFlavor().equals("technician", ignoreCase = true)) {
            serviceIdsUUIDs.add(HarborConstants.dfuServiceId)
            HarborSDK.logger.debug("DFU Service ID added")
        }

        // Caller-supplied IDs are added after the built-in ones, and null or empty adds nothing,
        // so the base service ID is always present.
        if (!serviceIds.isNullOrEmpty()) {
            serviceIdsUUIDs.addAll(serviceIds)
        }

        HarborSDK.bleCommunicator.setServiceIds(serviceIdsUUIDs)

        // Passes on the duplicate-scan flag given to the constructor.
        HarborSDK.startDiscovery(this.allowDuplicateScan)
    }
}
