/*
 * Exit callback that clears the stored login and password, then finishes the hosting activity.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.app.Activity
import android.content.Context
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class MainScreenFinish(
    private val localContext: Context,
    private val model: MainViewModel
) : () -> Unit {
    override fun invoke() {
        // A context that is not an Activity still gets its fields cleared, and only the finish is
        // skipped.
        val activity = (localContext as? Activity)
        model.setPassword("")
        model.setLogin("")
        activity?.finish()
    }
}
