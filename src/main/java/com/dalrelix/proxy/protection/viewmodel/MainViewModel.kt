/*
 * Holds the UI-facing state of a VPN client and drives sign-in, subscription loading and the VPN
 * connection lifecycle. Callers read state through the get/is accessors, which wrap private
 * MutableStateFlows, and change it through setters; Compose state properties such as authToken and
 * loginErrorCode are read directly. start runs updateTokens first, then either launches
 * StartAction or marks the app as not started. The login methods fill authToken or twoFAToken and
 * loginErrorCode, and loadUser and loadData then send authToken as the X-Authorization header. VPN
 * status strings reach setConnectionState, which moves vpnState and lastVpnState together and
 * records the connected subscription in the local store and the connection table.
 */
package com.dalrelix.proxy.protection.viewmodel

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrelix.proxy.protection.data.request.GoogleAuthRequest
import com.dalrelix.proxy.protection.data.request.TwoFARequest
import com.dalrelix.proxy.protection.data.request.UserRequest
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.data.response.UserResponse
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import com.dalrelix.proxy.protection.db.base.FirstVpnDataBase
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import com.dalrelix.proxy.protection.repository.local.LocalRepository
import com.dalrelix.proxy.protection.repository.remote.MainRepository
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNThread
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * The context is used only to build MainRepository; the store and database are kept as localStore
 * and localDb for tokens, connection ids and connection rows.
 */
class MainViewModel(context: Context, dataStore: LocalRepository, db: FirstVpnDataBase) : ViewModel() {
    /**
     * While true, a DISCONNECTED status is shown as CONNECTING instead of DISCONNECTED;
     * startReconnecting sets it, and the first CONNECTED status clears it.
     */
    private var reconnecting: Boolean = false

    private val VERSION = "1.0(201)"
    var login = MutableStateFlow("")
    var password = MutableStateFlow("")
    private var lastConnection = MutableStateFlow("")
    private var language = MutableStateFlow("en")
    private var clearLoginAndPassword by mutableStateOf(false)
    private val isUserUpdated = MutableStateFlow(false)

    var authToken by mutableStateOf<String?>(null)
    var twoFAToken by mutableStateOf<String?>(null)
    /**
     * Status of the last sign-in step, where 200 means no error. Every login method resets it to
     * 200 before calling the server, and setGoogleLoginError sets 503 without any request.
     */
    var loginErrorCode by mutableIntStateOf(200)
    /**
     * Counts RECONNECTING statuses; setConnectionState resets it to 0 once it passes 3.
     */
    private var countRetry by mutableIntStateOf(0)
    private var isIncorrectEmail = MutableStateFlow(false)
    private var isEmptyPassword = MutableStateFlow(false)
    /**
     * startLogin stores the inverse of its argument here; twoFALogin and googleLogin set it false,
     * and clearLoginError, clearLoginData and clearDataOnLogout set it true.
     */
    private var isLogin = MutableStateFlow(true)
    private var errorPinCode = MutableStateFlow(false)

    internal val isStartApp = MutableStateFlow(true)

    private var referenceShow = MutableStateFlow(false)
        private set


    private var subscriptionResponse = MutableStateFlow(emptyArray<SubscriptionsResponse>())
        private set

    private var account = MutableStateFlow<UserResponse?>(null)
        private set

    var loadSubscriptionsError by mutableIntStateOf(200)

    var subscriptionId by mutableStateOf<String?>(null)
    private var isDataLoading = MutableStateFlow(false)
    /**
     * Subscription id of the attempt in progress. A CONNECTED status is recorded only while it is
     * non-empty, and a DISCONNECTED status empties it.
     */
    private var lastConnectingId = ""
    /**
     * Set by startConnecting and updateVpnState, and emptied by disconnectVpn when the stop call
     * does not throw.
     */
    internal val connectingId = MutableStateFlow("")
    internal val hasConnectionError = MutableStateFlow(false)

