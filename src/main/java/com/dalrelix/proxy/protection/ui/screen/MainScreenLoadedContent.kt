package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class MainScreenLoadedContent(
    private val loadStatusCode: Int,
    private val model: MainViewModel,
    private val subscriptions: State<Array<SubscriptionsResponse>>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke() {
        when {
            // Any status other than 200 means the subscriptions could not be loaded
            loadStatusCode != 200 -> {
                ReloadSubscriptions(model = model)
                BackImage()
            }

            // Reached only when loading returned 200 but no subscriptions came back.
            subscriptions.value.isEmpty() -> {
                // Without a stored token an empty list means the user is not logged in, so login
                // is opened, once per entry into this branch.
                if (model.authToken.isNullOrEmpty()) {
                    LaunchedEffect(Unit) { navController.navigate(NavRoutes.Login.route) }
                }
                EmptySubscriptions(model = model)
                BackImage()
            }
        }
    }
}
