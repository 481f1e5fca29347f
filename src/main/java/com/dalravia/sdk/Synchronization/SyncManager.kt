/*
 * Runs a two-way sync between the server and a connected tower over BLE. It asks the device for
 * its sync status, downloads pending commands from the server and pushes each one to the device,
 * then pulls the device's events in batches and uploads them. The delegate carries every device
 * exchange, while APIManager carries the server side. Pulled batches collect in a buffer and move
 * in groups onto a queue, and canSendEvent lets only one group upload at a time. The caller's
 * handler from startSyncing is held until syncDidComplete invokes and clears it.
 */
package com.dalravia.sdk.Synchronization

import com.dalravia.sdk.API.APIManager
import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.API.RequestResponses.SyncEventsData
import com.dalravia.sdk.API.RequestResponses.TowerCommandsPacket
import com.dalravia.sdk.BLE.BLEManager
import com.dalravia.sdk.BLE.BlinkHandlerResult
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncEventsInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncPull
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.Utils.HarborConstants
import com.dalravia.sdk.Utils.HarborLogger
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Number of pulled batches held in the buffer before they are queued as one upload.
 */
private const val MAX_PREVIOUS_EVENTS_REQUESTED = 5

class SyncManager internal constructor(private val logger: HarborLogger) {

    /**
     * Set when a sync starts and cleared only by syncDidComplete.
     */
    internal var isSyncing: Boolean = false

    /**
     * Batches from the device in pull order since the last flush; startSyncing replaces it with an
     * empty list.
     */
    private var syncEventsBuffer: MutableList<SyncEventsData> = mutableListOf()
    /**
     * Caller's callback for the running sync; it is null once syncDidComplete has reported, so
     * later reports reach no one.
     */
    private var completionHandler: ((Boolean, HarborError?) -> Unit)? = null
    internal var syncEnabled: Boolean = true

    internal var bleManager: BLEManager? = null
    internal var apiManager: APIManager? = null
    internal var delegate: SyncManagerDelegate? = null
    /**
     * Uploads waiting in order, each a group of batches paired with the callback that decides
     * whether the sync has finished.
     */
    internal val eventsQueue: LinkedBlockingQueue<Pair<List<SyncEventsData>, (Boolean, HarborError?) -> Unit>> = LinkedBlockingQueue()
    /**
     * True while no upload is in flight; it is taken with getAndSet(false) and put back when an
     * upload ends.
     */
    internal val canSendEvent: AtomicBoolean = AtomicBoolean(true)

    fun startSyncingIfSyncIsEnabled(onCompletion: ((success: Boolean, error: HarborError?) -> Unit)?) {
        // With sync turned off, the caller is told of success at once and nothing is sent.
        if (!syncEnabled) {
            logger.info( "Sync is not enabled")
            onCompletion?.invoke(true, null)
            return
        }
        startSyncing(onCompletion)
    }

    fun startSyncing(onCompletion: ((success: Boolean, error: HarborError?) -> Unit)?) {
        logger.info( "Syncing started")
        isSyncing = true
        completionHandler = onCompletion

        val towerId = bleManager?.communicator?.connectedTower?.towerId

        // Syncing goes ahead only with a usable tower id and a session id; when either check
        // fails, the caller gets failure with a null error.
        if (towerId != null &&
                !towerId.contentEquals(ByteArray(8)) &&
                bleManager?.session?.sessionId != null) {
            // Drops batches left from an earlier sync so they are not uploaded with this one.
            syncEventsBuffer = mutableListOf()

            // Only the command start index of the status reply is used here; the event indexes are
            // read again after the commands are pushed.
            delegate?.sendRequestSyncStatus { _, _, syncCommandStart, error ->

                if (error != null) {
                    syncDidComplete(false, error)
                    return@sendRequestSyncStatus
                }

                logger.info( "Request sync status completed")
                downloadCommandsAndSendThemToDevice(syncCommandStart)
            }

        } else {
            syncDidComplete(false, null)
            logger.info( "Already Synced to Tower")
        }
    }