    /**
     * 0 means no error; setConnectionError stores a code here and clearConnectionError resets it
     * to 0.
     */
    internal val vpnError = MutableStateFlow(0)
    private var selectedSubscription = MutableStateFlow(SubscriptionsResponse())
    /**
     * Filters repeated statuses: the CONNECTED branch acts only while this is not CONNECTED, so a
     * second CONNECTED in a row writes nothing.
     */
    private var lastVpnState = VPN_STATE.DISCONNECTED
    internal fun setLastVpnState(state: VPN_STATE) { lastVpnState = state }
    internal fun setLastConnectingId(id: String) { lastConnectingId = id }
    /**
     * Within this class, each write to vpnState also leaves lastVpnState holding the same value;
     * setLastVpnState can change lastVpnState on its own.
     */
    internal val vpnState = MutableStateFlow(VPN_STATE.DISCONNECTED)
    private var vpnEnable = MutableStateFlow(true)
    private var mProtocol = MutableStateFlow("openvpn")
    private var mLocation = MutableStateFlow<String?>(null)
        private set
    /**
     * start sets this false when no usable token was loaded.
     */
    internal val started = MutableStateFlow(true)
    private val repository = MainRepository(context)
    internal val localStore = dataStore
    private val localDb = db
    private val vpnThread = OpenVPNThread()
    /**
     * Clears the subscription list, then loads tokens. The 200 ms delay runs inside the same job,
     * so the completion handler reads authToken only after updateTokens has set it. A non-empty
     * token launches StartAction in a new coroutine; a null or empty token sets started false and
     * isStartApp true.
     */
    fun start() {
        subscriptionResponse.value = emptyArray()
        viewModelScope.launch {
            updateTokens()
            delay(200)
        }.invokeOnCompletion {
            // Example: after a first launch updateTokens leaves authToken null, so the else branch
            // runs and started becomes false.
            if ((authToken != null) && ((authToken?.length ?: 0) > 0)) {
                viewModelScope.launch {
                    StartAction(this@MainViewModel)()
                }
            } else {
                started.value = false
                isStartApp.value = true
            }
        }
    }

    fun setLogin(login: String) {
        this.login.value = login
    }

    fun setPassword(password: String) {
        this.password.value = password
    }

    fun needClearLoginAndPassword(state: Boolean) {
        clearLoginAndPassword = state
    }

    @SuppressLint("CheckResult")
    suspend fun updateTokens() {

        // Both reads take only the first value each flow emits, so this suspends until the store
        // has produced one.
        val isFirstStart = localStore.firstStart.first()
        lastConnection.value = localStore.lastSuccessConnection.first()
        // Only a repeat launch restores the saved token; the first launch never restores one.
        if (!isFirstStart) {
            authToken = localStore.tokens.first()
            isUserUpdated.value = true
        } else {
            // First launch: wipe any stored session data
            localStore.storeAuthToken("")
            localStore.store2FAToken("")
            localStore.storeFirstStart(false)
            localStore.storeShowSubscriptionId("")
            localStore.lastSuccessConnection("")
            localStore.storeBoardingPage(0)
            localStore.storeTempLogin("")
            localStore.storeTempPass("")
            localStore.storeShowSubscriptionId("")
            localStore.storeBoardingPage(0)
            localStore.storeNowConnectedID("")
            authToken = null
            // isUserUpdated turns true only after all the resets above have finished, so observers
            // of isUserUpdate see it after the wipe.
            localDb.connectionDAO().clear()
            isUserUpdated.value = true
        }
    }

    /**
     * The accessors from here to getCanStart each wrap one flow with asStateFlow; collectors see
     * the current value and later changes but cannot write through the returned StateFlow.
     */
    fun getUserLogin(): StateFlow<String> {
        return login.asStateFlow()
    }

    fun getUserPassword(): StateFlow<String> {
        return password.asStateFlow()
    }

