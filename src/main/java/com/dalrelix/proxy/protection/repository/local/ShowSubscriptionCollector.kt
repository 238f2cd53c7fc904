/*
 * Turns each emitted Preferences snapshot into the stored subscription id, sending an empty string
 * downstream when that key is not set.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowSubscriptionCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[LocalRepository.SHOW_SUBSCRIPTION_ID] ?: "")
    }
}
