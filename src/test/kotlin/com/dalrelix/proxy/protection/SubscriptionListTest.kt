/*
 * UI tests of the subscription list and of pieces of the subscription screen. SubscriptionListTest
 * launches the whole app with a stored token and checks the cards, the empty and reload panels,
 * pull-to-refresh and back. It swaps the model's authToken mid-test to change which account the
 * next load reads. SubscriptionListPiecesTest launches without a token, then replaces the
 * activity's content with single composables fed the app's own view model: top bar, protocol
 * picker, load-error panel and card text. Durations are built from the current time in the system
 * zone, which is how the card computes them.
 */
package com.dalrelix.proxy.protection

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dalrelix.proxy.protection.data.pojo.Plan
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.ui.fragments.CardContent
import com.dalrelix.proxy.protection.ui.fragments.MainTopBar
import com.dalrelix.proxy.protection.ui.fragments.SelectProtocol
import com.dalrelix.proxy.protection.ui.screen.MainScreenLoadedContent
import com.dalrelix.proxy.protection.ui.theme.FirstVPNTheme
import java.time.format.DateTimeFormatter
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SubscriptionListTest : AppTest() {
    /**
     * A getter, so each use asks TestServer for the token again.
     */
    private val alice get() = TestServer.alice()

    @Test
    fun cardsShowEachSubscriptionAndATapOpensIt() {
        launch(token = alice)
        // Waiting for one card's label means the list has loaded before anything is counted.
        waitForText(text(R.string.one_year))
        // One list: the panel behind it shows only a failed or an empty load.
        assertEquals(1, compose.onAllNodesWithText(text(R.string.one_year)).fetchSemanticsNodes().size)
        for (s in listOf(R.string.one_month, R.string.half_year, R.string.subscription_active,
            R.string.subscription_in_trial, R.string.subscription_cancelled)) waitForText(text(s))
        // The cancelled card shows when it expired, its commas broken into lines.
        val cancelled = Instant.fromEpochSeconds(1750377600).toLocalDateTime(TimeZone.currentSystemDefault())
            .toJavaLocalDateTime().format(DateTimeFormatter.ofPattern(text(R.string.durationCanceled)))
        waitForText((text(R.string.expiredWord) + " " + cancelled).replace(",", ",\n"))
        // Its bar is empty and it can't be opened.
        val bars = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.ProgressBarRangeInfo].current }
        // Bars come in tree order: the first two show progress above zero, and the third, on the
        // cancelled card, is empty.
        assertEquals(listOf(true, true, false), bars.map { it > 0f })
        compose.onNodeWithText(text(R.string.half_year)).assertIsNotEnabled()

        compose.onNodeWithText(text(R.string.one_year)).performClick()
        waitForText("#SUB-1001")
        // The tap also sets the model's chosen subscription, not only the screen shown.
        assertTrue(model().subscriptionId == "sub-1001")
    }

    @Test
    fun anAccountWithoutSubscriptionsShowsTheEmptyState() {
        launch(token = TestServer.token("carol@example.com", "carol-pass3"))
        waitForText(text(R.string.subscriptionTitle))
        waitForText(text(R.string.subscriptionText))
        assertTrue(noText(text(R.string.subscriptionReloadTitle)))
    }

    @Test
    fun aRefusedTokenShowsTheReloadPanelWhoseButtonLoadsAgain() {
        // The server refuses this token, so the load fails and shows the reload panel instead of
        // the empty state.
        launch(token = "not-a-token")
        waitForText(text(R.string.subscriptionReloadTitle))
        waitForText(text(R.string.subscriptionReloadText))
        assertTrue(noText(text(R.string.subscriptionTitle)))

        // A valid token is put in before retrying, so the reload button's load succeeds.
        model().authToken = alice
        compose.onNodeWithText(text(R.string.subscriptionReloadButton)).performClick()
        waitForText(text(R.string.subscription_in_trial))
        // Waits for both conditions so the check cannot pass while a load is still running.
        waitUntil { noText(text(R.string.subscriptionReloadTitle)) && !model().isLoading().value }
    }

    @Test
    fun pullingTheListDownReloadsIt() {
        launch(token = alice)
        waitForText(text(R.string.subscription_in_trial))
        // The account behind the session changes: the pulled list shows bob's one subscription.
        model().authToken = TestServer.bob()
        // swipeDown on the scrollable list is the pull gesture that triggers a reload.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitUntil { noText(text(R.string.subscription_in_trial)) && !model().isLoading().value }
        waitForText(text(R.string.half_year))
        // Seeing half_year without one_year shows the reloaded list belongs to the other account.
        assertTrue(noText(text(R.string.one_year)))
    }

    @Test
    fun backOnTheListClosesTheApp() {
        launch(token = alice)
        waitForText(text(R.string.subscription_in_trial))
        scenario.onActivity {
            // Back on the list is not handled by navigation, so the activity finishes.
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }
}

