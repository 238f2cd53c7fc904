package com.dalrelix.proxy.protection.ui.dialogs

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import com.dalrelix.proxy.protection.ui.fragments.Reference

/**
 * Every sheet dismissal, whether by swipe or by tapping the scrim, reaches onDismiss. The caller
 * must drop the sheet from composition there, or it stays shown.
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
