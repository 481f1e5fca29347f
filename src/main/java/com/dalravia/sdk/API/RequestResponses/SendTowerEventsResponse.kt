package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

/**
 * The backend's reply to uploaded tower events.
 */
class SendTowerEventsResponse(
    @SerializedName("msg")
    var msg: String?
)
