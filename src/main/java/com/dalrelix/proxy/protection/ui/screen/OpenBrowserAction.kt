/*
 * Callback that starts the given browser intent from the held context inside a coroutine launched
 * on the supplied scope, so invoke returns without waiting for it.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenBrowserAction(
    private val coroutineScope: CoroutineScope,
    private val localContext: Context,
    private val intentBrowser: Intent
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            localContext.startActivity(intentBrowser)
        }
    }
}
