package com.dalrelix.proxy.protection.ui.fragments

/** По завершении загрузки данных пользователя переходим на экран аккаунта. */
internal class OpenAccountCompletionHandler(
    private val onMenuClick: (String) -> Unit
) : (Throwable?) -> Unit {
    /**
     * Opens the account screen whether or not the load failed; the throwable is ignored.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") e: Throwable?) {
        onMenuClick("account")
    }
}
