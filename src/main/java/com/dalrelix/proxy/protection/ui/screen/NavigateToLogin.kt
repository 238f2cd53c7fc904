/*
 * Completion handler that navigates to the login route whether or not the finished job threw.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.navigation.NavController

import com.dalrelix.proxy.protection.navigation.NavRoutes

internal class NavigateToLogin(private val navController: NavController) : (Throwable?) -> Unit {

	override fun invoke(e: Throwable?) {
		navController.navigate(NavRoutes.Login.route)
	}
}
