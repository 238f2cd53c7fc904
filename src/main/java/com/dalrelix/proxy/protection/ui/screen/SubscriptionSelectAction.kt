/*
 * Selection callback that stores the subscription's id in the model, then calls the caller's
 * callback with 1.
 */
package com.dalrelix.proxy.protection.ui.screen

import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

internal class SubscriptionSelectAction(
    private val subscription: SubscriptionsResponse,
    private val model: MainViewModel,
    private val onSelect: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        // A null id skips both steps.
        subscription.id?.let {
            model.setSubscription(it)
            onSelect(1)
        }
    }
}
