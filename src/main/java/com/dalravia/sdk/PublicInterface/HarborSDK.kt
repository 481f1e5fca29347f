/*
 * Serves as the app's single entry point to lockers reached over Bluetooth: it wires a BLE
 * communicator and manager, a backend APIManager, a sync manager and a session-token cache
 * together, and exposes discovery, connection, session setup and locker commands. init must run
 * first, because it builds the lateinit components that every other member reads and registers
 * this object as delegate of the communicator and the sync manager. setBaseURL or setEnvironment
 * must come next, since backend calls go through a nullable APIManager and are skipped while it is
 * null. The usual order is discovery, connectToTower, establishSession, and then packet commands.
 * Each command is sent through bleManager with the response class it expects, and the outcome is
 * mapped into a completion callback.
 */
package com.dalravia.sdk.PublicInterface

import android.content.Context
import android.os.Build
import android.util.Base64
import com.google.iot.cbor.CborMap
import com.dalravia.sdk.API.APIManager
import com.dalravia.sdk.API.Environment
import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.BLE.BLECommunicator
import com.dalravia.sdk.BLE.BLEManager
import com.dalravia.sdk.BLE.BlinkHandlerResult
import com.dalravia.sdk.BLE.CommunicatorConnectionDelegate
import com.dalravia.sdk.BLE.CommunicatorSyncDelegate
import com.dalravia.sdk.Cache.CacheManager
import com.dalravia.sdk.Cache.SessionTokenCache
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.AllLockerDoorStatesInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.CheckAllLockerDoors
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.CheckLockerDoor
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.FindAvailableLockers
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.FindLockersWithToken
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.FoundLockersInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.LockerDoorStateInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.LockerOpenedInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.OpenAvailableLocker
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.OpenLockerWithToken
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.ReopenLocker
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.RevertLockerState
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.SetKeypadCode
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.TapLocker
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.AddClientEvent
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.GrantSession
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.MarkSeenEvents
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.RequestSession
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.RequestSyncStatus
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ResetCommandCounter
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ResetEventCounter
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncEventsInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncPull
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncPush
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncStatusInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.TerminateSession
import com.dalravia.sdk.LuxerBlink.RawPacket
import com.dalravia.sdk.Models.BlinkSession
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.Models.Tower
import com.dalravia.sdk.Synchronization.SyncManager
import com.dalravia.sdk.Synchronization.SyncManagerDelegate
import com.dalravia.sdk.Utils.HarborConstants
import com.dalravia.sdk.Utils.HarborLogCallback
import com.dalravia.sdk.Utils.HarborLogLevel
import com.dalravia.sdk.Utils.HarborLogger
import com.dalravia.sdk.Utils.SharedContext
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import okhttp3.ResponseBody

/**
 * A Kotlin object, so every caller shares one BLE stack, one APIManager and one current session.
 * It is also the delegate the communicator and sync manager call back into, which is how sync
 * requests and disconnects reach this code and the public delegates.
 */
object HarborSDK: CommunicatorSyncDelegate, CommunicatorConnectionDelegate, SyncManagerDelegate {

    /**
     * Holds the application context rather than the Context passed in, so an Activity is not held
     * here. It is null until init runs and is passed to each new APIManager.
     */
    private var appContext: Context? = null
    internal lateinit var bleCommunicator: BLECommunicator
    /**
     * Null until setBaseURL or setEnvironment runs. While it is null, loginWithEmail,
     * downloadTowerConfiguration and the service-id fetch in startTowerDiscovery do nothing and
     * call no callback.
     */
    internal var apiManager: APIManager? = null
    internal lateinit var syncManager: SyncManager
    internal lateinit var bleManager: BLEManager
    internal lateinit var sessionTokenCacheManager: CacheManager<SessionTokenCache>
    /**
     * Session saved by startDiscovery. connect compares its tower id with the tower being joined
     * to decide whether that session is kept.
     */
    internal var previousSession: BlinkSession? = null
    internal lateinit var logger: HarborLogger
    /**
     * One SharedContext instance is passed to every logger built in getLogger. init adds the
     * device and sdk entries, and the URL setters overwrite the environment entry.
     */
    private var globalContext: SharedContext = SharedContext()
    var delegate: HarborSDKDelegate? = null
    var connectionDelegate: HarborConnectionDelegate? = null
    /**
     * Replaced together with harborLogCallback by setupLogger.
     */
    var logLevel: HarborLogLevel = HarborLogLevel.INFO;
    var harborLogCallback: HarborLogCallback? = null

