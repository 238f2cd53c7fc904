/*
 * Two overloads of ReferenceSheet show the Reference content inside a ModalBottomSheet. The first
 * uses the sheet's default state and only forwards dismissal to onDismiss. The second sets a fixed
 * size, shape and colors, and on dismissal updates MainViewModel before it informs the caller.
 */
package com.dalrelix.proxy.protection.ui.dialogs

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.ui.fragments.Reference
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/**
 * Minimal overload that uses the default sheet state, shape and window insets.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferenceSheet(
    onDismiss: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = { onDismiss() },
    ) {
        Reference()
    }
}

/**
 * Overload that clears the reference flag in the model itself and then reports false through
 * onState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferenceSheet(
    model: MainViewModel,
    onState: (Boolean) -> Unit
) {
    // skipPartiallyExpanded opens the sheet fully with no half-open stop. confirmValueChange
    // returns true, so any swipe may hide the sheet.
    val state = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { true }
    )
    // Zero windowInsets adds no system-bar padding. The sheet takes 55% of the available height.
    ModalBottomSheet(
        onDismissRequest = {
            model.showReference(false)
            onState(false)
        },
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.55f),
        sheetState = state,
        shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
        containerColor = MaterialTheme.colorScheme.background,
        windowInsets = WindowInsets(0, 0, 0, 0),
        content = { Reference() }
    )
}