/** Pieces of the list and of the subscription screen composed alone in the activity. */
class SubscriptionListPiecesTest : AppTest() {
    @Test
    fun theTopBarsBackArrowReturnsToTheListEntryItCameFrom() {
        launch()
        val model = model()
        lateinit var nav: NavHostController
        scenario.onActivity {
            // Replaces the launched UI with a bare NavHost that holds only top bars, so the back
            // arrow's effect can be read through nav.
            it.setContent {
                nav = rememberNavController()
                FirstVPNTheme {
                    NavHost(nav, NavRoutes.MainScreen.route) {
                        composable(NavRoutes.MainScreen.route) { MainTopBar(nav, model) }
                        composable(NavRoutes.SubscriptionScreen.route) { MainTopBar(nav, model) }
                    }
                }
            }
        }
        compose.waitForIdle()
        // Runs twice; after both rounds no previous entry may remain, so each back arrow must pop
        // exactly the entry it came from.
        repeat(2) {
            // navigate has to run on the UI thread.
            compose.runOnUiThread { nav.navigate(NavRoutes.SubscriptionScreen.route) }
            waitUntil { nav.currentDestination?.route == NavRoutes.SubscriptionScreen.route }
            compose.onAllNodes(hasClickAction())[0].performClick()
            waitUntil { nav.currentDestination?.route == NavRoutes.MainScreen.route }
        }
        assertNull(nav.previousBackStackEntry)
    }

    @Test
    fun aTappedProtocolIsTheOneSelected() {
        launch()
        val model = model()
        var chosen = ""
        // An empty SubscriptionsResponse is enough for the picker; the callback receives the
        // protocol in lower case, "wireguard" for the "Wireguard" row.
        scenario.onActivity { it.setContent { FirstVPNTheme { SelectProtocol(model, SubscriptionsResponse()) { p -> chosen = p } } } }
        waitForText("Wireguard").performClick()
        compose.onNodeWithText(text(R.string.buttonSelect)).performClick()
        assertEquals("wireguard", chosen)
    }

    @Test
    fun anyFailedLoadShowsTheReloadPanel() {
        launch()
        val model = model()
        scenario.onActivity {
            it.setContent {
                // Status 500 checks that a failure other than 401 also shows the reload panel. The
                // trailing () invokes the composable that MainScreenLoadedContent returns.
                FirstVPNTheme { MainScreenLoadedContent(500, model, mutableStateOf(emptyArray()), rememberNavController())() }
            }
        }
        waitForText(text(R.string.subscriptionReloadTitle))
        waitForText(text(R.string.subscriptionReloadButton))
    }

    @Test
    fun theTimeLeftShowsAtMostTwoUnitsJoinedByCommas() {
        launch()
        val zone = TimeZone.currentSystemDefault()
        val now = Clock.System.now()
        // Each term ends a little after now + the period, so the seconds that pass don't matter.
        val cases = listOf(
            DateTimePeriod(years = 1) to "1 year",
            DateTimePeriod(months = 2) to "2 months",
            DateTimePeriod(years = 2, months = 3, days = 10) to "2 years, 3 months",
            DateTimePeriod(months = 1, days = 10, hours = 5) to "1 month, 1 week",
            DateTimePeriod(days = 3, hours = 5) to "3 days, 5 hours",
            DateTimePeriod(days = 8) to "1 week, 1 day",
        )
        // Each term began an hour ago and ends the period plus 30 seconds from now. For example,
        // days = 8 leaves 8 days and 30 seconds, shown as "1 week, 1 day", with the seconds
        // dropped by the two-unit limit.
        val subs = cases.map { (period, _) ->
            SubscriptionsResponse(status = "active", plan = Plan("month_1"),
                currentTermStart = now.epochSeconds - 3600,
                currentTermEnd = now.plus(period, zone).epochSeconds + 30)
        }
        val model = model()
        // All the cards sit in one Column, so waitForText can find each expected string among
        // them.
        scenario.onActivity { it.setContent { FirstVPNTheme { Column { subs.forEach { s -> CardContent(s, model, false, null) } } } } }
        for ((_, expected) in cases) waitForText(expected)
    }
}