    /**
     * Must be called before any other member, because the lateinit fields set here throw if they
     * are read first. A second call rebuilds every component, so the old BLE manager and its
     * session are no longer reachable from this object.
     */
    fun init(context: Context) {
        appContext = context.applicationContext;
        // Combines the os.version property with the API level. For example, os.version 5.10 and
        // SDK_INT 33 give "5.10 (33)".
        globalContext.put("device", System.getProperty("os.version") + " (" + Build.VERSION.SDK_INT + ")")
        globalContext.put("sdk", "1.0.20");
        bleCommunicator = BLECommunicator(context = context, logger = getLogger("BLECommunicator"))
        // Makes sync requests and tower disconnects from the communicator come back to this
        // object.
        bleCommunicator.syncDelegate = this
        bleCommunicator.connectionDelegate = this
        bleManager = BLEManager(logger = getLogger("BLEManager"), communicator = bleCommunicator)
        syncManager = SyncManager(logger = getLogger("SyncManager"))
        // Lets the sync manager send its packets through the delegate methods here, such as
        // sendRequestSyncStatus, sendSyncPush and sendPacket.
        syncManager.delegate = this
        logger = getLogger("HarborSDK")
        logger.info("Harbor SDK initialized")
        // The retry path deletes a tower's entry in this cache by the hex form of its tower id.
        sessionTokenCacheManager = CacheManager<SessionTokenCache>(context = context, cacheKey = HarborConstants.sessionTokenCacheKey)
    }

    fun isSyncing(): Boolean {
        // Reads the lateinit syncManager, so this throws before init.
        return syncManager.isSyncing
    }

    /**
     * A call with the URL already in use returns early and keeps the current client. Any other URL
     * builds a new APIManager and gives it to the sync manager as well, so both use the same
     * client.
     */
    fun setBaseURL(baseURL: String) {
        apiManager?.let {
            if (it.baseURL == baseURL) {
                logger.debug("Base URL already set to $baseURL")
                return
            }
        }

        apiManager = APIManager(baseURL, getLogger("APIManager"), appContext)
        syncManager.apiManager = apiManager
        // Stores the raw URL as the environment entry, whereas setEnvironment stores the
        // environment's name.
        globalContext.put("environment", baseURL);
        logger.info("Setting Base URL to $baseURL")
    }

    /**
     * Pure pass-through. Without an APIManager, onCompletion is not called at all.
     */
    fun loginWithEmail(email: String, password: String, onCompletion: (Int?, ResponseBody?, APIError?) -> Unit) {
        apiManager?.loginWithEmail(email, password, onCompletion)
    }

    /**
     * Has effect only after setBaseURL or setEnvironment. Before that, the safe call skips storing
     * the token, but the log line below still runs.
     */
    fun setAccessToken(token: String) {
        apiManager?.setAccessToken(token)
        logger.info("Access Token set")
    }

    /**
     * Compares base URLs, not environments. So if an environment's baseURL() equals the URL
     * already set through setBaseURL, the old client stays and the environment entry in
     * globalContext keeps the raw URL.
     */
    fun setEnvironment(environment: Environment) {
        apiManager?.let {
            if (it.baseURL == environment.baseURL()) {
                logger.debug("Environment already set to ${environment.envName()}")
                return
            }
        }

        apiManager = APIManager(environment.baseURL(), getLogger("APIManager"), appContext)
        syncManager.apiManager = apiManager
        globalContext.put("environment", environment.envName())
        logger.info("Setting environment to ${environment.envName()}")
    }

