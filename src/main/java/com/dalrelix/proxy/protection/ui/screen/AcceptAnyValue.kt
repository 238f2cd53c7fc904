/*
 * Returns true for any SheetValue, so no sheet state change is ever vetoed.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.material3.SheetValue

internal object AcceptAnyValue : (SheetValue) -> Boolean {

	override fun invoke(value: SheetValue): Boolean = true
}
