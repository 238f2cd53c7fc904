/*
 * Drives MainViewModel directly, with no UI, against the local test server and the OpenVPN classes
 * under Robolectric. Before each test, setUp starts the server, stops any tunnel thread, blanks
 * the stored active and last-successful connection ids, and then builds a fresh model with
 * newModel. Tests call the model's suspend methods inside runBlocking, then check the model's
 * fields and flows together with what LocalRepository stored. Tunnel tests can only get a config
 * URL after signing in, loading data and choosing a subscription, in that order.
 */
package com.dalrelix.proxy.protection

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import com.dalrelix.proxy.protection.repository.local.LocalRepository
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNThread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The view model, built as MainActivity builds it, against the API server and VPN engine stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The same LocalRepository the model writes to, read back through its flows so the stored
     * values can be compared with the model's fields.
     */
    private val store = LocalRepository.getInstance(app)
    private lateinit var model: MainViewModel

    @Before
    fun setUp() {
        // The server has to be listening before the model is built and starts making requests.
        TestServer.ensureStarted()
        OpenVPNThread.stop()
        // Blanking both ids means a value stored by an earlier test can't change the assertions
        // made on them.
        runBlocking { store.storeNowConnectedID(""); store.lastSuccessConnection("") }
        model = newModel(app)
    }

    /**
     * Runs queued main-looper work between checks and sleeps 10 ms each round, so work the model
     * posts to the main thread gets a chance to finish. It fails with "timed out" once 10_000 ms
     * have passed.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** alice signed in with sub-1001 chosen; gives the config URL of one of its gateways. */
    private fun signedInConfigUrl(gateway: String): String = runBlocking {
        model.login("alice@example.com", "alice-pass1")
        model.loadData()
        model.setSubscription("sub-1001")
        // Walks from the subscription to its VPN package, to the gateway with the given code, to
        // that gateway's OpenVPN connection. Each !! throws if the loaded data lacks that level,
        // and first throws if no gateway has the code.
        model.getCurrentSubscription().value.packageVPN!!.gateways!!.first { it.code == gateway }.connections!!.openvpn!!.configUrl!!
    }

    @Test
    fun passwordLoginStoresTheTokenRefusesAWrongPasswordAndAsksForTheSecondFactor() = runBlocking {
        // A correct password returns 200, and the token ends up both on the model and in the
        // store.
        model.login("alice@example.com", "alice-pass1")
        assertEquals(200, model.loginErrorCode)
        assertEquals(model.authToken, store.tokens.first())
        assertTrue(model.authToken!!.isNotEmpty())

        // A failed login clears the token from the earlier success instead of keeping it.
        model.login("alice@example.com", "wrong-pass")
        assertEquals(401, model.loginErrorCode)
        assertNull(model.authToken)

        // A two-factor account also returns 200, but it gets no auth token yet, only the 2FA
        // token.
        model.login("bob@example.com", "bob-pass22")
        assertEquals(200, model.loginErrorCode)
        assertNull(model.authToken)
        assertTrue(model.twoFAToken!!.isNotEmpty())
    }

    @Test
    fun twoFactorLoginTakesOnlyTheRightPin() = runBlocking {
        model.login("bob@example.com", "bob-pass22")
        // A wrong pin sets the pin error flag and code 400, and leaves the model without a token.
        model.twoFALogin("654321")
        assertTrue(model.isPinCodeError().value)
        assertEquals(400, model.loginErrorCode)
        assertNull(model.authToken)

        // The right pin clears the flag set by the wrong one, so the flag does not stick across
        // attempts.
        model.twoFALogin("123456")
        assertFalse(model.isPinCodeError().value)
        assertEquals(model.authToken, store.tokens.first())
        assertTrue(model.authToken!!.isNotEmpty())
    }

    @Test
    fun loadDataRefusedWith401ClearsTheToken() = runBlocking {
        // The server refuses this token. loadData records 401 and sets authToken to an empty
        // string, where a failed login leaves it null.
        model.authToken = "not-a-token"
        model.loadData()
        assertEquals(401, model.loadSubscriptionsError)
        assertEquals("", model.authToken)
    }

    @Test
    fun firstStartWipesTheStoredSession() = runBlocking {
        store.storeFirstStart(true)
        store.storeAuthToken("old-token")
        store.lastSuccessConnection("sub-1001")
        // Gives sub-1001 a stored connection so the wipe has a record to delete.
        model.updateConnectionOfSubscription("de-fra-01", "sub-1001", false)

        // Because the first-start flag is set, this wipes the token, the last successful
        // connection and the stored connection, then clears the flag.
        model.updateTokens()

        assertNull(model.authToken)
        assertEquals("", store.tokens.first())
        assertEquals("", store.lastSuccessConnection.first())
        assertFalse(store.firstStart.first())
        assertNull(model.getConnectionBySubscriptionId("sub-1001").first())
    }

    @Test
    fun connectVpnStartsTheEngineAndAnEmptyConfigIsError1() {
        // The de-fra-01 config is usable, so the engine reports CONNECTED and no error is raised.
        val url = signedInConfigUrl("de-fra-01")
        runBlocking { model.connectVpn(app, url, "user", "password", "Germany") }
        assertEquals("CONNECTED", OpenVPNService.getStatus())
        assertFalse(model.isConnectionError().value)

        // Stops the first tunnel so the status read next comes only from the second connect.
        OpenVPNThread.stop()
        val emptyUrl = signedInConfigUrl("pl-waw-01")
        // The pl-waw-01 config URL serves an empty config. The engine stays DISCONNECTED, and the
        // model sets error code 1 and state ERROR.
        runBlocking { model.connectVpn(app, emptyUrl, "user", "password", "Poland") }
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
        assertEquals(1, model.getVpnErrorCode().value)
        assertEquals(VPN_STATE.ERROR, model.getConnectionState().value)
    }

    @Test
    fun connectedStoresTheActiveAndLastSuccessfulConnection() = runBlocking {
        model.updateConnectionOfSubscription("de-fra-01", "sub-1001", false)
        // Marks sub-1001, which has a stored connection, as being connected; the state moves to
        // CONNECTING at once.
        model.startConnecting("sub-1001", true)
        assertEquals(VPN_STATE.CONNECTING, model.getConnectionState().value)

        // Takes the engine's status strings. CONNECTED on a connecting subscription stores its id
        // as both the active and the last successful connection.
        model.setConnectionState("CONNECTED")

        assertEquals(VPN_STATE.CONNECTED, model.getConnectionState().value)
        assertEquals("sub-1001", store.nowConnectedId.first())
        assertEquals("sub-1001", store.lastSuccessConnection.first())
    }

    @Test
    fun fourthReconnectingReportStopsTheTunnelAndRaisesError2() {
        val url = signedInConfigUrl("de-fra-01")
        model.startConnecting("sub-1001", true)
        runBlocking { model.connectVpn(app, url, "user", "password", "Germany") }
        // Three RECONNECTING reports are tolerated: after the main looper runs the posted work,
        // the tunnel is still up.
        repeat(3) { model.setConnectionState("RECONNECTING") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("CONNECTED", OpenVPNService.getStatus())

        // The fourth report crosses the limit. The stop and error 2 arrive through posted work, so
        // the test polls with idleUntil instead of idling once.
        model.setConnectionState("RECONNECTING")
        idleUntil { model.getVpnErrorCode().value == 2 }
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
        assertEquals(VPN_STATE.ERROR, model.getConnectionState().value)
        assertTrue(model.isConnectionError().value)
    }
}
