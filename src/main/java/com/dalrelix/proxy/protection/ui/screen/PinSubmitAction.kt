/*
 * Submits the entered PIN for two-factor login only when it passes isCorrectPin and no login is
 * already running. On a returned auth token, user data loads in a nested coroutine, and when that
 * ends the main screen opens. The busy flags are reset when either coroutine completes.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PinSubmitAction(
    private val isLogin: MutableState<Boolean>,
    private val model: MainViewModel,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val codes: MutableState<String>,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        // The isLogin check blocks a second submit while the first is still running.
        if (isCorrectPin(codes.value) && !isLogin.value) {
            model.startLogin(true)
            focusManager.clearFocus()
            isLogin.value = true
            scope.launch {
                // The code is read inside the coroutine, so it is the value current when the
                // coroutine runs, not when the action fired.
                model.twoFALogin(codes.value)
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
                // This runs on success, failure or cancellation, and it does not wait for the
                // nested loadUser job.
                isLogin.value = false
                model.startLogin(false)
            }
        }
    }

}
