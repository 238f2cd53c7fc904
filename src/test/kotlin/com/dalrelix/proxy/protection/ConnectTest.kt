/*
 * Drives the connect flow through MainActivity and checks three things: the screen's text,
 * OpenVPNService.getStatus(), and the ids the LocalRepository stores. Each test launches with a
 * token fetched from the local API server, then picks a country in the location sheet. The VPN
 * permission is handled in one of two ways: answered through the activity shadow's pending
 * start-for-result request, or skipped by making ShadowVpnService.setPrepareResult(null) report it
 * as already granted, so no request is started. Engine trouble is simulated with "connectionState"
 * local broadcasts and by calling onLost on every network callback the ConnectivityManager holds.
 * The helpers wait for their text or request before acting, so they can follow any tap without
 * extra idling.
 */
package com.dalrelix.proxy.protection

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.performClick
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ActivityScenario
import de.blinkt.openvpn.core.OpenVPNService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService

class ConnectTest : AppTest() {
    @Test
    fun pickALocationConnectSeeConnectedAndDisconnect() {
        // The token comes from the password-then-PIN sign-in, and launch stores it so the app
        // opens as a returning user.
        launch(token = TestServer.bob())
        waitForText(text(R.string.selectLocation))
        // Matched as a substring, so only the fixed start of the plan line is checked, whatever
        // follows it.
        compose.onNode(hasText("6 months plan, renews on", substring = true)).assertExists()

        connectAt("Sweden")
        // The prepare result is not overridden here, so the screen starts the permission request;
        // RESULT_OK lets the connection go on.
        answerVpnPermission(Activity.RESULT_OK)
        waitForText(text(R.string.buttonDisconnect))
        waitForText("Stockholm")
        assertEquals("CONNECTED", OpenVPNService.getStatus())
        // A successful connection records its subscription's id, here sub-2001, as the last
        // successful one.
        assertEquals("sub-2001", runBlocking { store.lastSuccessConnection.first() })

        click(text(R.string.buttonDisconnect))
        waitForText(text(R.string.buttonConnect))
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
    }

    @Test
    fun theLocationButtonStoresEachPickWithoutConnecting() {
        launch(token = TestServer.bob())
        click(text(R.string.buttonLocation))
        click("Canada")
        click(text(R.string.buttonSelect))
        waitForText("Toronto")
        // The sheet's title is gone, so Select closed the sheet.
        assertTrue(noText(text(R.string.locations)))
        // Connecting would first ask for the VPN permission.
        scenario.onActivity { assertNull(shadowOf(it).peekNextStartedActivityForResult()) }

        // A second pick must replace the stored one, which the new city name shows.
        click(text(R.string.buttonLocation))
        click("Sweden")
        click(text(R.string.buttonSelect))
        waitForText("Stockholm")
    }

    @Test
    fun anotherSubscriptionsTunnelIsKeptOnCloseAndSwitchedOnOk() {
        ShadowVpnService.setPrepareResult(null)
        // The last successful subscription makes the app reopen sub-1001's page, where connectAt
        // then acts.
        launch(token = TestServer.alice(), lastSuccess = "sub-1001")
        connectAt("Germany")
        waitForText(text(R.string.buttonDisconnect))
        systemBack()
        // Back on the list, opens the other subscription by tapping its in-trial label.
        click(text(R.string.subscription_in_trial))

        // A tunnel of sub-1001 is still up, so connecting here asks first whether to change the
        // connection.
        connectAt("France")
        waitForText(text(R.string.changeConnectionTitle))
        // Taps the dialog's one clickable node that is not OK, which closes it without switching.
        compose.onNode(hasAnyAncestor(isDialog()) and hasClickAction() and !hasText(text(R.string.buttonOk))).performClick()
        waitUntil { noText(text(R.string.changeConnectionTitle)) }
        // Closing the dialog leaves the running tunnel as it was, still owned by sub-1001.
        assertEquals("sub-1001", runBlocking { store.nowConnectedId.first() })

        // A location is now selected, so Connect skips the sheet step and goes through the already
        // selected button to the dialog's OK.
        click(text(R.string.buttonConnect))
        click(text(R.string.buttonSelected))
        click(text(R.string.buttonOk))
        waitForText(text(R.string.buttonDisconnect))
        // OK switched the tunnel over to this subscription.
        assertEquals("sub-1002", runBlocking { store.nowConnectedId.first() })
    }

