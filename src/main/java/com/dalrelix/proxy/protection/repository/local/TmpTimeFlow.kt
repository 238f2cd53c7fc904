/*
 * Exposes a Preferences flow as a flow of Long TMP_TIME values by wrapping each new downstream
 * collector in a TmpTimeCollector.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TmpTimeFlow(
    private val flow: Flow<Preferences>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(TmpTimeCollector(collector))
    }
}
