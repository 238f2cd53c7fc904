/*
 * Exposes a Preferences flow as a String flow. Each call to collect starts a new collection of the
 * wrapped flow, and TempPassFlowCollector turns every snapshot into one string.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TempPassFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(TempPassFlowCollector(collector))
    }
}
