/*
 * Signs in with a Google account by clearing stored login and subscription data and logging in
 * with the account's ID token. Only if an auth token results does it load the user in a coroutine.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GoogleSignInLogin(
    private val model: MainViewModel,
    private val account: GoogleSignInAccount,
    private val scope: CoroutineScope,
    private val navController: NavController
) {
    suspend fun run() {
        model.clearLoginData()
        model.clearSubscriptionData()
        // With a null ID token googleLogin is skipped, and the check below sees whatever authToken
        // the two clears left.
        account.idToken?.let { model.googleLogin(it) }

        if (!model.authToken.isNullOrEmpty()) {
            model.blockLoadData()
            model.startLogin(false)
            // run returns once the job is launched, and the completion handler runs after
            // LoadUserOnResult ends or fails.
            scope.launch {
                LoadUserOnResult(model)()
            }.also { it.invokeOnCompletion(LoginCompletionHandler(model, navController)) }
        }
    }
}
