/*
 * A callback that writes any given step into a shared Compose int state, stored as given.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableIntState

/**
 * Stores the selected manual step.
 */
internal class ManualStepSetter(
    private val manualStep: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(step: Int) {
        manualStep.intValue = step
    }
}
