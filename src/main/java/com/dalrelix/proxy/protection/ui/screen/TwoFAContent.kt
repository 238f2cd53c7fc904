/*
 * Renders TwoFACode with the given navigation controller and view model; as an
 * AnimatedVisibilityScope extension it can only be called inside that scope.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
internal fun AnimatedVisibilityScope.TwoFAContent(
	navController: NavController,
	model: MainViewModel
) {
	TwoFACode(
		navController = navController,
		model = model
	)
}
