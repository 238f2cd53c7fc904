/*
 * Shows manual connection data for the step held in a shared int state, and passes a setter so the
 * shown view can change that step.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.dalrelix.proxy.protection.ui.fragments.ShowManualData
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/**
 * Bottom sheet content showing the manual connection data for the current step.
 */
@Composable
internal fun ColumnScope.ManualDataSheet(
    model: MainViewModel,
    manualStep: MutableIntState,
) {
    // remember keyed on the state keeps one setter across recompositions.
    ShowManualData(
        manualStep.intValue,
        model,
        remember(manualStep) { ManualStepSetter(manualStep) },
    )
}
