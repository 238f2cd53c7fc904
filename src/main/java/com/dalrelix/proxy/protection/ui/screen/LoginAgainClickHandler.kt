/*
 * Click callback that hides the keyboard if a controller exists, clears the login error, then
 * clears stored login data in a coroutine before opening boarding page 2.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginAgainClickHandler(
    val keyboardController: SoftwareKeyboardController?,
    val model: MainViewModel,
    val scope: CoroutineScope,
    val navController: NavController
): Function0<Unit> {
    override fun invoke() {
        keyboardController?.hide()
        model.clearLoginError()
        scope.launch {
            model.clearLoginData()
        }.invokeOnCompletion {
            navController.navigate("boarding/?page=2")
        }
    }
}
