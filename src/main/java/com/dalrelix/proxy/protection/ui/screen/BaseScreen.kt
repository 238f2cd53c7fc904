/*
 * Builds the app's navigation host and picks its first screen. When the app has started and the
 * requested route isn't the splash, a subscription that can connect is preselected in
 * MainViewModel and the start route switches to the subscription screen. The started flag and
 * subscription list are collected as Compose state, so this choice is recomputed on each
 * recomposition. Every screen gets the same nav controller and view model, and a local broadcast
 * receiver passes connection-state strings to the model while the host is composed.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.ui.utils.enableConnect
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
fun BaseScreen(model: MainViewModel, startRoute: String) {
    val navController = rememberNavController()
    val density = LocalDensity.current

    val updatedDensity = Density(
        density = density.density, // сохранить плотность (dp → px)
        fontScale = 1f             // отключить влияние системного масштаба шрифта
    )

    val appStarted = model.isAppStarted().collectAsState().value
    val subscriptionList = model.getSubscriptions().collectAsState().value

    var firstRouter = startRoute

    // With one subscription it is chosen directly. With several, only the subscription from the
    // last successful connection is considered. An empty list keeps startRoute.
    if (appStarted && startRoute != NavRoutes.Splash.route) {
        if (subscriptionList.size == 1) {
            val item = subscriptionList[0]
            val subId = item.id
            val canConnect = enableConnect(item.status)
            // Both checks must pass. A null or empty id, or a status that enableConnect rejects,
            // leaves firstRouter at startRoute.
            if (!subId.isNullOrEmpty() && canConnect) {
                // Called during composition, so it repeats on each recomposition in which these
                // conditions still hold.
                model.setSubscription(subId)
                firstRouter = NavRoutes.SubscriptionScreen.route
            }
        }

        else if (subscriptionList.size > 1) {
            val lastConnection = model.getLastSuccessConnection()
            // An empty value means no connection is recorded. For example, with three
            // subscriptions, a last id "A" and a status that allows connecting, "A" is selected
            // and the app opens on SubscriptionScreen.
            if (lastConnection.isNotEmpty()) {
                val subscription = model.getSubscription(lastConnection)
                // If the id matches no subscription, enableConnect receives a null status, and the
                // null check below rejects that case.
                val canConnect = enableConnect(subscription?.status)
                if (subscription != null && canConnect) {
                    model.setSubscription(lastConnection)
                    firstRouter = NavRoutes.SubscriptionScreen.route
                }
            }
        }
    }

    // Keyed on a constant, so the VPN state refresh runs once when BaseScreen enters composition,
    // not on recompositions.
    LaunchedEffect(true) {
        model.updateVpnState()
    }

    // Screens inside this provider see fontScale 1, so their text sizes ignore the system font
    // setting.
    CompositionLocalProvider(LocalDensity provides updatedDensity) {
        NavHost(
            navController = navController,
            startDestination = firstRouter,
            modifier = Modifier.fillMaxSize()) {

            composable(
                route = NavRoutes.Splash.route){
                SplashScreen(navController, model)
            }

            composable(
                route = NavRoutes.Boarding.route,
                arguments = listOf(navArgument("page") { type = NavType.IntType; defaultValue = 0 })){ backStackEntry ->
                val page = backStackEntry.arguments?.getInt("page") ?: 0
                BoardingScreen(navController, model, page)
            }

            composable(
                route = NavRoutes.Login.route){
                LoginScreen(navController, model)
            }

            composable(
                route = NavRoutes.TwoFactorCode.route){
                TwoFAScreen(navController, model)
            }

            composable(
                route = NavRoutes.MainScreen.route){
                MainScreen(navController, model)
            }

            composable(
                route = NavRoutes.SubscriptionScreen.route){
                SubscriptionScreen(navController, model)
            }

            composable(
                route = NavRoutes.MainMenuScreen.route){
                MainMenuScreen(navController, model)
            }

        }

        BroadcastManager(LocalContext.current, model)
    }
}

@Composable
fun BroadcastManager(ctx:Context,
                     model: MainViewModel) {

    // A new receiver object is built on each recomposition. The effect below registers and
    // unregisters the instance it captured when it ran.
    val connectionStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent) {
            try {
                val state = intent.getStringExtra("state")
                // Intents without a "state" string extra are ignored.
                if (state != null){
                    model.setConnectionState(state)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception while reading the intent or updating the model is printed and
                // reported as connection error code 2.
                model.setConnectionError(2)
            }
        }
    }
    // Registered once, when BaseScreen enters composition, and unregistered when it leaves, that
    // is with the activity.
    DisposableEffect(ctx) {
        val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(ctx)
        // Only intents with this action, sent through LocalBroadcastManager in the same process,
        // reach the receiver.
        val connectionStateFilter = IntentFilter("connectionState")
        localBroadcastManager.registerReceiver(connectionStateReceiver,connectionStateFilter)
        onDispose { localBroadcastManager.unregisterReceiver(connectionStateReceiver) }
    }

}