    fun getSuccessConnection(): StateFlow<String> {
        return lastConnection.asStateFlow()
    }

    fun isUserUpdate(): StateFlow<Boolean> {
        return isUserUpdated.asStateFlow()
    }

    fun isEmailIncorrect(): StateFlow<Boolean> {
        return isIncorrectEmail.asStateFlow()
    }

    fun isPasswordEmpty(): StateFlow<Boolean> {
        return isEmptyPassword.asStateFlow()
    }

    fun isLogined(): StateFlow<Boolean> {
        return isLogin.asStateFlow()
    }

    fun isPinCodeError(): StateFlow<Boolean> {
        return errorPinCode.asStateFlow()
    }

    fun isAppStarted(): StateFlow<Boolean> {
        return isStartApp.asStateFlow()
    }

    fun getSubscriptions(): StateFlow<Array<SubscriptionsResponse>> {
        return subscriptionResponse.asStateFlow()
    }

    fun getUserAccount(): StateFlow<UserResponse?> {
        return account.asStateFlow()
    }

    fun isLoading(): StateFlow<Boolean> {
        return isDataLoading.asStateFlow()
    }

    fun getConnectingSubscriptionId(): StateFlow<String> {
        return connectingId.asStateFlow()
    }

    fun isConnectionError(): StateFlow<Boolean> {
        return hasConnectionError.asStateFlow()
    }

    fun getVpnErrorCode(): StateFlow<Int> {
        return vpnError.asStateFlow()
    }

    fun getCurrentSubscription(): StateFlow<SubscriptionsResponse> {
        return selectedSubscription.asStateFlow()
    }

    fun getConnectionState(): StateFlow<VPN_STATE> {
        return vpnState.asStateFlow()
    }

    fun getVpnEnabled(): StateFlow<Boolean> {
        return vpnEnable.asStateFlow()
    }

    fun getManualProtocol(): StateFlow<String> {
        return mProtocol.asStateFlow()
    }

    fun getManualLocation(): StateFlow<String?> {
        return mLocation.asStateFlow()
    }

    fun getCanStart(): StateFlow<Boolean> {
        return started.asStateFlow()
    }

    @SuppressLint("CheckResult")
    suspend fun clearLoginData() {
        localStore.storeAuthToken("")
        localStore.store2FAToken("")
        localStore.lastSuccessConnection("")
        isStartApp.value = false
        lastConnection.value = ""
        login.value = ""
        password.value = ""
        isLogin.value = true
    }

    fun clearSubscriptionData() {
        subscriptionResponse.value = emptyArray()
    }

    /**
     * Stores the inverse, so startLogin(true) sets isLogin false.
     */
    fun startLogin(state: Boolean) {
        this.isLogin.value = !state
    }

    /**
     * Sends a password sign-in and sorts the reply by status. A non-2xx code goes to
     * loginErrorCode; 200 stores the token in memory and in localStore; 202 keeps the body token
     * as twoFAToken for twoFALogin; any other 2xx code, such as 201, becomes loginErrorCode.
     */
    suspend fun login(email: String, password: String) {
        val authRequest = UserRequest()
        authRequest.type = "password"
        authRequest.email = email
        authRequest.password = password
        // Both tokens are cleared first, so after the call at most one of them is non-null.
        authToken = null
        twoFAToken = null
        loginErrorCode = 200

        val loginResult = repository.auth(authRequest)
        Log.d("FirstVpn", "Login result: " + loginResult)

        if(!loginResult.isSuccessful) {
            loginErrorCode = loginResult.code()
            return
        }

        when (loginResult.code()) {
            200 -> {
                authToken = loginResult.body()?.token
                // A null body token is stored as an empty string.
                localStore.storeAuthToken(authToken ?: "")
            }
            // 202: a second factor is required
            202 -> twoFAToken = loginResult.body()?.token
            else -> loginErrorCode = loginResult.code()
        }
    }

