/*
 * Signs in with email and password on the login page that toLoginPage reaches through the
 * onboarding slides. The fields are found by their hint text and the button by its label together
 * with a click action. Successful sign-ins are checked through the view model, the stored token
 * and the page that opens. Failed or incomplete ones are checked through dialogs, field messages,
 * a disabled button and the error code left at 200. The remaining tests cover keyboard Enter, the
 * password toggle and the two links that leave the form.
 */
package com.dalrelix.proxy.protection

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 7: signing in with email and password on the login page. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class LoginTest : AppTest() {

    /**
     * Found by hint text, which the tests expect to stay findable after typing into the field.
     */
    private fun email() = compose.onNodeWithText(text(R.string.userLoginHint))
    private fun password() = compose.onNodeWithText(text(R.string.userPasswordHint))
    /**
     * Matching also on a click action selects the button rather than any other node with the same
     * label.
     */
    private fun signInButton() = compose.onNode(hasText(text(R.string.singIn)) and hasClickAction())

    private fun signIn(login: String, pass: String) {
        email().performTextInput(login)
        password().performTextInput(pass)
        signInButton().performClick()
    }

    @Test
    fun rightCredentialsStoreTheTokenLoadTheDataAndOpenTheList() {
        toLoginPage()
        signIn("alice@example.com", "alice-pass1")
        waitForText(text(R.string.mainTopBarTitle))
        val model = model()
        // The token in the model must equal the first value the store emits.
        assertEquals(model.authToken, runBlocking { store.tokens.first() })
        assertEquals(3, model.getSubscriptions().value.size)
        assertEquals("alice@example.com", model.getUserAccount().value?.email)
    }

    @Test
    fun signingInReopensTheLastConnectedSubscription() {
        toLoginPage()
        // Stored after reaching the login page and before signing in, so the sign-in finds it and
        // opens that subscription.
        runBlocking { store.lastSuccessConnection("sub-1002") }
        signIn("alice@example.com", "alice-pass1")
        // The subscription page shows the id in capitals after a hash.
        waitForText("#SUB-1002")
    }

    @Test
    fun enterMovesToThePasswordAndSignsIn() {
        toLoginPage()
        email().performTextInput("carol@example.com")
        // Enter in the email field moves the focus to the password field; Enter there submits.
        email().performKeyInput { pressKey(Key.Enter) }
        password().assertIsFocused()
        password().performTextInput("carol-pass3")
        password().performKeyInput { pressKey(Key.Enter) }
        // This account lands on the subscription page rather than the list.
        waitForText(text(R.string.subscriptionTitle))
    }

    @Test
    fun aWrongPasswordShowsTheUnauthorizedDialogUntilItsButton() {
        toLoginPage()
        signIn("alice@example.com", "wrong-pass1")
        waitForText(text(R.string.errorUnauthorizedTitle))
        waitForText(text(R.string.errorUnauthorizedMessage))
        compose.onNodeWithText(text(R.string.loginErrorConfirm)).performClick()
        waitUntil { noText(text(R.string.errorUnauthorizedTitle)) }
        // Confirming resets the error code to 200.
        assertEquals(200, model().loginErrorCode)
        // The button's handler then reopens the last slide.
        waitUntil { noText(text(R.string.userLoginHint)) }
        // The login page is gone and the last onboarding slide is back.
        waitForText(text(R.string.OnBoardintTitle3))
    }

    @Test
    fun anEmptyPasswordShowsItsMessageAndSendsNothing() {
        toLoginPage()
        email().performTextInput("alice@example.com")
        // The IME action with an empty password shows the message and sends no request, so the
        // model still has no token and keeps code 200.
        password().performImeAction()
        waitForText(text(R.string.emptyPassword))
        assertTrue(model().isLogined().value)
        assertNull(model().authToken)
        assertEquals(200, model().loginErrorCode)
    }

    @Test
    fun theFieldsShowTheirChecksAndKeepTheButtonOff() {
        toLoginPage()
        email().performTextInput("alice@")
        // Moving the focus away from "alice@" shows the email check.
        password().performClick()
        waitForText(text(R.string.incorrectLogin))
        // Four characters are too short; appending " word" gives "pass word", whose space brings
        // the symbols message instead.
        password().performTextInput("pass")
        waitForText(text(R.string.incorrectPasswordLength))
        password().performTextInput(" word")
        waitForText(text(R.string.incorrectPasswordSymbols))
        // The button stays off while either check fails.
        signInButton().assertIsNotEnabled()
    }

    @Test
    fun theToggleShowsAndHidesThePassword() {
        toLoginPage()
        password().performTextInput("alice-pass1")
        // Hidden, the 11 characters of "alice-pass1" show as 11 bullets.
        password().assert(editableText("•••••••••••"))
        // The toggle is found by its content description, which equals the password hint.
        compose.onNodeWithContentDescription(text(R.string.userPasswordHint)).performClick()
        password().assert(editableText("alice-pass1"))
        compose.onNodeWithContentDescription(text(R.string.userPasswordHint)).performClick()
        password().assert(editableText("•••••••••••"))
    }

    @Test
    fun theForgottenPasswordLinkOpensTheRestorePageInABrowser() {
        toLoginPage()
        compose.onNodeWithText(text(R.string.restorePass)).performClick()
        // The browser intent is recorded on the application's shadow, so it is polled there.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The intent's data must be exactly the restore_url resource.
        assertEquals(Uri.parse(text(R.string.restore_url)), intent.data)
    }

    @Test
    fun theTopBarLabelOpensTheReferenceSheet() {
        toLoginPage()
        // The top bar label opens the sheet that shows the terms of use.
        compose.onNodeWithText(text(R.string.OnboardingTopBar)).performClick()
        waitForText(text(R.string.termOfUse))
    }

    /**
     * Compares the field's EditableText semantics, which hold what is displayed: bullets while
     * hidden, the characters while shown.
     */
    private fun editableText(value: String) =
        SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(value))
}
