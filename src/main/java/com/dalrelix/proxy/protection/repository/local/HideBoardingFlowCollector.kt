package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HideBoardingFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    /**
     * An absent HIDE_BOARDING key reads as false, as LocalRepository.hideBoarding does.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[LocalRepository.HIDE_BOARDING] ?: false)
    }
}