    /**
     * Sends the pin with the token saved from a 202 reply of login or googleLogin. A non-2xx reply
     * sets errorPinCode and the code; 200 stores the new authToken; any other 2xx code only sets
     * loginErrorCode.
     */
    suspend fun twoFALogin(code: String) {
        Log.d("FirstVpn", "Start 2FA Login")
        val twoFAuthRequest = TwoFARequest()
        twoFAuthRequest.type = "two_factor"
        twoFAuthRequest.token = twoFAToken.toString()
        twoFAuthRequest.pin = code
        this.isLogin.value = false
        loginErrorCode = 200
        errorPinCode.value = false
        var twoFALoginResult = repository.twoFAuth(twoFAuthRequest)

        if(!twoFALoginResult.isSuccessful) {
            errorPinCode.value = true
            loginErrorCode = twoFALoginResult.code()
            return
        }

        if (twoFALoginResult.code() == 200) {
            authToken = twoFALoginResult.body()?.token
            localStore.storeAuthToken(authToken ?: "")
        } else {
            loginErrorCode = twoFALoginResult.code()
        }
    }

    /**
     * Same reply handling as login, but for a Google token, and isLogin is set false before the
     * request.
     */
    suspend fun googleLogin(token: String) {
        Log.i("FirstVpn", "Start Google Login")

        val googleRequest = GoogleAuthRequest()
        googleRequest.type = "google"
        googleRequest.token = token
        authToken = null
        twoFAToken = null
        isLogin.value = false

        loginErrorCode = 200
        val loginResult = repository.googleAuth(googleRequest)
        Log.i("FirstVpn", "FirstVpn Goodle login result: " + loginResult.code())

        if (!loginResult.isSuccessful) {
            loginErrorCode = loginResult.code()
            return
        }

        when (loginResult.code()) {
            200 -> {
                authToken = loginResult.body()?.token
                localStore.storeAuthToken(authToken ?: "")
            }
            202 -> twoFAToken = loginResult.body()?.token
            else -> loginErrorCode = loginResult.code()
        }
    }

    /**
     * Sets loginErrorCode to 503 without any request, so the screen reads it like a failed login.
     */
    fun setGoogleLoginError() {
        loginErrorCode = 503
    }

    fun setLanguage(lang: String) {
        this.language.value = lang
    }

    /**
     * Fetches the account using the current token and language as headers. Any non-2xx reply sets
     * account to null, the same value it holds before the first load.
     */
    @SuppressLint("CheckResult")
    suspend fun loadUser() {
        val headers = HashMap<String, String>()
        headers["X-Authorization"] = authToken.toString()
        headers["Accept-Language"] = language.value
        headers["Accept"] = "application/json"
        val responseAccount = repository.loadUser(headers)
        if (responseAccount.isSuccessful) {
            account.value = responseAccount.body()
        } else {
            account.value = null
        }
    }

    fun setEmailError(state: Boolean) {
        isIncorrectEmail.value = state
    }

    fun setPasswordEmptyError(state: Boolean) {
        isEmptyPassword.value = state
    }

    /**
     * Resets both error markers and turns isLogin back to true.
     */
    fun clearLoginError() {
        loginErrorCode = 200
        errorPinCode.value = false
        isLogin.value = true

    }

    fun startDataLoading(state: Boolean) {
        isDataLoading.value = state
    }

    @SuppressLint("CheckResult")
    suspend fun loadData() {
        val headers = HashMap<String, String>()
        headers["X-Authorization"] = authToken.toString()
        headers["Accept-Language"] = language.value
        headers["Accept"] = "application/json"
        val responseSubscriptions = repository.loadSubscriptions(headers)
        if (responseSubscriptions.isSuccessful) {
            subscriptionResponse.value = responseSubscriptions.body() ?: emptyArray()
            loadSubscriptionsError = 200
        } else {
            loadSubscriptionsError = responseSubscriptions.code()
            if (loadSubscriptionsError == 401) {
                authToken = ""
            }
        }
    }

