/*
 * Maps a Preferences flow to subscription id strings, so each collect call sends upstream
 * snapshots through its own new ShowSubscriptionCollector.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowSubscriptionFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(ShowSubscriptionCollector(collector))
    }

}
