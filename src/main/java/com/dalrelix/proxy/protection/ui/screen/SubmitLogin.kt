/*
 * Click handler for the login button that clears focus and calls onLogin with the current login
 * and password, but only when canLogin is true.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class SubmitLogin(
    private val canLogin: Boolean,
    private val focusManager: FocusManager,
    private val model: MainViewModel,
    private val scope: CoroutineScope,
    private val login: State<String>,
    private val password: State<String>,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        // canLogin is fixed at construction, so a new instance is needed when eligibility changes.
        // While it is false, a click does nothing.
        if (canLogin) {
            focusManager.clearFocus()
            onLogin(model, scope, login.value, password.value, navController)
        }
    }
}
