/*
 * Clears the view model's login error before navigating to the login route, so the login screen
 * does not open with the old error.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

class LoginBackAction(
    private val model: MainViewModel,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        model.clearLoginError()
        navController.navigate(NavRoutes.Login.route)
    }

}
