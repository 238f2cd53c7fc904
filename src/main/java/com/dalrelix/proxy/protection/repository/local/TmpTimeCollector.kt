/*
 * Turns each emitted Preferences snapshot into the stored TMP_TIME value and passes it on, sending
 * 0L when that key is missing.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TmpTimeCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[LocalRepository.TMP_TIME] ?: 0L
        )
    }
}