    /**
     * The downloaded commands are sent to the tower as raw packets; the list names the packet types
     * that failed. With no APIManager, onCompletion is never called.
     */
    fun downloadTowerConfiguration(onCompletion: (Boolean, List<String>?) -> Unit) {
        logger.info("Download Tower Configuration")

        // The tower id comes from the communicator's connected tower, so this works only after a
        // successful connectToTower.
        val towerId = this.bleManager.communicator.connectedTower?.towerId

        if (towerId == null) {
            logger.error("Missing Tower ID")
            // With no connected tower, the caller gets false and a null list, and no API call is
            // made.
            onCompletion(false, null)
            return
        }

        logger.info("Connected to Tower with ID: ${towerId.toHexString()}")
        apiManager?.requestTowerConfiguration(towerId, DownloadTowerConfigurationHandler(towerId, onCompletion))
    }

    /**
     * JvmOverloads lets Java callers omit the flag, which then defaults to false.
     */
    @JvmOverloads
    fun startTowerDiscovery(allowDuplicateScan: Boolean = false) {
        logger.info("Looking services for Tower discovery")

       // A non-empty service list on the communicator lets the scan start at once. A null or empty
       // list triggers a backend fetch first.
       if (!this.bleManager.communicator.services.isNullOrEmpty()) {
            this.startDiscovery(allowDuplicateScan)
       } else {
            // Service ids are fetched from the backend before scanning
            apiManager?.getServiceIds({ code, serviceIds, error ->
                if (error == null) {
                    // Only an error-free fetch leads to a scan. On an API error the result is
                    // dropped, no scan starts and the caller is not told.
                    TowerDiscoveryHandler(allowDuplicateScan)(code, serviceIds, error)
                }
            })
       }
    }

    /**
     * Each component gets its own tag but the same LogLevelProvider and globalContext, plus a new
     * HarborLogForwarder.
     */
    private fun getLogger(tag: String): HarborLogger {
        return HarborLogger(tag, HarborLogForwarder(), LogLevelProvider, globalContext);
    }

    /**
     * Saves the session before startScan and writes it back afterwards, so the session the manager
     * held before the call is still there once startScan returns. previousSession later lets
     * connect keep that session when the same tower is joined again.
     */
    internal fun startDiscovery(allowDuplicateScan: Boolean) {
        logger.info("Starting tower discovery")
        previousSession = this.bleManager.session;
        this.bleManager.communicator.allowDuplicateScan = allowDuplicateScan;
        this.bleManager.startScan(TowersDiscoveredHandler)
        this.bleManager.session = previousSession;
        // Within this object, this is the only place the sync manager is given the BLE manager, so
        // sync needs discovery to have started first.
        this.syncManager.bleManager = this.bleManager
    }

    /**
     * Up to 5 attempts in total. The counter is shared by every retry.
     */
    fun connectToTower(tower: Tower, onCompletion: (String?, Error? )-> Unit) {
        logger.info("Connecting to Tower: ${tower.towerId?.toHexString()}")

        // Each public connect call starts with a new counter, so attempts from earlier calls are
        // not counted.
        val attempts = AtomicInteger(HarborConstants.connectionMaxAttempts)

        this.connect(attempts, tower, onCompletion)
    }

