/*
 * UI tests of the manual-connection sheet. For an account with one subscription, each protocol
 * page shows its connection data as label and value lines and offers a download, a copy or a guide
 * link. Tests launch the app through AppTest, open the sheet from the main screen, and find nodes
 * by text only under a popup ancestor. Some tests first set the location on the connection card so
 * the sheet reads it; others pick a location inside the sheet. Downloads, the clipboard and
 * started activities are checked through Robolectric shadows.
 */
package com.dalrelix.proxy.protection

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Robolectric actually lay out and measure text, which the glyph
 * bounding boxes used in clickLink depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManualDataTest : AppTest() {
    @Test
    fun openVpnDataOfAPickedLocationWithItsConfigDownloaded() {
        // An account with the single subscription sub-2001; the expected URLs, users and hosts
        // below come from its data.
        launch(token = TestServer.bob())
        openManualData()
        inSheet("OpenVPN").performClick()
        // With no stored location, choosing OpenVPN asks for one first: open the location list,
        // pick a country, then confirm.
        waitForText(text(R.string.selectLocatiion))
        inSheet(text(R.string.location)).performClick()
        inSheet("Sweden").performClick()
        inSheet(text(R.string.buttonSelect)).performClick()

        val url = "http://localhost:8321/configs/sub-2001/se-sto-01.ovpn"
        waitForLine(text(R.string.settingConfig), url)
        waitForLine(text(R.string.settingUser), "bob-2001")
        waitForLine(text(R.string.settingPassword), "Tn8q-bob-2001")
        // The icon at the end of the config line starts a download. The request must carry the
        // same URL and save to a file named openvpn.ovpn.
        iconBeside(url).performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java)!!)
        waitUntil { downloads.requestCount == 1 }
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(url, request.uri.toString())
        assertTrue(request.destination.toString().endsWith("/openvpn.ovpn"))
    }

    @Test
    fun l2tpDataOfTheSubscriptionsLocationWithItsPskCopied() {
        launch(token = TestServer.bob())
        // Setting the location on the card before opening the sheet lets L2TP show ca-tor-01
        // without asking for a location.
        pickSubscriptionLocation("Canada")
        openManualData()
        inSheet("L2TP").performClick()

        waitForLine(text(R.string.settingHost), "ca-tor-01.vpn.example.net")
        waitForLine(text(R.string.settingPsk), "psk-ca-tor-01")
        iconBeside("psk-ca-tor-01").performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        // The clipboard is polled because the copy can land after the click returns.
        waitUntil { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "psk-ca-tor-01" }
    }

    @Test
    fun socks5ShowsTheHostFollowsAChangeOfLocationAndLinksItsGuide() {
        launch(token = TestServer.bob())
        openManualData()
        inSheet("Socks5").performClick()
        inSheet(text(R.string.location)).performClick()
        inSheet("Spain").performClick()
        inSheet(text(R.string.buttonSelect)).performClick()
        waitForLine(text(R.string.settingHost), "es-mad-01.vpn.example.net")

        // Change location reopens the list, and the host line must follow the new pick.
        inSheet(text(R.string.changeLocation)).performClick()
        inSheet("Sweden").performClick()
        inSheet(text(R.string.buttonSelect)).performClick()
        waitForLine(text(R.string.settingHost), "se-sto-01.vpn.example.net")

        clickLink(text(R.string.manualLink))
        var opened: Intent? = null
        // nextStartedActivity removes the intent it returns, so opened keeps the first non-null
        // one found while polling.
        waitUntil { scenario.onActivity { opened = shadowOf(it).nextStartedActivity }; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals(text(R.string.manualSocks5), opened!!.dataString)
    }

    @Test
    fun wireGuardHttpAndIkev2DataOneAfterAnotherThroughTheBackArrow() {
        launch(token = TestServer.bob())
        pickSubscriptionLocation("Spain")
        openManualData()
        inSheet("Wireguard").performClick()
        val url = "http://localhost:8321/configs/sub-2001/es-mad-01.conf"
        waitForLine(text(R.string.settingConfig), url)
        iconBeside(url).performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java)!!)
        waitUntil { downloads.requestCount == 1 }
        assertTrue(shadowOf(downloads.getRequest(0)).destination.toString().endsWith("/wireguard.conf"))

        // The arrow before the protocol title goes back to the protocol list, where the next
        // protocol is opened.
        iconBefore("Wireguard").performClick()
        inSheet("HTTP").performClick()
        // HTTP and IKEv2 reuse the Spain location stored on the card, so neither asks for a
        // location.
        waitForLine(text(R.string.settingHost), "es-mad-01.vpn.example.net")
        iconBefore("HTTP").performClick()
        inSheet("IKEv2").performClick()
        waitForLine(text(R.string.settingHost), "es-mad-01.vpn.example.net")
        waitForLine(text(R.string.settingUser), "bob-2001")
    }


    /** Picks the subscription's location with the connection card's button. */
    private fun pickSubscriptionLocation(country: String) {
        waitForText(text(R.string.buttonLocation)).performClick()
        inSheet(country).performClick()
        inSheet(text(R.string.buttonSelect)).performClick()
        waitUntil { noText(text(R.string.locations)) }
    }

    /** Opens the sheet and lets it read the subscription's stored connection, which a protocol tap hands on. */
    private fun openManualData() {
        waitForText(text(R.string.manualConnection)).performScrollTo().performClick()
        // Gives the asynchronous read of the stored connection half a second to finish;
        // waitForIdle then settles the recomposition it triggers.
        Thread.sleep(500)
        compose.waitForIdle()
    }

    /** The node with the text in the bottom sheet, once it shows. */
    private fun inSheet(s: String, substring: Boolean = false): SemanticsNodeInteraction {
        // Only nodes under a popup count, so the same text on the main screen behind the sheet is
        // never matched. Substring matching lets a line be found by its value alone.
        val matcher = hasText(s, substring) and hasAnyAncestor(isPopup())
        waitUntil { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(matcher).onFirst()
    }

    /** A data line: its label, two spaces, its value. */
    private fun waitForLine(label: String, value: String) = inSheet("$label  $value")

    /** The clickable icon at the end of the line that shows the text. */
    private fun iconBeside(s: String) = iconOnTheLineOf(s) { icon, line -> icon.left >= line.right }

    /** The clickable icon at the start of the line that shows the text. */
    private fun iconBefore(s: String) = iconOnTheLineOf(s) { icon, line -> icon.right <= line.left }

    private fun iconOnTheLineOf(s: String, placed: (icon: Rect, line: Rect) -> Boolean): SemanticsNodeInteraction {
        // Finds the line by substring, then takes the first clickable popup node whose vertical
        // centre lies between the line's top and bottom and whose box passes the placed test.
        val line = inSheet(s, substring = true).fetchSemanticsNode().boundsInRoot
        return compose.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))
            .filter(SemanticsMatcher("on the line of $s") {
                it.boundsInRoot.center.y in line.top..line.bottom && placed(it.boundsInRoot, line)
            })
            .onFirst()
    }

    /** Clicks the linked words at the end of a text. */
    private fun clickLink(link: String) {
        val node = compose.onNode(hasText(link, substring = true) and hasAnyAncestor(isPopup()))
        val layouts = mutableListOf<TextLayoutResult>()
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // Aims half the link's length back from the end of the text, which lands on a character
        // inside the link. For example, a 40-character text ending in a 10-character link gives
        // offset 35, inside characters 30 to 39.
        val box = layouts[0].getBoundingBox(layouts[0].layoutInput.text.length - link.length / 2)
        // The click goes to the centre of that character's box, in the node's own coordinates.
        node.performTouchInput { click(box.center) }
    }
}
