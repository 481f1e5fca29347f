/*
 * Groups one nested Gson model for a tower record: name, description, numeric system, model,
 * location and access-mode ids, a PIN code, a test flag and a string id.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

class ResetEvents
{
    // Declared without inner, so it needs no ResetEvents instance and is referred to as
    // ResetEvents.ResetEventsResponse; each JSON key matches its property name.
    class ResetEventsResponse
    {
        @SerializedName("name")
        var name: String
        @SerializedName("description")
        var description: String
        @SerializedName("systemId")
        var systemId: Int
        @SerializedName("towerModelId")
        var towerModelId: Int
        @SerializedName("locationId")
        var locationId: Int
        @SerializedName("pinCode")
        var pinCode: String
        @SerializedName("accessModeId")
        var accessModeId: Int
        @SerializedName("isForTest")
        var isForTest: Boolean
        // Unlike the Int ids above, this id is typed String.
        @SerializedName("id")
        var id: String


        constructor(
            name: String,
            description: String,
            systemId: Int,
            towerModelId: Int,
            locationId: Int,
            pinCode: String,
            accessModeId: Int,
            isForTest: Boolean,
            id: String)
        {
            this.name = name
            this.description = description
            this.systemId = systemId
            this.towerModelId = towerModelId
            this.locationId = locationId
            this.pinCode = pinCode
            this.accessModeId = accessModeId
            this.isForTest = isForTest
            this.id = id
        }
    }
}
