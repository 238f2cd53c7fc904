/*
 * Returns a lambda that resets the manual step to 0 and shows manual data.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun manualStepResetAction(manualStep: MutableIntState, showManualData: MutableState<Boolean>) = {
    manualStep.intValue = 0
    showManualData.value = true
}
