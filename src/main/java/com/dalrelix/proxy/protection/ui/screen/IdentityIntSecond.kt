package com.dalrelix.proxy.protection.ui.screen

internal object IdentityIntSecond : (Int) -> Int {

	/**
	 * Behaves the same as IdentityInt, returning the index unchanged.
	 */
	override fun invoke(index: Int): Int = index
}