    /**
     * Every BLE callback decrements the shared counter before checking it. A failure retries only
     * while the count left is above zero. Starting from 3, failures leave 2 and 1 and retry; the
     * third failure leaves 0 and falls through, so onCompletion receives that error.
     */
    internal fun connect(attempts: AtomicInteger, tower: Tower, onCompletion: (String?, Error? )-> Unit) {
        logger.debug("Trying BLE Manager connection. Remaining attempts ${attempts.get()}")

        this.bleManager.connectToTower(tower) { message: String?, error: Error? ->
            attempts.decrementAndGet()
            if (error != null && attempts.get() > 0) {
                // Retry on a background scope while attempts remain
                val scope = CoroutineScope(Dispatchers.IO)
                // The retry runs in a new IO coroutine instead of inside the BLE callback that
                // reported the failure.
                scope.launch {
                    connect(attempts, tower, onCompletion)
                }
                return@connectToTower
            }

            logger.info("Connected ${tower.towerId?.toHexString()}")

            // contentEquals on two nulls is true, so the session is replaced only when the tower
            // ids differ. With no previous session, the left side is null, so a tower with a
            // non-null id gets a new empty BlinkSession, while the same tower keeps the session
            // restored by startDiscovery.
            if (!this.previousSession?.towerId.contentEquals(tower.towerId)) {
                this.bleManager.session = BlinkSession();
            }

            onCompletion(message, error)
        }
    }

    /**
     * Callers start attempts at 1, so a session is tried at most twice. At 2 the last error goes
     * out unchanged; it is null when the API sent no error but left a token field out.
     */
    internal fun handleEstablishSessionRetryOnError(towerId: ByteArray?, duration: Int, automaticSyncEnabled: Boolean, attempts: Int, sessionPermissions: SessionPermission,error: HarborError?, completionHandler: (Boolean, HarborError?) -> Unit) {
        // When a retry happens, the tower's cached session token is deleted first, so the next
        // getSessionRequest cannot return the same token.
        logger.debug("Handle retry?")

        if (attempts >= HarborConstants.sessionTokenAttempts) {
            completionHandler(false, error)
            return
        }

        // Falls back to the connected tower when the caller passed no tower id. The retry also
        // uses this resolved id.
        val towerIdToRetry = towerId ?: this.bleManager.communicator.connectedTower?.towerId

        towerIdToRetry?.let {
            logger.debug("Removing session token from cache")
            sessionTokenCacheManager.deleteObjectFromCache(it.toHexString())
        }

        logger.debug("Retrying establish session")
        // Calls establishSessionWith again with attempts raised by one, so the limit check above
        // stops the chain.
        this.establishSessionWith(
            towerId = towerIdToRetry,
            duration = duration,
            automaticSyncEnabled = automaticSyncEnabled,
            attempts = attempts + 1,
            sessionPermissions = sessionPermissions,
            completionHandler = completionHandler
        )
    }

    /**
     * Delegate entry for the communicator. Whether a sync actually runs depends on the sync
     * manager's syncEnabled flag, which establishSessionWith sets.
     */
    override fun startSyncingIfSyncIsEnabled(onCompletion: (Boolean, HarborError?) -> Unit) {
        this.syncManager.startSyncingIfSyncIsEnabled(onCompletion)
    }

    override fun towerDisconnected(tower: Tower?) {
        logger.debug("Tower disconnected delegate. Tower id ${tower?.towerId?.toHexString()}")
        // A null tower is only logged, and connectionDelegate is not notified.
        tower?.let { connectionDelegate?.onTowerDisconnected(it) }
    }

    /**
     * Turns automatic sync on. The duration default of 600 is passed on unchanged.
     */
    fun establishSession(towerId: ByteArray?, duration: Int = 600, sessionPermission: SessionPermission, completionHandler: (Boolean, HarborError?) -> Unit) {
        establishSession(towerId, duration, true, sessionPermission, completionHandler)
    }

    /**
     * Public callers always start at attempt 1, so the retry budget is counted from there.
     */
    fun establishSession(towerId: ByteArray?, duration: Int = 600, automaticSyncEnabled: Boolean, sessionPermission: SessionPermission, completionHandler: (Boolean, HarborError?) -> Unit) {
        this.establishSessionWith(
            towerId = towerId,
            duration = duration,
            automaticSyncEnabled = automaticSyncEnabled,
            attempts = 1,
            sessionPermissions = sessionPermission,
            completionHandler = completionHandler
        )
    }

