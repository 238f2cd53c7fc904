/*
 * Sealed set of navigation destinations, each singleton holding one screen's route pattern string.
 */
package com.dalrelix.proxy.protection.navigation

sealed class NavRoutes(val route: String) {
    object MainMenuScreen : NavRoutes("main_menu")
    object MainScreen : NavRoutes("main_screen")
    object SubscriptionScreen : NavRoutes("subscription")
    /**
     * The braced animation placeholder is a query argument filled in when the route is built.
     */
    object Login : NavRoutes("login/?animation={animation}")
    object TwoFactorCode : NavRoutes("two_factor")
    object Boarding : NavRoutes("boarding/?page={page}")
    object Splash : NavRoutes(route = "splash")
}
