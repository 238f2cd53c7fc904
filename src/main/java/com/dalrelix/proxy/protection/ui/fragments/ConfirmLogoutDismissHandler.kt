/*
 * A completion callback that ignores whether it gets a Throwable or null and always hides the
 * shared confirm-logout flag.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.runtime.MutableState

/** По завершении выхода закрываем диалог подтверждения выхода. */
internal class ConfirmLogoutDismissHandler(
    private val showConfirmLogout: MutableState<Boolean>
) : (Throwable?) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") e: Throwable?) {
        showConfirmLogout.value = false
    }
}
