/*
 * Returns the content type of the item at an index, and an index out of range throws.
 */
package com.dalrelix.proxy.protection.ui.screen

class SubscriptionItemsContentType(
    private val contentType: (Any?) -> Nothing?,
    private val items: Array<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
