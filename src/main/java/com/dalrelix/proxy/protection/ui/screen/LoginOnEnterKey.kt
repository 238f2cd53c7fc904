/*
 * Key handler that submits the login form when Enter is released. With a non-empty password it
 * clears focus and calls onLogin with the current login and password. Otherwise it sets the
 * empty-password error on the view model.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class LoginOnEnterKey(
    private val password: State<String>,
    private val focusManager: FocusManager,
    private val model: MainViewModel,
    private val scope: CoroutineScope,
    private val login: State<String>,
    private val navController: NavController
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return if (keyEvent.type == KeyEventType.KeyUp && keyEvent.key == Key.Enter) {
            // Values are read from State when the key arrives, so the latest typed text is used
            // rather than the text from when this object was built.
            if (password.value.isNotEmpty()) {
                focusManager.clearFocus()
                onLogin(model, scope, login.value, password.value, navController)
            } else {
                model.setPasswordEmptyError(true)
            }
            // The Enter release is consumed in both branches, including when login is blocked by
            // an empty password.
            true
        } else {
            false
        }
    }
}
