/*
 * Adapts a Boolean callback into a no-argument one that always passes true.
 */
package com.dalrelix.proxy.protection.ui.screen

internal class ShowReferenceAction(
    private val onShowReference: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onShowReference(true)
    }
}
