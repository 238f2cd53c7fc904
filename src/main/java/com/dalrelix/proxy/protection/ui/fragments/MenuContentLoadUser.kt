package com.dalrelix.proxy.protection.ui.fragments

import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/** Загрузка данных пользователя для меню. */
internal suspend fun loadUserForMenu(model: MainViewModel) {
    // Suspends until the user is loaded, so callers can act once it returns.
    model.loadUser()
}
