/*
 * Handles the PIN action. When the PIN is flagged as wrong, it only asks for the entry to be
 * cleared; otherwise it runs two-factor login with the entered code. If login yields an auth
 * token, user data loads in a second coroutine, and when that ends the temporary login state is
 * cleared and the main screen opens. The busy flags in the model and in local state are reset when
 * either coroutine ends.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PinErrorAction(
    private val isPinError: State<Boolean>,
    private val clearPin: MutableState<Boolean>,
    private val focusManager: FocusManager,
    private val isLogin: MutableState<Boolean>,
    private val model: MainViewModel,
    private val scope: CoroutineScope,
    private val codes: MutableState<String>,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        if (isPinError.value) {
            clearPin.value = true
        } else {
            focusManager.clearFocus()
            // The code is read before the launch, so edits made while login runs do not change
            // what is sent.
            val code = codes.value
            isLogin.value = true
            model.startLogin(true)
            scope.launch {
                model.twoFALogin(code)
                // A null token skips loading, and only the outer completion handler resets the
                // flags.
                model.authToken?.let {
                    model.blockLoadData()
                    scope.launch {
                        model.loadUser()
                    }.invokeOnCompletion {
                        model.clearTempLogin()
                        isLogin.value = false
                        model.startLogin(false)
                        navController.navigate(NavRoutes.MainScreen.route)
                    }
                }
            }.invokeOnCompletion {
                // The nested job is launched on scope and is not a child of this job, so this
                // handler does not wait for loadUser and may clear the flags while loading
                // continues.
                model.startLogin(false)
                isLogin.value = false
            }
        }
    }

}
