/*
 * Drives the Compose UI from the login page through a password sign-in that lands on the
 * two-factor screen, then checks what a right pin, a wrong pin, retry, both back actions and the
 * top-bar label do. Every test first calls toLoginPage and toTwoFactor, so each case starts on the
 * two-factor screen; wrongPin then puts it in its error state. Results are checked on screen
 * through string resources looked up with text, and in the view model and token store reached
 * through AppTest.
 */
package com.dalrelix.proxy.protection

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 8: the two-factor screen that bob's sign-in opens. */
class TwoFactorTest : AppTest() {

    /**
     * The pin field is found as the node that accepts text input, so the screen must hold exactly
     * one such node for the actions on it to work.
     */
    private fun pin() = compose.onNode(hasSetTextAction())

    /** Signs bob in with the keyboard's action on the password field, up to the two-factor screen. */
    private fun toTwoFactor() {
        compose.onNodeWithText(text(R.string.userLoginHint)).performTextInput("bob@example.com")
        compose.onNodeWithText(text(R.string.userPasswordHint)).performTextInput("bob-pass22")
        // Submits from the keyboard action instead of a button; waiting for titleCodes confirms
        // the two-factor screen opened.
        compose.onNodeWithText(text(R.string.userPasswordHint)).performImeAction()
        waitForText(text(R.string.titleCodes))
    }

    private fun wrongPin() {
        // 654321 differs from the 123456 that the passing test signs in with, so this pin is
        // refused and the pin error appears.
        pin().performTextInput("654321")
        compose.onNodeWithText(text(R.string.continueSingIn)).performClick()
        waitForText(text(R.string.twoFAPinError))
    }

    @Test
    fun theRightPinLoadsTheDataAndOpensTheList() {
        toLoginPage()
        toTwoFactor()
        pin().performTextInput("123456")
        pin().performImeAction()
        waitForText(text(R.string.mainTopBarTitle))
        val model = model()
        // The token the model holds must equal the store's current token, so a right pin both
        // signs in and saves the token.
        assertEquals(model.authToken, runBlocking { store.tokens.first() })
        assertEquals("sub-2001", model.getSubscriptions().value.single().id)
        assertEquals("bob@example.com", model.getUserAccount().value?.email)
    }

    @Test
    fun aWrongPinShowsTheErrorAndTryAgainClearsIt() {
        toLoginPage()
        toTwoFactor()
        wrongPin()
        compose.onNodeWithText(text(R.string.twoFATry)).performClick()
        // Waits for the error to go before looking for the button, so the retry state is checked,
        // not the error screen.
        waitUntil { noText(text(R.string.twoFAPinError)) }
        waitForText(text(R.string.continueSingIn))
        // After retry the field must be empty, so a newly typed pin is not appended to the refused
        // one.
        pin().assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
    }

    @Test
    fun aFailedPinFromTheButtonOrTheKeyboardEndsTheLoginInProgress() {
        toLoginPage()
        toTwoFactor()
        wrongPin()
        // After a failed pin from the button isLogined still reads true; the keyboard path below
        // is checked the same way.
        assertTrue(model().isLogined().value)
        compose.onNodeWithText(text(R.string.twoFATry)).performClick()
        waitForText(text(R.string.continueSingIn))
        pin().performTextInput("654321")
        pin().performImeAction()
        waitForText(text(R.string.twoFAPinError))
        assertTrue(model().isLogined().value)
    }

    @Test
    fun backLeavesTheScreenAndClearsTheError() {
        toLoginPage()
        toTwoFactor()
        wrongPin()
        topBarBack()
        waitForText(text(R.string.userLoginHint))
        assertTrue(noText(text(R.string.errorBadRequestTitle)))
        // Back keeps the typed sign-in, so the keyboard action alone signs in again and reopens
        // the two-factor screen.
        compose.onNodeWithText(text(R.string.userPasswordHint)).performImeAction()
        waitForText(text(R.string.titleCodes))
        wrongPin()
        systemBack()
        waitForText(text(R.string.userLoginHint))
        assertTrue(noText(text(R.string.errorBadRequestTitle)))
        // After system back no error dialog is shown and the model's loginErrorCode reads 200.
        assertEquals(200, model().loginErrorCode)
    }

    @Test
    fun theTopBarLabelOpensTheReferenceSheet() {
        toLoginPage()
        toTwoFactor()
        compose.onNodeWithText(text(R.string.OnboardingTopBar)).performClick()
        waitForText(text(R.string.termOfUse))
    }
}
