package com.dalrelix.proxy.protection.ui.screen

internal object FullHeightExitOffset : (Int) -> Int {

	/**
	 * The exit offset is the content's full height, returned unchanged.
	 */
	override fun invoke(fullHeight: Int): Int = fullHeight
}
