/*
 * Maps an Int to itself, returning the index unchanged.
 */
package com.dalrelix.proxy.protection.ui.screen

internal object IdentityInt : (Int) -> Int {

	override fun invoke(index: Int): Int = index
}
