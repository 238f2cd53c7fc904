/*
 * Content-type function that returns null for every item and ignores its argument.
 */
package com.dalrelix.proxy.protection.ui.screen

object SubscriptionItemsNullType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
