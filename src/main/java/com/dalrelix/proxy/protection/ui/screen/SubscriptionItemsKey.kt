/*
 * Applies the key function to the item at the given index.
 */
package com.dalrelix.proxy.protection.ui.screen

class SubscriptionItemsKey(
    private val key: (Any?) -> Any,
    private val items: Array<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
