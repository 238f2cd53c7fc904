package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each Preferences snapshot to a Boolean; the mapping and any default live in
 * HideBoardingFlowCollector.
 */
internal class HideBoardingFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(HideBoardingFlowCollector(collector))
    }
}
