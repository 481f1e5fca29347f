/*
 * Carries one batch of synced events: a start index and a count, plus payload and payloadAuth kept
 * as text rather than decoded bytes.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

class SyncEventsData
{
    @SerializedName("syncEventStart")
    var syncEventStart: Int

    @SerializedName("syncEventCount")
    var syncEventCount: Int

    // No getter here turns these strings into bytes, unlike TowerCommandsPacket.
    @SerializedName("payload")
    var payload: String

    @SerializedName("payloadAuth")
    var payloadAuth: String

    constructor(syncEventStart: Int, syncEventCount: Int, payload: String, payloadAuth: String)
    {
        this.syncEventStart = syncEventStart
        this.syncEventCount = syncEventCount
        this.payload = payload
        this.payloadAuth = payloadAuth
    }
}
