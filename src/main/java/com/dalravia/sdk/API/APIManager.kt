package com.dalravia.sdk.API

import android.content.Context
import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.API.ErrorHandling.ErrorUtils
import com.dalravia.sdk.API.RequestResponses.SyncEventsData
import com.dalravia.sdk.API.RequestResponses.TowerCommandsPacket
import com.dalravia.sdk.API.RequestResponses.TowerSessionRequest
import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.Utils.HarborConstants
import com.dalravia.sdk.Utils.HarborLogger
import com.dalravia.sdk.Utils.UserAgentBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * API manager containing all methods for communicating with the API service.
 */
class APIManager(
    var baseURL: String,
    private val logger: HarborLogger,
    private val appContext: Context? = null
) {
    /**
     * Requests send this value as their authorization. It stays an empty string until
     * setAccessToken or a successful login sets it.
     */
    var authenticationHeader: String = ""

    class UserAgentInterceptor(private val userAgent: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val originalRequest = chain.request()
            // header() replaces any User-Agent already on the request instead of adding a second
            // value.
            val requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build()
            return chain.proceed(requestWithUserAgent)
        }
    }



    /**
     * Creates the retrofit object.
     */
    fun getRetrofit(): Retrofit {
        // A new client and Retrofit instance are built each time the default apiService argument
        // is evaluated. baseURL is read at that moment, so a change to it only affects calls made
        // afterwards.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(UserAgentBuilder.header(appContext)))
            .build()

        return Retrofit.Builder()
            .baseUrl(baseURL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }


    /**
     * Sets the access token for API access.
     *
     * The token is stored as a bearer authentication header and passed as authorization
     * to the subsequent API requests.
     *
     * @param token The token to be used for API authentication.
     */
    fun setAccessToken(token: String) {
        authenticationHeader = "Bearer " + token
    }

    /**
     * Login with email and password to Harbor API.
     *
     * After a successful login the access token from the response is stored as the authentication header.
     *
     * @param email Email address of user.
     * @param password Password of User.
     * @param onCompletion A closure where the results of the login operation are returned.
     * @param apiService The service handling API communication (for testing transparency).
     */
    internal fun loginWithEmail(
        email: String,
        password: String,
        onCompletion: (responseCode: Int?, response: ResponseBody?, error: APIError?) -> Unit,
        apiService: APIService = getRetrofit().create(APIService::class.java)
    ) {
        logger.info("Requesting Login with email $email from API")
        // Each call starts its own scope on Dispatchers.IO, so onCompletion runs on a background
        // thread and not on the main thread. Nothing outside can cancel the work.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // authenticationHeader is not sent here, so the login request goes out without
                // authorization.
                val response = retryPolicy {
                    apiService.loginWithEmail(
                        email = email,
                        password = password
                    )
                }
                if (response.isSuccessful) {
                    val loginResponse = response.body()
                    //  If success save access token
                    authenticationHeader = "Bearer "+loginResponse?.accessToken
                    onCompletion(response.code(), null, null)
                } else {
                    val errorObj = ErrorUtils.parseError(response.code(), response.message(), response.errorBody()!!)
                    logger.error(errorObj.errorMessage)
                    onCompletion(response.code(), response.errorBody(), errorObj)
                }
            } catch (e: Exception) {
                logger.warning(e.toString())
                println(e)
            }
        }
    }

    /**
     * Requests session token for tower from the API.
     *
     * @param towerId TowerID of tower with which the session will be bound to.
     * @param duration Duration for which the session will be valid.
     * @param permission Permissions will be used to "claim" the session.
     * @param firmwareVersion Firmware version of the tower.
     * @param onCompletion A closure where the results of the request are returned.
     * @param apiService The service handling API communication (for testing transparency).
     */
    internal fun requestSessionTokenForTower(
        towerId: ByteArray,
        duration: Int,
        permission: SessionPermission,
        firmwareVersion: String?,
        onCompletion: (
            responseCode: Int,
            payload: String?,
            payloadAuth: String?,
            sessionSeed: String?,
            towerId: String?,
            error: APIError?
        ) -> Unit,
        apiService: APIService = getRetrofit().create(APIService::class.java)
    ) {
        logger.info("Requesting session token for Tower from API, tower Id: ${towerId.toHexString()}")
        CoroutineScope(Dispatchers.IO).launch {
            try {

                val response = retryPolicy {
                    // The request is built inside the block, so it is rebuilt on every attempt. It
                    // always carries exactly one permission claim.
                    val request = TowerSessionRequest(
                        duration,
                        arrayOf(permission.claimString()),
                        firmwareVersion ?: "",
                    )
                    apiService.requestSessionTokenForTower(
                        towerId = towerId.toHexString(),
                        requestBody = request,
                        authorization = authenticationHeader
                    )
                }
                if (response.isSuccessful) {
                    val res = response.body()
                    onCompletion(
                        response.code(),
                        res?.payload,
                        res?.payloadAuth,
                        res?.sessionSeed,
                        res?.towerId,
                        null
                    )
                } else {
                    val errorObj = ErrorUtils.parseError(response.code(), response.message(), response.errorBody()!!)
                    logger.error(errorObj.errorMessage)
                    onCompletion(response.code(), null, null, null, null, errorObj)
                }
            } catch (e: Exception) {
                logger.warning(e.toString())
                println(e)
            }
        }
    }

    /**
     * Requests tower configuration from the API.
     *
     * This request is used to retrieve commands that will reconfigure the unit.
     *
     * @param towerId TowerID of tower for which we are requesting configuration.
     * @param onCompletion A closure where the results of the request are returned.
     * @param apiService The service handling API communication (for testing transparency).
     */
    internal fun requestTowerConfiguration(
        towerId: ByteArray,
        onCompletion: (responseCode: Int, towerId: String?, commands: List<ByteArray>?, error: APIError?) -> Unit,
        apiService: APIService = getRetrofit().create(APIService::class.java)
    ) {
        logger.info("Requesting Tower configuration from API. Tower Id ${towerId.toHexString()}")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retryPolicy {
                    apiService.requestTowerConfiguration(
                        towerId = towerId.toHexString(),
                        authorization = authenticationHeader
                    )
                }
                if (response.isSuccessful) {
                    val res = response.body()
                    // commands stays null when the body or its list is null. It is empty only when
                    // the API sends an empty list.
                    var commands: List<ByteArray>? = null
                    if (res?.commands != null)
                        commands = res.commands.map { ByteArray(it) }
                    onCompletion(response.code(), res?.towerId, commands, null)
                } else {
                    val errorObj = ErrorUtils.parseError(response.code(), response.message(), response.errorBody()!!)
                    logger.error(errorObj.errorMessage)
                    onCompletion(response.code(), null, null, errorObj)
                }
            } catch (e: Exception) {
                logger.warning(e.toString())
                println(e)
            }
        }
    }

    /**
     * Get commands from the API for a specific tower.
     *
     * This request is used to retrieve any pending commands for the specific unit for it to carry out.
     *
     * @param towerId TowerID of tower for which we are requesting commands.
     * @param onCompletion A closure where the results of the request are returned.
     * @param apiService The service handling API communication (for testing transparency).
     */
    internal fun getTowerCommands(
        towerId: ByteArray,
        onCompletion: (responseCode: Int, commandArr: List<TowerCommandsPacket>?, error: APIError?) -> Unit,
        apiService: APIService = getRetrofit().create(APIService::class.java)
    ) {
        logger.info("Requesting Tower commands from API, tower Id: ${towerId.toHexString()}")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retryPolicy {
                    apiService.getTowerCommands(
                        towerId = towerId.toHexString(),
                        authorization = authenticationHeader
                    )
                }
                if (response.isSuccessful) {
                    val res = response.body()
                    onCompletion(response.code(), res, null)
                } else {
                    val errorObj = ErrorUtils.parseError(response.code(), response.message(), response.errorBody()!!)
                    logger.error(errorObj.errorMessage)
                    onCompletion(response.code(), null, errorObj)
                }
            } catch (e: Exception) {
                logger.warning(e.toString())
                println(e)
            }
        }
    }

    /**
     * Posts synced events for the tower given as hex, with the same retry rules as the other
     * calls. onCompletion is optional, so a caller can send events without waiting for a result.
     */
    internal fun sendTowerEvents(
        events: List<SyncEventsData>,
        towerId: ByteArray,
        onCompletion: ((responseCode: Int, msg: String?, error: APIError?) -> Unit)?,
        apiService: APIService = getRetrofit().create(APIService::class.java)
    ) {
        logger.info("Sending Tower events to API, tower Id: ${towerId.toHexString()}")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retryPolicy {
                    apiService.sendTowerEvents(
                        towerId = towerId.toHexString(),
                        requestBody = events,
                        authorization = authenticationHeader
                    )
                }
                if (response.isSuccessful) {
                    val res = response.body()
                    // The reply message is passed on only when the call succeeds. On failure it is
                    // null and the error is given instead.
                    onCompletion?.let { it(response.code(), res?.msg, null) }
                } else {
                    val errorObj = ErrorUtils.parseError(response.code(), response.message(), response.errorBody()!!)
                    logger.error(errorObj.errorMessage)
                    onCompletion?.let { it(response.code(), null, errorObj) }
                }
            } catch (e: Exception) {
                logger.warning(e.toString())
                println(e)
            }
        }
    }

    /**
     * Reset backend events for a tower
     *
     * @param towerId TowerID of tower on which we are resetting/factory resetting.
     * @param onCompletion A closure where the results of the operation are returned.
     * @param apiService The service handling API communication (for testing transparency).
     */
    internal fun resetBackendEvents(
        towerId: ByteArray,
        onCompletion: (responseCode: Int?, response: ResponseBody?, error: APIError?) -> Unit,
        apiService: APIService = getRetrofit().create(APIService::class.java)
    ) {
        logger.info("Resetting backend events for: ${towerId.toHexString()}")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retryPolicy {
                    apiService.resetBackendEvents(
                        towerId = towerId.toHexString(),
                        authorization = authenticationHeader
                    )
                }
                if (response.isSuccessful) {
                    // No body is passed on success. On failure the raw error body goes along with
                    // the parsed error.
                    onCompletion(response.code(), null, null)
                } else {
                    val errorObj = ErrorUtils.parseError(response.code(), response.message(), response.errorBody()!!)
                    logger.error(errorObj.errorMessage)
                    onCompletion(response.code(), response.errorBody(), errorObj)
                }
            } catch (e: Exception) {
                logger.warning(e.toString())
                println(e)
            }
        }
    }

    /**
     * Get service Ids from backend
     *
     * @param onCompletion A closure where the results of the operation are returned.
     * @param apiService The service handling API communication (for testing transparency).
     */
    internal fun getServiceIds(
        onCompletion: (responseCode: Int, response: List<String>?, error: APIError?) -> Unit,
        apiService: APIService = getRetrofit().create(APIService::class.java)
    ) {
        logger.info("getting ble services from backend")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retryPolicy {
                    apiService.getServiceIds(
                        authorization = authenticationHeader
                    )
                }
                if (response.isSuccessful) {
                    // A null body yields an empty list, not null. Service names are only logged,
                    // and only the UUIDs reach the caller.
                    val services = response.body()
                    val listOfUUID = mutableListOf<String>();
                    services?.forEach {
                        logger.debug("Service ${it.name} ${it.uuid}")
                        listOfUUID.add(it.uuid)
                    }
                    onCompletion(response.code(), listOfUUID, null)
                } else {
                    val errorObj = ErrorUtils.parseError(response.code(), response.message(), response.errorBody()!!)
                    logger.error(errorObj.errorMessage)
                    onCompletion(response.code(), null, errorObj)
                }
            } catch (e: Exception) {
                logger.warning(e.toString())
                println(e)
            }
        }
    }

    /**
     * Runs retryFunction up to maxAttempts times and waits delayBetweenAttempts milliseconds after
     * each attempt that qualifies for a retry. With the defaults that is at most 3 calls, with
     * 1000 ms waits between them. A successful response is returned at once. Any other response is
     * returned rather than thrown, so callers must still check isSuccessful.
     */
    private suspend fun <T> retryPolicy(
        maxAttempts: Int = HarborConstants.backendRetryAttempts,
        delayBetweenAttempts: Long = HarborConstants.backendRetryDelayInSeconds * 1000L,
        retryFunction: suspend () -> Response<T>
    ): Response<T> {
        var attempt = 0
        var lastException: Exception? = null
        var lastResponse: Response<T>? = null

        while (attempt < maxAttempts) {
            logger.debug("Call attempts $attempt")
            try {
                val response = retryFunction()
                if (response.isSuccessful) {
                    return response
                }
                // Store the unsuccessful response
                lastResponse = response
                // Create an exception for the retry check
                lastException = Exception("API call failed with code: ${response.code()}")
            } catch (e: Exception) {
                lastException = e
            }

            // Check if we should retry based on the last response code
            if (checkIfRetryIsNeeded(lastResponse?.code(), attempt, maxAttempts)) {
                attempt++
                delay(delayBetweenAttempts)
            } else {
                break // If we shouldn't retry, exit the loop
            }
        }

        // If we have a response, return it even if unsuccessful
        return lastResponse ?: throw (lastException ?: Exception("API call failed after all retries"))
    }

    /**
     * Only a missing response, 408 or a 5xx code leads to a retry. Any other unsuccessful code,
     * such as 401 or 404, ends the loop on the first try.
     */
    private fun checkIfRetryIsNeeded(
        responseCode: Int?,
        attemptNo: Int,
        maxAttempts: Int
    ): Boolean {
        if (attemptNo >= maxAttempts) return false
        // if there is no response, attempt a retry or if the response code is that which is a good candidate for retry - retry.
        return responseCode == null || responseCode == 408 || responseCode >= 500
    }
}
