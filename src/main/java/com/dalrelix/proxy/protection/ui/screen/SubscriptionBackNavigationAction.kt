/*
 * Returns a callback that launches a coroutine in the given scope to return to the main screen.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun subscriptionBackNavigationAction(
    scope: CoroutineScope,
    navController: NavController
): () -> Unit = {
    scope.launch {
        // When the main route is not on the back stack, popping fails and the route is navigated
        // to instead.
        if (!navController.popBackStack(NavRoutes.MainScreen.route, false)) navController.navigate(route = NavRoutes.MainScreen.route)
    }
}