    private fun establishSessionWith(towerId: ByteArray?, duration: Int = 600, automaticSyncEnabled: Boolean, attempts: Int = 1, sessionPermissions: SessionPermission, completionHandler: (Boolean, HarborError?) -> Unit) {
        // Set before the request goes out, so the flag changes even if the session attempt fails.
        this.syncManager.syncEnabled = automaticSyncEnabled;

        this.getSessionRequest(
            towerId = towerId,
            duration = duration,
            sessionPermission = sessionPermissions
        ) { _, payload, payloadAuth, sessionSeed, _, apiError ->
            if (apiError != null || payloadAuth == null || payload == null || sessionSeed == null) {
                // Any API error, or any of the three strings missing, counts as a failed attempt;
                // the API's error goes on as a HarborError.
                handleEstablishSessionRetryOnError(towerId, duration, automaticSyncEnabled, attempts, sessionPermissions, HarborError.fromAPIError(apiError), completionHandler)
                return@getSessionRequest
            }

            // The argument order matches sendRequestSession, which takes payloadAuth before
            // payload. All three strings are decoded from standard Base64.
            sendRequestSession(
                Base64.decode(payloadAuth, Base64.DEFAULT),
                Base64.decode(payload, Base64.DEFAULT),
                Base64.decode(sessionSeed, Base64.DEFAULT)
            ) { success, error ->
                if (success) {
                    completionHandler(true, null)
                } else {
                    // A BLE-side failure uses the same retry path as an API failure and keeps the
                    // HarborError from the GrantSession exchange.
                    handleEstablishSessionRetryOnError(towerId, duration, automaticSyncEnabled, attempts, sessionPermissions, error, completionHandler)
                }
            }
        }
        // Logged once the request has started, before its outcome is known. The result arrives
        // only through completionHandler.
        logger.info("Session established with to Tower")
    }

    /**
     * An existing session is always ended first, with code 0 and no disconnect, before a new one
     * is requested. The second, third and fourth strings are the Base64 payload, payloadAuth and
     * session seed, from the token cache or the API.
     */
    fun getSessionRequest(towerId: ByteArray?, duration: Int = 600, sessionPermission: SessionPermission, completionHandler: (statusCode: Int?, payload: String?, payloadAuth: String?, sessionSeed: String?, towerId: String?, apiError: APIError?) -> Unit) {
        // Passing false keeps the BLE link up, so the new session can be requested over the same
        // connection.
        sendTerminateSession(
            0,
            null,
            false,
            GetSessionRequestCallback(towerId, duration, sessionPermission, completionHandler)
        )
        // Logged as soon as termination has started, not after the token arrives.
        logger.info("Session token request successful")
    }

    fun sendRequestSession(payloadAuth: ByteArray, payload: ByteArray, sessionSeed: ByteArray, completionHandler: (Boolean, HarborError?) -> Unit) {
        // Replaces any current session with a new one tied to the connected tower and the decoded
        // session seed.
        this.bleManager.session = BlinkSession();
        this.bleManager.session?.towerId = this.bleManager.communicator.connectedTower?.towerId;
        this.bleManager.session?.sessionSeedKey = sessionSeed;
        // If the new session has no request nonce, nothing is sent and completionHandler is never
        // called.
        this.bleManager.session?.sessionRequestNonce?.let { sessionRequestNonce ->
            val packet: Packet = RequestSession(
                timestamp = Clock.System.now().epochSeconds.toInt(),
                sessionRequestNonce = sessionRequestNonce,
                payloadAuth = payloadAuth,
                payload = payload
            )
            logger.info("Request Session packet created");

            // Success needs a GrantSession response whose payload checks pass; the session keys are
            // derived from it.
            this.bleManager.sendPacket(packet, GrantSession::class.java, SendRequestSessionCallback(completionHandler))
        }
    }

