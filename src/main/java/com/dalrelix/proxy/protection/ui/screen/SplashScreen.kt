/*
 * Shows the start logo while deciding where the app opens. It refreshes tokens, waits for the view
 * model to report the user as updated, and then routes once. Without a token it opens onboarding.
 * With a token it loads data, then the user, then picks a screen from the subscriptions. Each load
 * starts in the completion callback of the previous job, so they run strictly in sequence.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.ui.utils.checkEnableConnect
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(navController: NavController, model: MainViewModel) {
    // Jobs launched here belong to this screen's composition, not to the effect that starts them.
    val scope = rememberCoroutineScope()
    val isUserUpdated = model.isUserUpdate().collectAsState()
    // Remembered across recompositions and cleared below before any navigation is issued.
    val shouldCheck = remember { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.start_logo),
            contentDescription = null
        )
        // Keyed on Unit, so the token refresh runs on first composition only, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            model.updateTokens()
        }
        // Route only once, after the user data has been refreshed
        if (isUserUpdated.value && shouldCheck.value) {
            shouldCheck.value = false
            // A token that is non-null but empty skips this branch and reaches the inner else,
            // which also opens onboarding.
            if (model.authToken == null) {
                navController.navigate(NavRoutes.Boarding.route)
            } else {
                if (!model.authToken.isNullOrEmpty()) {
                    // Because shouldCheck is already false, the next recomposition drops this
                    // effect. Launching on scope keeps the loads alive after that.
                    LaunchedEffect(Unit) {
                        scope.launch {
                            model.loadData()
                        }.invokeOnCompletion {
                            scope.launch {
                                model.loadUser()
                            }.invokeOnCompletion {
                                // Read only after both jobs have ended.
                                val subs = model.getSubscriptions()
                                // With exactly one subscription, it is opened directly when it has
                                // a non-empty id and its status allows connecting; otherwise the
                                // subscription list opens.
                                if (subs.value.size == 1) {
                                    val currentSubs = subs.value[0]
                                    val id = currentSubs.id
                                    // For example, one active subscription whose id is an empty
                                    // string still opens the main screen, because the id check
                                    // fails.
                                    val isActive = checkEnableConnect(currentSubs.status)
                                    if (id != null && id.isNotEmpty() && isActive) {
                                        model.setSubscription(id)
                                        navController.navigate(NavRoutes.SubscriptionScreen.route)
                                    } else {
                                        navController.navigate(NavRoutes.MainScreen.route)
                                    }
                                } else {
                                    if (subs.value.size > 1) {
                                        // With several subscriptions, only the one from the last
                                        // successful connection is reopened, if it still exists
                                        // and can connect; otherwise the subscription list opens.
                                        val idCurrent = model.getSuccessConnection().value
                                        // May be null when no stored subscription matches the
                                        // remembered id. Its status is then passed on as null.
                                        val current = model.getSubscription(idCurrent)
                                        val isActive = checkEnableConnect(current?.status)
                                        if (!idCurrent.isNullOrEmpty() && current != null && isActive) {
                                            model.setSubscription(idCurrent)
                                            navController.navigate(NavRoutes.SubscriptionScreen.route)
                                        } else {
                                            navController.navigate(NavRoutes.MainScreen.route)
                                        }
                                    } else {
                                        // Reached when the subscription list is empty.
                                        navController.navigate(NavRoutes.MainScreen.route)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    navController.navigate(NavRoutes.Boarding.route)
                }
            }
        }
    }
}
