/*
 * Calls loadData, then loadUser, and only after both return clears started and sets isStartApp.
 */
package com.dalrelix.proxy.protection.viewmodel

internal class StartAction(
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke() {
        viewModel.loadData()
        viewModel.loadUser()
        viewModel.started.value = false
        viewModel.isStartApp.value = true
    }
}
