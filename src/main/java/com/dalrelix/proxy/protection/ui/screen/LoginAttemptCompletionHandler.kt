/*
 * Runs when a login attempt ends. The throwable is never read, so only the model's token state
 * picks between the two-factor screen and calling startLogin(false).
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class LoginAttemptCompletionHandler(
    private val model: MainViewModel,
    private val navController: NavController
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        // No auth token but a pending 2FA token: continue on the two-factor screen.
        if (model.authToken.isNullOrEmpty() && model.twoFAToken != null) {
            model.needClearLoginAndPassword(true)
            navController.navigate(NavRoutes.TwoFactorCode.route)
        } else {
            // This branch is reached both when an auth token exists and when neither token is set.
            model.startLogin(false)
        }
    }
}
