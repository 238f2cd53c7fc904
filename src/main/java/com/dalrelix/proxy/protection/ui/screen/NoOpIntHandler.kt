package com.dalrelix.proxy.protection.ui.screen

/**
 * Int callback that does nothing.
 */
internal object NoOpIntHandler : (Int) -> Unit {
    /**
     * Serves as a callback that ignores the selected value.
     */
    override fun invoke(value: Int) {}
}
