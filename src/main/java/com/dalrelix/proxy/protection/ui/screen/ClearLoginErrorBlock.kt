/*
 * Builds a suspend launch block that calls clearLoginError on the given view model.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

import kotlinx.coroutines.CoroutineScope

internal fun clearLoginErrorBlock(model: MainViewModel): suspend CoroutineScope.() -> Unit {
	return {
		model.clearLoginError()
	}
}
