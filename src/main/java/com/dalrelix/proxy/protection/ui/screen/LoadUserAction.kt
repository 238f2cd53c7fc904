/*
 * Suspend block that delegates to model.loadUser(); the CoroutineScope argument is not used.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

class LoadUserAction(
    val model: MainViewModel
): suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.loadUser()
    }
}
