/*
 * Shows the sheet by setting the shared show flag to true, reversing CloseSheet.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

internal class OpenSheet(private val showState: MutableState<Boolean>) : () -> Unit {

	override fun invoke() {
		showState.value = true
	}
}
