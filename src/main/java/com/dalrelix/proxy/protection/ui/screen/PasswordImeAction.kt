/*
 * Keyboard IME action for the password field. It submits through onLogin with the current login
 * and password when the password is non-empty, and otherwise sets the empty-password error.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class PasswordImeAction(
    private val password: State<String>,
    private val model: MainViewModel,
    private val scope: CoroutineScope,
    private val login: State<String>,
    private val navController: NavController
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        // Unlike the Enter-key handler, this path does not clear focus before calling onLogin.
        if (password.value.isNotEmpty()) {
            onLogin(model, scope, login.value, password.value, navController)
        } else {
            model.setPasswordEmptyError(true)
        }
    }
}
