/*
 * Click handler that launches the view model's login-error clear in the given scope and navigates
 * to the login route once that job completes.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearErrorAndNavigate(
	private val scope: CoroutineScope,
	private val model: MainViewModel,
	private val navController: NavController
) : () -> Unit {

	override fun invoke() {
		// The completion handler ignores its cause, so navigation also follows cancellation or
		// failure of the clear.
		scope.launch(block = clearLoginErrorBlock(model))
			.invokeOnCompletion(NavigateToLogin(navController))
	}
}