    @SuppressLint("CheckResult")
    fun blockLoadData() {
        runBlocking {
            val headers = HashMap<String, String>()
            headers["X-Authorization"] = authToken.toString()
            headers["Accept-Language"] = language.value
            headers["Accept"] = "application/json"
            val responseSubscriptions = repository.loadSubscriptions(headers)
            if (responseSubscriptions.isSuccessful) {
                subscriptionResponse.value = responseSubscriptions.body() ?: emptyArray()
                loadSubscriptionsError = 200
            } else {
                loadSubscriptionsError = responseSubscriptions.code()
            }
            isStartApp.value = true
        }
    }

    /**
     * Looks the id up in the loaded list. If it is absent, subscriptionId stays null while
     * selectedSubscription keeps its earlier value.
     */
    fun setSubscription(id: String) {
        subscriptionId = null
        var subscription = subscriptionResponse.value.find { it.id == id }
        if (subscription != null) {
            subscriptionId = id
            selectedSubscription.value = subscription
        }
    }

    /**
     * Returns the first subscription with this id, or null; a null id matches only a subscription
     * whose id is null.
     */
    fun getSubscription(id: String?): SubscriptionsResponse? {
        return subscriptionResponse.value.find { it.id == id }
    }

    /**
     * DAO flow for one subscription's saved connection; its value is nullable, for when no row
     * matches.
     */
    fun getConnectionBySubscriptionId(subscriptionId: String): Flow<ConnectionProperty?> {
        return localDb.connectionDAO().getConnectionById(subscriptionId)
    }


    /**
     * Blocks until GetActiveConnectionAction returns an id, then returns the DAO flow for that id.
     * The id is fixed at call time, so a later change to the active id needs a new call.
     */
    fun getActiveConnection(): Flow<ConnectionProperty?> {
        var subscriptionId = ""
        runBlocking {
            subscriptionId = GetActiveConnectionAction(mutableStateOf<String>(subscriptionId), this@MainViewModel)()
        }
        return localDb.connectionDAO().getConnectionById(subscriptionId)
    }

    /**
     * A null connection changes nothing.
     */
    suspend fun setActiveConnection(newActiveConnection: ConnectionProperty?) {
        if (newActiveConnection != null) {
            localStore.storeNowConnectedID(newActiveConnection.subscriptionId)
        }
    }

    /**
     * Empties the stored connected id, then calls the DAO's resetActiveConnection;
     * disconnectActiveConnection below runs the same two steps.
     */
    suspend fun resetActiveConnection() {
        localStore.storeNowConnectedID("")
        localDb.connectionDAO().resetActiveConnection()
    }

    suspend fun updateConnectionOfSubscription(
        gateWayCode: String?,
        subscriptionId: String?,
        isConnected: Boolean
    ) {
        // With no subscription id there is no key for the row, so nothing is written. The
        // subscription's earlier row goes first, so the one read back is this gateway's.
        if (subscriptionId != null) {
            localDb.connectionDAO().getConnectionById(subscriptionId).first()?.let {
                localDb.connectionDAO().delete(it)
            }
            // Every row written here has openvpn as its third value, and a null gateway code is
            // stored as an empty string.
            localDb.connectionDAO().insert(
                ConnectionProperty(
                    subscriptionId,
                    gateWayCode ?: "",
                    "openvpn",
                    isConnected
                )
            )
        }
    }

    /**
     * Runs ConnectVpnAction on the IO dispatcher; the caller resumes only after the action
     * returns.
     */
    suspend fun connectVpn(
        context: Context,
        configUrl: String,
        user: String,
        password: String,
        country: String
    ) {
        withContext(Dispatchers.IO) {
            ConnectVpnAction(
                configUrl,
                this@MainViewModel,
                context,
                country,
                user,
                password
            )()
        }
    }

    suspend fun disconnectActiveConnection() {
        localStore.storeNowConnectedID("")
        localDb.connectionDAO().resetActiveConnection()
    }

