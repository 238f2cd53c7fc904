/*
 * Error callback that ignores the throwable and navigates to the main screen route whenever it is
 * invoked.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes

internal class NavigateToMainOnError(
    private val navController: NavController
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        navController.navigate(NavRoutes.MainScreen.route)
    }
}
