/*
 * Passes each Preferences snapshot downstream as its NOW_CONNECTED_ID string.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NowConnectedFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, the collector emits an empty string instead of skipping the
        // snapshot, so every snapshot produces exactly one emission.
        collector.emit(value[LocalRepository.NOW_CONNECTED_ID] ?: "")
    }
}