    /**
     * disconnectAfterSessionTerminated defaults to true, so callers other than getSessionRequest
     * also drop the BLE link.
     */
    fun sendTerminateSession(errorCode: Int, errorMessage: String?, disconnectAfterSessionTerminated: Boolean = true, completionHandler: ((Boolean, HarborError?) -> Unit)?) {
        // Shared by both branches, so the session is dropped whether or not the tower acknowledges
        // termination.
        val clearSessionAction: () -> Unit = {
            this.bleManager.session = null
            if (disconnectAfterSessionTerminated) {
                this.bleManager.communicator.disconnectPeripherals()
            }
        };

        // A session with no sessionId, such as the empty one connect creates, takes the local path
        // and sends nothing to the tower.
        if (this.bleManager.session?.sessionId != null) {
            // Termination waits for the sync call to finish. The sync result is ignored, and
            // TerminateSession is sent either way.
            this.syncManager.startSyncingIfSyncIsEnabled { _, _ ->
                val packet: Packet = TerminateSession(
                    errorCode = errorCode,
                    errorMessage = errorMessage
                )
                this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
                    clearSessionAction()
                    if (errorPacket != null || error != null) {
                        completionHandler?.invoke(false, HarborError.fromErrorPacket(errorPacket, error))
                    } else {
                        completionHandler?.invoke(true, null)
                    }
                    BlinkHandlerResult.COMPLETED
                }
            }
        } else {
            clearSessionAction()
            if (completionHandler != null) {
                completionHandler(true, null)
            }
        }

