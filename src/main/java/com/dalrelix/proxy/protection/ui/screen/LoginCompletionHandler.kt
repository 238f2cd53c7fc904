package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

class LoginCompletionHandler(
    val model: MainViewModel,
    val navController: NavController
): Function1<Throwable?, Unit> {

    /**
     * Runs on completion whether or not cause carries an error, so cleanup and navigation always
     * happen.
     */
    override fun invoke(cause: Throwable?) {
        model.clearTempLogin()
        model.hideBoarding()
        model.startLogin(false)

        // Decides the destination only after login state has been reset.
        val openSubscriptions = model.openLastSubscription()

        if (openSubscriptions) {
            navController.navigate(NavRoutes.SubscriptionScreen.route)
        } else {
            navController.navigate(NavRoutes.MainScreen.route)
        }
    }
}
