/*
 * Holds a tower session reply: payload, its authentication string, a session seed and the tower
 * id, all as strings.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

class TowerSessionResponse
{
    @SerializedName("payload")
    var payload: String

    // Keys here are snake_case, unlike the camelCase payloadAuth key in the command and sync
    // models.
    @SerializedName("payload_auth")
    var payloadAuth: String

    @SerializedName("session_seed")
    var sessionSeed: String

    @SerializedName("tower_id")
    var towerId: String

    constructor(payload: String, payloadAuth: String, sessionSeed: String, towerId: String)
    {
        this.payload = payload
        this.payloadAuth = payloadAuth
        this.sessionSeed = sessionSeed
        this.towerId = towerId
    }
}
