/*
 * Suspends while the view model's loadData runs and returns once it completes.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal suspend fun loadDataOnRefresh(model: MainViewModel) {
    model.loadData()
}