    // Downloads all the commands in the server for the current tower
    private fun downloadCommandsAndSendThemToDevice(syncCommandStart: Int) {

        logger.info( "Downloading commands $syncCommandStart")
        val towerId = bleManager?.communicator?.connectedTower?.towerId
        logger.debug( "Connected tower id $towerId")

        if (towerId == null) {
            syncDidComplete(false, null)
            logger.warning( "No tower ID set")
            return
        }

        // Local callback, separate from the field of the same name; each of its branches leads on
        // to pulling events.
        val completionHandler: (Int, List<TowerCommandsPacket>?, APIError?) -> Unit = { code, commands, err ->

            logger.info("Code $code, commands ${commands?.size}, error $err ")

            if (commands != null && commands.isNotEmpty() && err == null) {
                // Shared by all push callbacks; pulling starts once every command has been pushed
                // successfully, or at the first failure.
                var sentCommands = 0
                var failedCommands = 0

                for (command in commands) {
                    logger.info("Sent $sentCommands")
                    delegate?.sendSyncPush(command.payload, command.payloadAuth) { success, err ->

                        if (success && err == null) {
                            sentCommands++
                            logger.info("Now sent $sentCommands")
                            if (sentCommands == commands.size) {
                                logger.info( "Commands downloaded successfully")
                                pullEventsAndSendThemToServer()
                            }
                        } else {
                            val errorMessage = err?.errorMessage ?: "Unknown error"
                            logger.error( "Sync process failed. Sending events to Server. $errorMessage")
                            // Post-increment compares the old count, so only the first failed push
                            // starts the pull; later failures only add to the count.
                            if (failedCommands++ == 0) pullEventsAndSendThemToServer()
                        }
                    }
                }
            } else {
                // A null or empty command list, or a server error, skips pushing and goes straight
                // to pulling.
                pullEventsAndSendThemToServer()
            }
        }

        // With apiManager null, nothing is requested and the caller's callback is never invoked.
        apiManager?.getTowerCommands(towerId, completionHandler)
    }

    private fun pullEventsAndSendThemToServer() {
        delegate?.sendRequestSyncStatus { eventStart, eventCount, _, error ->

            if (error != null) {
                syncDidComplete(false, error)
                logger.warning( "Error when pulling events: ${error.errorMessage}")
                return@sendRequestSyncStatus
            }

            // The last id is start + count - 1: start 10 and count 5 give 14, while count 0 gives
            // 9, which makes the first batch also the final one.
            pullBatchOfEventsFrom(eventStart, eventStart + eventCount - 1)
        }
        // Logged as soon as the status request is sent, before any event has been pulled.
        logger.info( "Events pulled and sent")
    }

    private fun pullBatchOfEventsFrom(syncEventStart: Int, lastEventIdInDevice: Int) {

        logger.info( "Pulling events. Start $syncEventStart, lastIdInDevice $lastEventIdInDevice")

        // The retry budget is local to this call, so each batch gets its own retries.
        var remainingRetries = HarborConstants.syncPullMaxAttempts

        val pull = SyncPull(syncEventStart = syncEventStart)
        // The callback's last expression is the BlinkHandlerResult that tells the BLE layer
        // whether to resend this pull.
        delegate?.sendPacket(pull, SyncEventsInnerEnvelope::class.java) { packet, error, communicationError ->

            if (error != null) {
                // Code 510 with retries left makes the BLE layer resend the same pull after the
                // configured delay; any other error, or a 510 once retries are used up, ends
                // pulling through handleError.
                if (error.errorCode == 510 && remainingRetries > 0) {
                    remainingRetries--
                    // lets instruct ble manager to wait for two seconds
                    logger.warning( "Board was busy while syncing. Will retry in 2 seconds")
                    BlinkHandlerResult(retry = true, delay = HarborConstants.syncPullRetryDelayInSeconds)
                } else {
                    handleError(HarborError.fromErrorPacket(error, null))
                    BlinkHandlerResult(retry = false)
                }
            } else if (communicationError != null) {
                handleError(HarborError.fromErrorPacket(null, communicationError))
                BlinkHandlerResult(retry = false)
            } else if (packet == null) {
                logger.error( "Error, no packet in the response")
                handleError(HarborError(0, "Missing packet in response"))
                BlinkHandlerResult(retry = false)
            } else {
                val firstEventIdIncluded = packet.syncEventStart
                val eventsIncluded = packet.syncEventCount
                val payload = packet.payload
                val payloadAuth = packet.payloadAuth

                handleNewEvent(
                        syncEventStart,
                        lastEventIdInDevice,
                        firstEventIdIncluded,
                        eventsIncluded,
                        payload,
                        payloadAuth
                )

                // The next request starts after the last event in this reply: a first id of 10
                // with 3 events gives 13.
                val nextStartSyncEvent = firstEventIdIncluded + eventsIncluded
                // Whether to go on is decided by the requested start, not by the next one; with
                // start 10 and last 14, a reply covering 10 to 12 leads to a pull from 13.
                if (syncEventStart < lastEventIdInDevice) {
                    pullBatchOfEventsFrom(nextStartSyncEvent, lastEventIdInDevice)
                }

                logger.debug( "Events pulled by batch")
                BlinkHandlerResult(retry = false)
            }
        }
    }

