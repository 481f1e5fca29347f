/*
 * Callback interface for reporting discovered towers; the list and its entries may be null.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Models.Tower

interface HarborSDKDelegate {
    fun harborDidDiscoverTowers(towers: List<Tower?>?)
}
