/*
 * Retry callback for a connection error: it ignores the Int it receives, clears the model's error,
 * then navigates to the subscription screen.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class MainScreenErrorRetry(
    private val model: MainViewModel,
    private val navController: NavController
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        model.clearConnectionError()
        navController.navigate(NavRoutes.SubscriptionScreen.route)
    }
}