    /**
     * Maps a VPN status string to vpnState. CONNECTED is handled once per connection: it needs
     * lastVpnState not CONNECTED and a non-empty lastConnectingId, then blocks the thread while it
     * marks that subscription's row as active and as the last success. Example:
     * startConnecting("s1", true) sets lastConnectingId to s1, so a later CONNECTED records s1.
     */
    fun setConnectionState(state: String) {
        when (state) {
            "CONNECTED" -> {
                if (lastVpnState != VPN_STATE.CONNECTED) {
                    // Cleared before the id check, so even a CONNECTED that records nothing ends
                    // reconnect mode.
                    reconnecting = false
                    if (lastConnectingId.isNotEmpty()) {
                        if (lastVpnState != VPN_STATE.CONNECTED) {
                            vpnState.value = VPN_STATE.CONNECTED
                            lastVpnState = VPN_STATE.CONNECTED
                            runBlocking {
                                var connection =
                                    getConnectionBySubscriptionId(lastConnectingId).first()
                                // If no row was saved for the id, vpnState still becomes
                                // CONNECTED, but nothing is stored.
                                if (connection != null) {
                                    setActiveConnection(connection)
                                    lastSuccessConnection(lastConnectingId)
                                }
                            }
                        }
                    }
                }
            }

            "RECONNECTING" -> {
                // countRetry is reset only in this branch, never on CONNECTED, so RECONNECTING
                // statuses from separate outages add up toward the limit.
                countRetry++
                // After more than 3 retries, drop the connection and try again
                if (countRetry > 3) {
                    countRetry = 0
                    // SetConnectionStateDisconnectAction runs only after disconnectVpn's coroutine
                    // completes, and its own completion is passed to
                    // SetConnectionStateErrorHandler.
                    viewModelScope.launch {
                        disconnectVpn()
                    }.invokeOnCompletion {
                        viewModelScope.launch {
                            SetConnectionStateDisconnectAction(this@MainViewModel)()
                        }.invokeOnCompletion(SetConnectionStateErrorHandler(this@MainViewModel))
                    }
                }
            }

            "DISCONNECTED" -> {
                // The coroutine below reads lastConnectingId when it runs, after it was emptied
                // here, so it stores an empty id unless a new attempt set one in the meantime.
                lastConnectingId = ""
                // In reconnect mode a drop between attempts shows as CONNECTING rather than
                // DISCONNECTED.
                if (!reconnecting) {
                    if (vpnState.value != VPN_STATE.DISCONNECTED) {
                        lastVpnState = VPN_STATE.DISCONNECTED
                        vpnState.value = VPN_STATE.DISCONNECTED
                    }
                } else {
                    if (vpnState.value != VPN_STATE.CONNECTING) {
                        vpnState.value = VPN_STATE.CONNECTING
                        lastVpnState = VPN_STATE.CONNECTING
                    }
                }
                viewModelScope.launch {
                    localStore.storeNowConnectedID(lastConnectingId)
                }
            }

            // Any other state is treated as connecting
            else -> {
                if (lastVpnState != VPN_STATE.CONNECTING) {
                    lastVpnState = VPN_STATE.CONNECTING
                }
                // Written even when already CONNECTING; a StateFlow ignores a value equal to its
                // current one, so collectors see no repeat.
                vpnState.value = VPN_STATE.CONNECTING
            }
        }
    }

    /**
     * Puts the state into ERROR with the given code, and lostNetwork uses code 2.
     * clearConnectionError undoes it, going back to DISCONNECTED only if the state is still ERROR.
     */
    fun setConnectionError(code: Int) {
        vpnState.value = VPN_STATE.ERROR
        lastVpnState = VPN_STATE.ERROR
        vpnError.value = code
        hasConnectionError.value = true
    }

