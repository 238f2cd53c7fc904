/*
 * Hides the sheet by setting the shared show flag to false; OpenSheet sets it back.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

internal class CloseSheet(private val showState: MutableState<Boolean>) : () -> Unit {

	override fun invoke() {
		showState.value = false
	}
}
