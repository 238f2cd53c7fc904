/*
 * Passes each Preferences snapshot downstream as its FIRSTSTART flag.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FirstStartFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If no value is stored, the flag reads as true, so a store that lacks the key still emits
        // true for every snapshot.
        collector.emit(value[LocalRepository.FIRSTSTART] ?: true)
    }
}