        // Logged when termination starts; on the BLE path the reply comes later.
        logger.info("Session terminated")
    }

    fun sync(completionHandler: (Boolean, HarborError?) -> Unit) {
        // Starts a sync even when automatic sync is off, unlike startSyncingIfSyncIsEnabled.
        this.syncManager.startSyncing(completionHandler)
    }

    /**
     * Any response that is not SyncStatusInnerEnvelope is a failure: the three counters (event
     * start, event count, command start) come back 0 with the error.
     */
    override fun sendRequestSyncStatus(completionHandler: (Int, Int, Int, HarborError?) -> Unit) {
        val packet: Packet = RequestSyncStatus()
        logger.info("Sending RequestSyncstatus packet");

        // SendRequestSyncStatusCallback maps the reply into the three counters passed to
        // completionHandler.
        this.bleManager.sendPacket(packet, SyncStatusInnerEnvelope::class.java, SendRequestSyncStatusCallback(completionHandler));
    }

    fun sendSyncPull(syncEventStart: Int, completionHandler: (Int?, Int?, ByteArray?, ByteArray?, HarborError?) -> Unit) {
        val packet: Packet = SyncPull(syncEventStart = syncEventStart)
        logger.info("Sending syncPull packet");

        // A missing SyncEventsInnerEnvelope means failure: all four values come back null with the
        // error. Otherwise the start, count, payload and payloadAuth are passed on as received.
        this.bleManager.sendPacket(packet, SyncEventsInnerEnvelope::class.java) { events, errorPacket, error ->
            if (events == null) {
                completionHandler(null, null, null, null, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(events.syncEventStart, events.syncEventCount, events.payload, events.payloadAuth, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * The delegate path the sync side uses. It goes through sendPacketWithRetry, and the caller's
     * BlinkHandlerResult is returned as is rather than fixed at COMPLETED as in the typed methods
     * here.
     */
    override fun <T: Packet?> sendPacket(packet: Packet, responseType: Class<out T>, completion: (T?, ErrorPacketInnerEnvelope?, HarborError?) -> BlinkHandlerResult) {
        this.bleManager.sendPacketWithRetry(packet, responseType, completion)
    }

    override fun sendSyncPush(payload: ByteArray, payloadAuth: ByteArray, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = SyncPush(payload = payload, payloadAuth = payloadAuth)
        logger.info("Sending syncPush packet");
        // An ACK body is not read. Success means neither an error packet nor an error came back,
        // and the same rule holds for every ACK-typed send below.
        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Acknowledged events are marked seen from syncEventStart onward on the tower side. Only the
     * ACK or error is reported.
     */
    fun sendMarkSeenEvents(syncEventStart: Int, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = MarkSeenEvents(
            syncEventStart = syncEventStart
        )
        logger.info("Sending MarkSeenEvents packet");

        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Only success or the mapped error reaches the caller.
     */
    fun sendResetEventCounter(syncEventStart: Int, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = ResetEventCounter(
            syncEventStart = syncEventStart
        )
        logger.info("Sending ResetEventCounter packet");

        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Mirrors sendResetEventCounter but for the command counter.
     */
    fun sendResetCommandCounter(syncCommandStart: Int, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = ResetCommandCounter(
            syncCommandStart = syncCommandStart
        )
        logger.info("Sending ResetCommandCounter packet");

        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * clientInfo bytes go into the packet unchanged.
     */
    fun sendAddClientEvent(clientInfo: ByteArray, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = AddClientEvent(clientInfo = clientInfo)
        logger.info("Sending AddClientEvent packet");

        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Passes lockerTypeMap through as received. A null map always comes with the error.
     */
    fun sendFindAvailableLockers(completionHandler: (Map<Long, Long>?, HarborError?) -> Unit) {
        val packet: Packet = FindAvailableLockers()
        logger.info("Sending findAvailableLocker packet");

        this.bleManager.sendPacket(packet, FoundLockersInnerEnvelope::class.java) { found, errorPacket, error ->
            if (found == null) {
                completionHandler(null, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(found.lockerTypeMap, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Replies with the same FoundLockersInnerEnvelope as sendFindAvailableLockers, so the result
     * has the same shape.
     */
    fun sendFindLockersWithToken(matchAvailable: Boolean, matchToken: ByteArray, completionHandler: (Map<Long, Long>?, HarborError?) -> Unit) {
        val packet: Packet = FindLockersWithToken(
            matchAvailable = matchAvailable,
            matchToken = matchToken
        )
        logger.info("Sending FindLockersWithToken packet");

        this.bleManager.sendPacket(packet, FoundLockersInnerEnvelope::class.java) { found, errorPacket, error ->
            if (found == null) {
                completionHandler(null, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(found.lockerTypeMap, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * A null locker id means failure, and the HarborError explains it.
     */
    fun sendOpenLockerWithToken(payload: ByteArray, payloadAuth: ByteArray, completionHandler: (Int?, HarborError?) -> Unit) {
        val packet: Packet = OpenLockerWithToken(
            payload = payload,
            payloadAuth = payloadAuth
        )
        logger.info("Sending OpenLockerWithToken packet");

        this.bleManager.sendPacket(packet, LockerOpenedInnerEnvelope::class.java) { opened, errorPacket, error ->
            if (opened == null) {
                completionHandler(null, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(opened.lockerId, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * The nullable match fields are passed into the packet as given, null included.
     */
    fun sendOpenAvailableLocker(matchLockerType: Int?, matchAvailable: Boolean?, matchToken: ByteArray?, lockerToken: ByteArray, lockerAvailable: Boolean, clientInfo: ByteArray, completionHandler: (Int?, HarborError?) -> Unit) {
        val packet: Packet = OpenAvailableLocker(
            matchLockerType = matchLockerType,
            matchAvailable = matchAvailable,
            matchToken = matchToken,
            lockerToken = lockerToken,
            lockerAvailable = lockerAvailable,
            clientInfo = clientInfo
        )
        logger.info("Sending OpenAvailableLocker packet");

        this.bleManager.sendPacket(packet, LockerOpenedInnerEnvelope::class.java) { opened, errorPacket, error ->
            if (opened == null) {
                completionHandler(null, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(opened.lockerId, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Sends no arguments. The tower chooses which locker to reopen, and its id comes back as with
     * the other open commands.
     */
    fun sendReopenLocker(completionHandler: (Int?, HarborError?) -> Unit) {
        val packet: Packet = ReopenLocker()
        logger.info("Sending ReOpenLocker packet");

        this.bleManager.sendPacket(packet, LockerOpenedInnerEnvelope::class.java) { opened, errorPacket, error ->
            if (opened == null) {
                completionHandler(null, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(opened.lockerId, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * false is returned both for a closed door and for failure, so callers must check the error to
     * tell the two apart.
     */
    fun sendCheckLockerDoor(completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = CheckLockerDoor()
        logger.info("Sending checkLockerDoor packet");

        this.bleManager.sendPacket(packet, LockerDoorStateInnerEnvelope::class.java) { doorState, errorPacket, error ->
            if (doorState == null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(doorState.lockerDoorOpen, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Reports only ACK or error. clientInfo is passed on unchanged.
     */
    fun sendRevertLockerState(clientInfo: ByteArray, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = RevertLockerState(clientInfo = clientInfo)
        logger.info("Sending RevertLockerState packet");

        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * All four keypad fields go into the packet as given. The reply is a plain ACK.
     */
    fun sendSetKeypadCode(keypadCode: String, keypadCodePersists: Boolean, keypadNextToken: ByteArray, keypadNextAvailable: Boolean, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = SetKeypadCode(
            keypadCode = keypadCode,
            keypadCodePersists = keypadCodePersists,
            keypadNextToken = keypadNextToken,
            keypadNextAvailable = keypadNextAvailable
        )
        logger.info("Sending SetKeypadCode packet");

        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Interval and count are passed to the tower unchecked.
     */
    fun sendTapLocker(lockerTapIntervalMS: Int, lockerTapCount: Int, completionHandler: (Boolean, HarborError?) -> Unit) {
        val packet: Packet = TapLocker(
            lockerTapIntervalMS = lockerTapIntervalMS,
            lockerTapCount = lockerTapCount
        )
        logger.info("Sending TapLocker packet");

        this.bleManager.sendPacket(packet, ACKInnerEnvelope::class.java) { _, errorPacket, error ->
            if (errorPacket != null || error != null) {
                completionHandler(false, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(true, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * Passes lockerDoorsOpen through as raw bytes. Its layout is not interpreted in this code.
     */
    fun sendCheckAllLockerDoors(completionHandler: (ByteArray?, HarborError?) -> Unit) {
        val packet: Packet = CheckAllLockerDoors()
        logger.info("Sending CheckAllLockerDoors packet");

        this.bleManager.sendPacket(packet, AllLockerDoorStatesInnerEnvelope::class.java) { doorStates, errorPacket, error ->
            if (doorStates == null) {
                completionHandler(null, HarborError.fromErrorPacket(errorPacket, error))
            } else {
                completionHandler(doorStates.lockerDoorsOpen, null)
            }
            BlinkHandlerResult.COMPLETED
        }
    }

    /**
     * A positive Int returned by completionHandler resends the packet. Input that is not a CBOR map
     * fails with PacketError.FAULT, and nothing is sent.
     */
    fun sendRawPacket(cbor: ByteArray, completionHandler: (Map<String, Any>?, HarborError?) -> Int?) {
        // The whole input is logged in hex at info level before it is parsed.
        logger.info("Sending raw packet ${cbor.toHexString()}");

        var map: CborMap;

        try {
            // Throws for bytes that are not valid CBOR or not a map, which the catch below
            // reports.
            map = CborMap.createFromCborByteArray(cbor);
        } catch (exception: Exception) {
            logger.warning("Unable to decode CBOR command ${cbor.toHexString()}");
            completionHandler(null, HarborError.fromErrorPacket(null, PacketError.FAULT.asHarborError()))
            return
        }

        // mapValue turns the CBOR map into plain values for RawPacket.
        val packet = RawPacket(map.mapValue());
        logger.debug("Raw Packet created");

        // Unlike the other send methods here, this one uses the retrying send. The reply's fields
        // reach the caller as a map.
        this.bleManager.sendPacketWithRetry(packet, ACKInnerEnvelope::class.java, SendRawPacketCallback(packet, completionHandler));
    }

    /**
     * Only stores the two values. Loggers that already exist pick them up only through whatever
     * reads these fields.
     */
    fun setupLogger(logLevel: HarborLogLevel, harborLogCallback: HarborLogCallback) {
        this.logLevel = logLevel
        this.harborLogCallback = harborLogCallback
    }
}
