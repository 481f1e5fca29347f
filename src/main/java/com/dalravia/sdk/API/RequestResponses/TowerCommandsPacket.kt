/*
 * Holds a tower's batch of synced commands as received, keeping the payload and its authentication
 * as strings and exposing decoded byte views through computed properties.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName
import com.dalravia.sdk.Helpers.ByteArray

class TowerCommandsPacket
{
    @SerializedName("towerId")
    var towerId: String

    @SerializedName("syncCommandCount")
    var syncCommandCount: Int

    @SerializedName("syncCommandStart")
    var syncCommandStart: Int

    @SerializedName("payload")
    var payloadString: String

    @SerializedName("payloadAuth")
    var payloadAuthString: String


    // Recomputed on every read, so each access decodes payloadString again and reflects any later
    // change to it.
    val payload: ByteArray
    get()
    {
        // ByteArray(String) is the hex decoder imported from Helpers.
        return ByteArray(payloadString)
    }


    val payloadAuth: ByteArray
    get()
    {
        return ByteArray(payloadAuthString)
    }

    constructor(towerId: String, syncCommandCount: Int, syncCommandStart: Int, payloadString: String, payloadAuthString: String)
    {
        this.towerId = towerId
        this.syncCommandCount = syncCommandCount
        this.syncCommandStart = syncCommandStart
        this.payloadString = payloadString
        this.payloadAuthString = payloadAuthString
    }
}
