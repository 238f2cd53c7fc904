/*
 * Suspending function object that asks the view model to load the user.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class LoadUserOnResult(
    private val model: MainViewModel
) {
    suspend operator fun invoke() {
        model.loadUser()
    }
}
