package com.dalrelix.proxy.protection.ui.fragments

import androidx.navigation.NavController
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/** Выход из аккаунта: сброс данных и переход на экран входа. */
internal suspend fun logoutAndOpenLogin(model: MainViewModel, navController: NavController) {
    // Data is cleared before navigating, so the login screen never sees the old account's data.
    model.clearDataOnLogout(true)
    navController.navigate("login/?animation=false")
}
