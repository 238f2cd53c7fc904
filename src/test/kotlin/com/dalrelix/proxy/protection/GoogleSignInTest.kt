/*
 * Signs in through the Google button on the login page, answering the sign-in intent the screen
 * starts. answerGoogle first checks the request's action and server client id, then delivers a
 * result. The tests vary the result code and whether an "id_token" extra is present. They then
 * check either the list screen with the view model's loaded data, or the unexpected-error dialog
 * and the code it leaves behind.
 */
package com.dalrelix.proxy.protection

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 9: signing in with Google, the host answering the sign-in intent. */
class GoogleSignInTest : AppTest() {

    /** Taps the Google button and answers the sign-in intent it starts. */
    private fun answerGoogle(resultCode: Int, answer: Intent?) {
        compose.onNodeWithText(text(R.string.singGoogle)).performClick()
        // Captured once, so its shadow can be used outside onActivity.
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Taking the request off the queue leaves none pending for later checks.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.action)
        // The request must carry the client id from google_back_id.
        assertEquals(text(R.string.google_back_id), request.getStringExtra("server_client_id"))
        shadowOf(activity).receiveResult(request, resultCode, answer)
    }

    @Test
    fun theIdTokenOfAKnownAccountLoadsTheDataAndOpensTheList() {
        toLoginPage()
        answerGoogle(Activity.RESULT_OK, Intent().putExtra("id_token", "google:alice@example.com"))
        waitForText(text(R.string.mainTopBarTitle))
        // The account behind this id token has three subscriptions, which the model holds once the
        // list opens.
        assertEquals(3, model().getSubscriptions().value.size)
        assertEquals("alice@example.com", model().getUserAccount().value?.email)
    }

    @Test
    fun aCancelledSignInShowsTheErrorDialogUntilDismissed() {
        toLoginPage()
        answerGoogle(Activity.RESULT_CANCELED, null)
        waitForText(text(R.string.errorUnexpectedTitle))
        waitForText(text(R.string.errorUnexpectedMessage))
        waitForText(text(R.string.buttonOk))
        // The system back key dismisses the dialog; no button is tapped.
        Espresso.pressBack()
        waitUntil { noText(text(R.string.errorUnexpectedTitle)) }
        // Dismissing leaves the error code at 200.
        assertEquals(200, model().loginErrorCode)
        waitForText(text(R.string.userLoginHint))
    }

    @Test
    fun anAnswerWithoutATokenShowsTheErrorDialog() {
        toLoginPage()
        // RESULT_OK without an "id_token" extra is handled like a failed sign-in.
        answerGoogle(Activity.RESULT_OK, Intent())
        waitForText(text(R.string.errorUnexpectedTitle))
    }
}
