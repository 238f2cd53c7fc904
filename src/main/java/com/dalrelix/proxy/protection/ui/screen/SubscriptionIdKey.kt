/*
 * Returns a subscription's id as a list key, and throws NullPointerException when the id is null.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse

internal object SubscriptionIdKey : Function1<SubscriptionsResponse, String> {
    override fun invoke(subscription: SubscriptionsResponse): String {
        return subscription.id!!
    }
}
