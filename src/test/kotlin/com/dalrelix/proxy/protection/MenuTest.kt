/*
 * UI tests of the menu reached from the main list's top bar: the account page, logout with and
 * without a running tunnel, and the links the menu opens. Each test launches with a stored token,
 * opens the menu with openMenu, then drives it by visible text. Results are checked in the stored
 * token, the view model and the OpenVPN service status.
 */
package com.dalrelix.proxy.protection

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.OpenVPNService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MenuTest : AppTest() {
    /**
     * Fetched on first use, not when the test class is constructed.
     */
    private val alice by lazy { TestServer.alice() }

    /** The top bar's icon (menu, back or close): the screen's first clickable node. */
    private fun topBarIcon() = compose.onAllNodes(hasClickAction())[0].performClick()

    private fun click(label: String) = compose.onNodeWithText(label).performClick()

    private fun openMenu() {
        waitForText(text(R.string.mainTopBarTitle))
        topBarIcon()
        waitForText(text(R.string.menuTopBar))
        // Waiting until the main title is gone keeps later text lookups from matching the list
        // behind the menu.
        waitUntil { noText(text(R.string.mainTopBarTitle)) }
    }

    private fun storedToken() = runBlocking { store.tokens.first() }

    @Test
    fun theAccountPageShowsACorporateAccountAndBackReturnsToTheMenu() {
        launch(token = alice)
        openMenu()
        click(text(R.string.menuAccount))
        waitForText("alice@example.com")
        for (row in listOf("First name: Alice", "Last name: Archer", "Phone: +49 30 1234567",
            text(R.string.companyInfoTitle), "Registration number: HRB 123456", "VAT number: DE123456789",
            "Phone: +49 30 7654321", "Address line 1: Friedrichstrasse 100", "Postal code: 10117")) waitForText(row)
        // A corporate account is billed at the company's address, not the personal one.
        assertTrue(noText("Address line 1: Invalidenstrasse 10"))

        // Here the icon is the account page's back arrow, which returns to the menu.
        topBarIcon()
        waitForText(text(R.string.menuTopBar))
        waitForText(text(R.string.menuLogout))
    }

    @Test
    fun theAccountPageShowsAPersonalAccount() {
        launch(token = TestServer.bob())
        // Bob's one subscription opens straight away; the top bar's arrow leads to the list.
        waitForText("#SUB-2001")
        // This tap is the subscription screen's back arrow; the tap inside openMenu then opens the
        // menu from the list.
        topBarIcon()
        openMenu()
        click(text(R.string.menuAccount))
        waitForText("bob@example.com")
        for (row in listOf("First name: Bob", "Last name: Baker", "Phone: +1 416 555 0199",
            "Address line 1: 12 King Street West", "State or region: ON", "City: Toronto")) waitForText(row)
        assertTrue(noText(text(R.string.companyInfoTitle)))
    }

    @Test
    fun logOutWithoutATunnelGoesStraightToTheLoginPage() {
        launch(token = alice)
        openMenu()
        click(text(R.string.menuLogout))
        waitForText(text(R.string.singGoogle))
        assertTrue(noText(text(R.string.logoutTitle)))
        // Logout blanks both the stored token and the model's in-memory token.
        assertEquals("", storedToken())
        assertEquals("", model().authToken)
    }

    @Test
    fun logOutWithTheTunnelUpAsksAndThenStopsIt() {
        launch(token = alice)
        waitForText(text(R.string.mainTopBarTitle))
        val model = model()
        // Gives sub-1001 a stored connection and marks it as connecting, so the engine's CONNECTED
        // report stores it as the active connection the menu checks.
        runBlocking { model.updateConnectionOfSubscription("de-fra-01", "sub-1001", false) }
        model.startConnecting("sub-1001", true)
        // Starts the engine directly with a one-line config; the wait below confirms the model
        // recorded the connection.
        OpenVpnApi.startVpn(app, "remote de-fra-01.vpn.example.net 1194", "DE", "user", "password")
        waitUntil { runBlocking { store.nowConnectedId.first() } == "sub-1001" }
        openMenu()
        // The menu reads the active connection from the database before its logout asks.
        Thread.sleep(500)
        compose.waitForIdle()

        click(text(R.string.menuLogout))
        waitForText(text(R.string.logoutTitle))
        waitForText(text(R.string.logoutText))
        // Cancel closes the dialog and leaves both the tunnel and the token untouched.
        click(text(R.string.logoutCancel))
        waitUntil { noText(text(R.string.logoutTitle)) }
        assertEquals("CONNECTED", OpenVPNService.getStatus())
        assertEquals(alice, storedToken())

        click(text(R.string.menuLogout))
        waitForText(text(R.string.logoutTitle))
        // The confirm button is looked up only inside the dialog.
        compose.onNode(hasText(text(R.string.logoutConfirm)) and hasAnyAncestor(isDialog())).performClick()
        waitForText(text(R.string.singGoogle))
        // Confirming stops the tunnel, blanks the token and clears the active connection id.
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
        assertEquals("", storedToken())
        assertEquals("", runBlocking { store.nowConnectedId.first() })
    }

    @Test
    fun eachLinkOpensItsUriAndCloseReturnsToTheList() {
        launch(token = alice)
        openMenu()
        // Each label must start an activity whose data is the matching reference string.
        // nextStartedActivity removes the intent, so each call sees only its own.
        fun opens(label: Int, uri: Int) {
            click(text(label))
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals(text(uri), shadowOf(app).nextStartedActivity.data.toString())
        }
        opens(R.string.menuContactUs, R.string.referenceContact)
        opens(R.string.menuFAQ, R.string.referenceFAQ)
        // Legal documents is a submenu, and its three links are opened from there.
        click(text(R.string.menuLegalDocs))
        waitForText(text(R.string.termOfUse))
        opens(R.string.termOfUse, R.string.referenceTerm)
        opens(R.string.privatePolicy, R.string.referencePrivacy)
        opens(R.string.sla, R.string.referenceSLA)

        // The first tap leaves the submenu and the second closes the menu, back to the list.
        topBarIcon()
        waitForText(text(R.string.menuAccount))
        topBarIcon()
        waitForText(text(R.string.mainTopBarTitle))
        waitForText(text(R.string.subscription_in_trial))
    }
}
