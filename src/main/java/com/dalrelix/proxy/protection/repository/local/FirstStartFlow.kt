/*
 * Exposes a Preferences flow as a Boolean flow. Each call to collect starts a new collection of
 * the wrapped flow, and FirstStartFlowCollector turns every snapshot into one Boolean.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FirstStartFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(FirstStartFlowCollector(collector))
    }
}
