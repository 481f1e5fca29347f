package com.dalravia.sdk.API

import com.dalravia.sdk.API.RequestResponses.LoginResponse
import com.dalravia.sdk.API.RequestResponses.ResetEvents
import com.dalravia.sdk.API.RequestResponses.SendTowerEventsResponse
import com.dalravia.sdk.API.RequestResponses.ServiceIdResponse
import com.dalravia.sdk.API.RequestResponses.SyncEventsData
import com.dalravia.sdk.API.RequestResponses.TowerCommandsPacket
import com.dalravia.sdk.API.RequestResponses.TowerConfigurationResponse
import com.dalravia.sdk.API.RequestResponses.TowerSessionRequest
import com.dalravia.sdk.API.RequestResponses.TowerSessionResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/*
 * Service interface for defining the endpoints to be used by the Retrofit HTTP service.
 */
internal interface APIService {

    /** Authentication API endpoint for creating a new session with the given developers email and password. */
    @FormUrlEncoded
    @POST("login/access-token")
    suspend fun loginWithEmail(@Field("username") email: String, @Field("password") password: String): Response<LoginResponse>

    /**
     * Downloads the Service Ids associated with the current developers account.
     */
    @GET("services/")
    suspend fun getServiceIds(@Header("Authorization") authorization: String): Response<List<ServiceIdResponse>>

    /**
     * Requests a new Session Token from the backend used for the current Tower to begin authorized events such as Pickup.
     */
    @POST("towers/{id}/session-token")
    suspend fun requestSessionTokenForTower(@Path("id") towerId: String, @Body requestBody: TowerSessionRequest,
                                            @Header("Authorization") authorization: String): Response<TowerSessionResponse>

    /**
     * Downloads the latest snapshot of the tower's configuration from the backend.
     */
    @GET("towers/{id}/configuration")
    suspend fun requestTowerConfiguration(@Path("id") towerId: String,
                                          @Header("Authorization") authorization: String): Response<TowerConfigurationResponse>

    /**
     * Downloads the TowerCommands associated to the given tower.
     */
    @GET("towers/{id}/commands")
    suspend fun getTowerCommands(@Path("id") towerId: String,
                                 @Header("Authorization") authorization: String): Response<List<TowerCommandsPacket>>

    /**
     * Uploads the given tower events to the backend.
     */
    @POST("towers/{id}/events")
    suspend fun sendTowerEvents(@Path("id") towerId: String, @Body requestBody: List<SyncEventsData>,
                                @Header("Authorization") authorization: String): Response<SendTowerEventsResponse>

    /**
     * Resets the events of the given tower on the backend.
     */
    @POST("towers/{id}/reset-events")
    suspend fun resetBackendEvents(@Path("id") towerId: String,
                              @Header("Authorization") authorization: String): Response<ResetEvents.ResetEventsResponse>

}