    private fun handleNewEvent(syncEventStart: Int, lastEventIdInDevice: Int, firstEventId: Int, eventsIncluded: Int, payload: ByteArray, payloadAuth: ByteArray) {

        // Payloads are stored as hex strings for the server upload.
        syncEventsBuffer.add(SyncEventsData(firstEventId, eventsIncluded, payload.toHexString(), payloadAuth.toHexString()))

        // Flushes when five batches are buffered, or when this batch's requested start has reached
        // the last event id, so the final partial group still goes out.
        if (syncEventsBuffer.size >= MAX_PREVIOUS_EVENTS_REQUESTED || syncEventStart >= lastEventIdInDevice) {
            // A copy is queued because the buffer is cleared right after.
            val eventsToSend = createEventForSendingToServer(syncEventsBuffer.toList(), syncEventStart, lastEventIdInDevice)

            syncEventsBuffer.clear()
            eventsQueue.add(eventsToSend)
            tryToSendBufferedEventsToServer()
        }
    }

    private fun createEventForSendingToServer(syncEventsBuffer: List<SyncEventsData>, syncEventStart: Int, lastEventIdInDevice: Int): Pair<List<SyncEventsData>, (Boolean, HarborError?) -> Unit> {

        // Only the group flushed at the final batch completes the sync on success; earlier groups
        // report nothing on success, while any failure ends the sync.
        val uploadCompletion: (Boolean, HarborError?) -> Unit = { success: Boolean, error: HarborError? ->

            if (success) {
                if (syncEventStart >= lastEventIdInDevice) {
                    logger.info( "All events pulled by batch")
                    syncDidComplete(true, null)
                }
            } else {
                logger.error("Error sending events to the server")
                syncDidComplete(false, error)
            }
        }
        return Pair(syncEventsBuffer, uploadCompletion)
    }

    private fun tryToSendBufferedEventsToServer() {
        // getAndSet(false) both checks and claims the gate, so a second caller sees false and
        // leaves its group queued until the running upload ends.
        if (eventsQueue.isNotEmpty() && canSendEvent.getAndSet(false)) {
            val (events, completionHandler) = eventsQueue.poll()
            sendEventsToServer(events, completionHandler)
        }
    }

    private fun sendEventsToServer(events: List<SyncEventsData>, completionHandler: (Boolean, HarborError?) -> Unit) {

        val towerId = bleManager?.communicator?.connectedTower?.towerId

        if (towerId == null) {
            logger.error("No tower connected")
            // The gate is released before failing, so a later call can still upload.
            canSendEvent.set(true)
            completionHandler(false, null)
            return
        }

        logger.debug("Sending events to server ${events.size}")
        // Any status below 300 counts as success. The gate is reopened before the callback runs,
        // and the next queued group is sent only after a success, so a failed upload leaves the
        // rest queued.
        val onCompletion: (Int, String?, APIError?) -> Unit = { statusCode, _, error ->
            logger.debug("Completed send events $error")
            val success = statusCode < 300
            canSendEvent.set(true)
            completionHandler(success, if (error != null) HarborError(error.networkErrorCode, error.errorMessage) else null)

            if (success) {
                tryToSendBufferedEventsToServer()
            }
        }
        apiManager?.sendTowerEvents(events, towerId, onCompletion)
    }

    private fun handleError(error: HarborError?) {
        logger.error("Sync process failed when pulling events: ${error?.errorMessage}. Sending existing events to server")

        // Failure is reported here only when no group is waiting in the queue; otherwise the
        // queued groups are still sent.
        if (eventsQueue.isEmpty()) {
            syncDidComplete(false, error)
        }

        tryToSendBufferedEventsToServer()
    }

    private fun syncDidComplete(success: Boolean, error: HarborError?) {
        // The caller is invoked first and the handler cleared after, so a repeated completion
        // reaches no one.
        completionHandler?.invoke(success, error)
        isSyncing = false
        completionHandler = null
    }
}