    @Test
    fun anEmptyConfigShowsTheConnectionError() {
        ShadowVpnService.setPrepareResult(null)
        launch(token = TestServer.alice(), lastSuccess = "sub-1001")
        // The Poland pick is expected to give an empty config, so the app shows connectionError
        // and never reaches CONNECTED.
        connectAt("Poland")
        waitForText(text(R.string.connectionError))
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
    }

    @Test
    fun aRefusedVpnPermissionShowsTheErrorThenClearsIt() {
        launch(token = TestServer.bob())
        connectAt("Sweden")
        // Refusing the permission leaves the tunnel down.
        answerVpnPermission(Activity.RESULT_CANCELED)
        waitForText(text(R.string.vpnConnectionError))
        // Waits up to 30 s, twice the helpers' default, for the message to clear itself with no
        // tap.
        waitUntil(30_000) { noText(text(R.string.vpnConnectionError)) }
        waitForText(text(R.string.buttonConnect))
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
    }

    @Test
    fun anEngineThatKeepsReconnectingIsStoppedOnTheFourthReportWithTheVpnError() {
        ShadowVpnService.setPrepareResult(null)
        launch(token = TestServer.bob())
        connectAt("Sweden")
        waitForText(text(R.string.buttonDisconnect))
        val engine = LocalBroadcastManager.getInstance(app)
        val reconnecting = Intent("connectionState").putExtra("state", "RECONNECTING")
        // Three RECONNECTING reports are tolerated: the status stays CONNECTED.
        repeat(3) { engine.sendBroadcast(reconnecting) }
        compose.waitForIdle()
        assertEquals("CONNECTED", OpenVPNService.getStatus())

        // The fourth report stops the tunnel and shows the VPN error.
        engine.sendBroadcast(reconnecting)
        waitForText(text(R.string.vpnConnectionError))
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
    }

    @Test
    fun losingTheNetworkWhileConnectedStopsTheTunnelAndShowsTheError() {
        ShadowVpnService.setPrepareResult(null)
        launch(token = TestServer.bob())
        connectAt("Sweden")
        waitForText(text(R.string.buttonDisconnect))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Each registered callback is told that network 1 was lost, as the system would report it.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        waitForText(text(R.string.vpnConnectionError))
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
    }

    @Test
    fun reopeningTheAppWhileTheTunnelIsUpShowsItConnected() {
        ShadowVpnService.setPrepareResult(null)
        launch(token = TestServer.bob())
        connectAt("Sweden")
        waitForText(text(R.string.buttonDisconnect))
        // The activity closes without disconnecting, and a new launch must read the running tunnel
        // state and show Disconnect.
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText(text(R.string.buttonDisconnect))
    }

    @Test
    fun backReturnsToTheListWhichMarksTheConnectedSubscription() {
        ShadowVpnService.setPrepareResult(null)
        launch(token = TestServer.bob())
        connectAt("Sweden")
        waitForText(text(R.string.buttonDisconnect))
        systemBack()
        waitForText(text(R.string.mainTopBarTitle))
        // The list marks the subscription whose tunnel is up with the Connected label.
        waitForText(text(R.string.buttonConnected))
    }

    /**
     * Waits for the text and taps the first node showing it.
     */
    private fun click(s: String) = waitForText(s).performClick()


    /** Connect with no location yet: the location sheet opens first, and the pick connects. */
    private fun connectAt(country: String) {
        click(text(R.string.buttonConnect))
        click(country)
        // Select both stores the location and starts connecting.
        click(text(R.string.buttonSelect))
    }

    /** Answers the VPN permission request the screen started. */
    private fun answerVpnPermission(result: Int) {
        var asked = false
        // onActivity cannot return a value, so the check is captured in a local; waitUntil idles
        // the main looper between polls.
        waitUntil { scenario.onActivity { asked = shadowOf(it).peekNextStartedActivityForResult() != null }; asked }
        scenario.onActivity {
            // Unlike peek, this takes the request off the queue, so a later check sees no pending
            // request.
            val request = shadowOf(it).nextStartedActivityForResult
            // Delivers the result with no data to the activity's result callback.
            shadowOf(it).receiveResult(request.intent, result, null)
        }
    }
}