    fun clearConnectionError() {
        vpnError.value = 0
        if (vpnState.value == VPN_STATE.ERROR) {
            vpnState.value = VPN_STATE.DISCONNECTED
            lastVpnState = VPN_STATE.DISCONNECTED
        }
        hasConnectionError.value = false
    }

    /**
     * With state false nothing happens. With true, it blocks while the previous active connection
     * is reset, records the id in connectingId and lastConnectingId, and passes CONNECTING, which
     * the else branch of setConnectionState turns into VPN_STATE.CONNECTING.
     */
    fun startConnecting(subscriptionId: String, state: Boolean) {
        if (state) {
            runBlocking {
                resetActiveConnection()
            }
            connectingId.value = subscriptionId
            lastConnectingId = subscriptionId
            setConnectionState("CONNECTING")
        }


    }

    /**
     * Stops the OpenVPN thread on the IO dispatcher, then empties connectingId; if stop throws,
     * the exception is printed and connectingId keeps its value.
     */
    suspend fun disconnectVpn() {
        withContext(Dispatchers.IO) {
            try {
                OpenVPNThread.stop()
                connectingId.value = ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows CONNECTING at once, whatever the argument; the flag only decides how the next
     * DISCONNECTED status is shown.
     */
    fun startReconnecting(state: Boolean) {
        vpnState.value = VPN_STATE.CONNECTING
        lastVpnState = VPN_STATE.CONNECTING
        this.reconnecting = state
    }

    fun setManualDataProtocol(protocol: String) {
        mProtocol.value = protocol
    }

    fun setManualDataLocation(location: String?) {
        mLocation.value = location
    }

    /**
     * Queues a download of the config into the public Downloads folder, named by type: wireguard
     * gives wireguard.conf, openvpn gives openvpn.ovpn, and anything else gives other-config.cfg.
     * Any exception is printed and swallowed, so the caller gets no signal.
     */
    fun saveConfig(fileURL: String, downloadManager: DownloadManager, type: String) {
        try {
            val fileName = when (type) {
                "wireguard" -> "$type.conf"
                "openvpn" -> "$type.ovpn"
                else -> "other-config.cfg"
            }
            val downloadUri = Uri.parse(fileURL)
            val request = DownloadManager.Request(downloadUri).apply {
                setTitle(fileName)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

            }
            downloadManager.enqueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setVpnEnable(state: Boolean) {
        vpnEnable.value = state
    }

    /**
     * Reads the live status from the OpenVPN library. No active VPN or a DISCONNECTED status gives
     * DISCONNECTED, CONNECTED gives CONNECTED and restores the connecting id, and any other status
     * gives CONNECTING.
     */
    fun updateVpnState() {
        val isActive = VpnStatus.isVPNActive()
        if (!isActive) {
            vpnState.value = VPN_STATE.DISCONNECTED
            lastVpnState = VPN_STATE.DISCONNECTED
        } else {
            var status = OpenVPNService.getStatus()
            if (status == "DISCONNECTED") {
                vpnState.value = VPN_STATE.DISCONNECTED
                lastVpnState = VPN_STATE.DISCONNECTED
            } else if (status == "CONNECTED") {
                vpnState.value = VPN_STATE.CONNECTED
                lastVpnState = VPN_STATE.CONNECTED
                // The id lookup runs in a launched coroutine, so connectingId may be set after
                // this method returns; an empty id leaves both id fields unchanged.
                viewModelScope.launch {
                    var connectId = ""
                    runBlocking {
                        connectId = UpdateVpnStateAction(mutableStateOf(""), this@MainViewModel)()
                    }
                    if (connectId.isNotEmpty()) {
                        connectingId.value = connectId
                        lastConnectingId = connectId
                        coroutineContext.job.cancel()
                    }
                }
            } else {
                vpnState.value = VPN_STATE.CONNECTING
                lastVpnState = VPN_STATE.CONNECTING
            }
        }

    }

    /**
     * Empties the in-memory credentials at once; the stored copies are cleared later, in a
     * coroutine.
     */
    fun clearLoginInfo() {
        viewModelScope.launch {
            localStore.storeTempLogin("")
            localStore.storeTempPass("")
        }
        login.value = ""
        password.value = ""
    }

    suspend fun lastSuccessConnection(subscriptionId: String) {
        localStore.lastSuccessConnection(subscriptionId)
    }

    /**
     * Blocks the calling thread until the action returns; a null result becomes an empty string.
     */
    fun getLastSuccessConnection(): String {
        var connectionId = ""
        runBlocking {
            connectionId = GetLastSuccessConnectionAction(mutableStateOf<String?>(""), this@MainViewModel)() ?: ""
        }
        return connectionId
    }

    fun showReference(state: Boolean) {
        referenceShow.value = state
    }

    /**
     * Blocks until the VPN is stopped and the active connection is reset, then enters the error
     * state with code 2, so hasConnectionError turns true.
     */
    fun lostNetwork() {

        runBlocking {
            disconnectVpn()
            resetActiveConnection()
        }
        setConnectionError(2)
    }

    /**
     * Unlike clearLoginInfo, this keeps the in-memory login and password.
     */
    fun clearTempLogin() {
        viewModelScope.launch {
            localStore.storeTempLogin("")
            localStore.storeTempPass("")
        }
    }

    /**
     * Empties the token in memory and in the store, the temporary credentials and the subscription
     * list, and sets isLogin true and isStartApp false. Only when stopVPN is true do the
     * connected-id reset, ClearDataOnLogoutAction and the DAO reset run; with false they are left
     * untouched.
     */
    suspend fun clearDataOnLogout(stopVPN: Boolean) {
        // Empty rather than null; start's length check treats both as signed out.
        authToken = ""
        localStore.storeAuthToken("")
        localStore.store2FAToken("")
        localStore.storeShowSubscriptionId("")
        localStore.storeTempLogin("")
        localStore.storeTempPass("")
        isStartApp.value = false
        lastConnection.value = ""
        login.value = ""
        password.value = ""
        isLogin.value = true
        subscriptionResponse.value = emptyArray()
        if (stopVPN) {
            localStore.storeNowConnectedID("")
            withContext(Dispatchers.IO) {
                ClearDataOnLogoutAction(this@MainViewModel)()
            }
            localDb.connectionDAO().resetActiveConnection()
        }
    }

    suspend fun clearShowSubscription() {
        localStore.storeShowSubscriptionId("")
    }

    /**
     * The flag is written in a coroutine, so it may not be stored yet when this returns.
     */
    fun hideBoarding() {
        viewModelScope.launch {
            localStore.storeHideOnBoarding(true)
        }

    }

    /**
     * Picks a subscription to open and returns whether one was set. With exactly one loaded
     * subscription it uses that one; otherwise it uses the id of the last successful connection.
     * In both cases the status must be active, in_trial or non_renewing. Example: with two
     * subscriptions and the last success pointing at one with status cancelled, it returns false.
     */
    fun openLastSubscription(): Boolean {
        if (subscriptionResponse.value.size == 1) {
            val setSubId = subscriptionResponse.value[0].id
            val status = subscriptionResponse.value[0].status
            var validStatus = status == "active" || status == "in_trial" || status == "non_renewing"
            if (!setSubId.isNullOrEmpty() && validStatus) {
                setSubscription(setSubId)
                return true
            }
        } else {
            // An empty list also takes this branch; getSubscription then finds nothing and the
            // method returns false.
            val lastConnectionId = getLastSuccessConnection()
            var sub = getSubscription(lastConnectionId)
            var validStatus = sub?.status == "active"
                    || sub?.status == "in_trial"
                    || sub?.status == "non_renewing"
            if (lastConnectionId.isNotEmpty() && (sub != null && validStatus)) {
                setSubscription(lastConnectionId)
                return true
            }
        }
        return false
    }
}
