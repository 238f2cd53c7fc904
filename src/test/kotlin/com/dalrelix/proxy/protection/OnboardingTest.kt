/*
 * UI tests of what the app shows at start: the onboarding slides when no token is stored, the
 * reference sheet over them, and where the splash sends a signed-in user. That depends on the
 * account's subscriptions and the stored last successful connection, both given to launch before
 * the activity starts. Slides are stepped with next and the back actions. Links are checked
 * through the intents Robolectric records.
 */
package com.dalrelix.proxy.protection

import android.app.Activity
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 6: the splash's routing, the onboarding slides and the reference sheet. */
class OnboardingTest : AppTest() {

    private fun next() {
        // Takes the first node carrying the Next text, then idles so the slide change finishes
        // before the next lookup.
        compose.onAllNodesWithText(text(R.string.OnBoardingNext))[0].performClick()
        compose.waitForIdle()
    }

    @Test
    fun firstLaunchWipesTheSessionAndGoesThroughTheSlidesToTheLoginPage() {
        // Without a token this counts as a first launch, so the stored last successful connection
        // is wiped even though it was set.
        launch(lastSuccess = "sub-1001")
        waitForText(text(R.string.OnBoardintTitle1))
        waitForText(text(R.string.OnBoardintInfo1))
        assertEquals("", runBlocking { store.lastSuccessConnection.first() })
        next()
        waitForText(text(R.string.OnBoardintTitle2))
        waitForText(text(R.string.OnBoardintInfo2))
        next()
        waitForText(text(R.string.OnBoardintTitle3))
        waitForText(text(R.string.OnBoardintInfo3))
        next()
        waitForText(text(R.string.userLoginHint))
        waitForText(text(R.string.userPasswordHint))
    }

    @Test
    fun backGoesOneSlideBackAndClosesTheAppOnTheFirstSlide() {
        launch()
        waitForText(text(R.string.OnBoardintTitle1))
        next()
        next()
        waitForText(text(R.string.OnBoardintTitle3))
        // The top bar's back and the system back each step one slide back; on the first slide,
        // system back finishes the activity.
        topBarBack()
        waitForText(text(R.string.OnBoardintTitle2))
        systemBack()
        waitForText(text(R.string.OnBoardintTitle1))
        lateinit var activity: Activity
        // The activity is captured before the last back so isFinishing can be read afterwards.
        scenario.onActivity { activity = it }
        systemBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theReferenceSheetOpensEachLinkAndCloses() {
        launch()
        waitForText(text(R.string.OnBoardintTitle1))
        compose.onNodeWithText(text(R.string.OnboardingTopBar)).performClick()
        val rows = mapOf(
            R.string.termOfUse to R.string.referenceTerm,
            R.string.privatePolicy to R.string.referencePrivacy,
            R.string.sla to R.string.referenceSLA,
            R.string.menuFAQ to R.string.referenceFAQ,
            R.string.menuContactUs to R.string.referenceContact,
        )
        for ((row, uri) in rows) {
            waitForText(text(row)).performClick()
            // nextStartedActivity removes each intent, so every row's click is matched only
            // against its own URI.
            assertEquals(Uri.parse(text(uri)), shadowOf(app).nextStartedActivity.data)
        }
        // Dismissing through the drag handle closes the sheet, after which the row texts
        // disappear.
        compose.onNodeWithContentDescription("Drag handle").performSemanticsAction(SemanticsActions.Dismiss)
        waitUntil { noText(text(R.string.termOfUse)) }
    }

    @Test
    fun aReturningUserWithOneUsableSubscriptionLandsOnIt() {
        launch(token = TestServer.bob())
        waitForText("#SUB-2001")
    }

    @Test
    fun aReturningUserWithSeveralLandsOnTheLastConnectedOne() {
        launch(token = TestServer.alice(), lastSuccess = "sub-1002")
        // The stored last successful subscription opens directly when the account has several.
        waitForText("#SUB-1002")
    }

    @Test
    fun aReturningUserWhoseLastConnectedSubscriptionIsNotUsableLandsOnTheList() {
        // sub-1003 can't be opened, so the stored id is ignored and the list shows.
        launch(token = TestServer.alice(), lastSuccess = "sub-1003")
        waitForText(text(R.string.mainTopBarTitle))
    }

    @Test
    fun aReturningUserWithoutSubscriptionsLandsOnTheList() {
        launch(token = TestServer.token("carol@example.com", "carol-pass3"))
        // An account without subscriptions lands on the list, which shows its empty-state title.
        waitForText(text(R.string.subscriptionTitle))
    }
}
