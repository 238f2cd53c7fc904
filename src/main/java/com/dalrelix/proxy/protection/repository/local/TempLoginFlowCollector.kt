/*
 * Passes each Preferences snapshot downstream as its TEMP_LOGIN string.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TempLoginFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, the collector emits an empty string, so every snapshot still
        // produces one emission.
        collector.emit(value[LocalRepository.TEMP_LOGIN] ?: "")
    }

}
