package com.dalrelix.proxy.protection.ui.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.utils.getNonScaledSp

/**
 * The slots are swapped on purpose: the primary-styled positive slot cancels through onDismiss,
 * while the error-colored negative slot triggers onConfirm. The destructive action therefore never
 * sits in the emphasized position.
 */
@Composable
fun ExitAccountConfirmationDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    dialogTitle: String,
    icon: @Composable (() -> Unit)? = null
) {
    CommonDialog(
        positiveButton = {
            TextButton(onClick = onDismiss) {
                // Both labels use getNonScaledSp on the titleMedium size, which holds the text
                // size steady inside the fixed 24.dp height regardless of system font scale.
                Text(
                    stringResource(R.string.logoutCancel),
                    Modifier
                        .fillMaxWidth()
                        .height(24.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        letterSpacing = .15.sp,
                        fontSize = MaterialTheme.typography.titleMedium.fontSize.getNonScaledSp()
                    )
                )
            }
        },
        negativeButton = {
            TextButton(onClick = onConfirm) {
                // The error color marks this button as the destructive choice, and it is the only
                // one that calls onConfirm.
                Text(
                    stringResource(R.string.logoutConfirm),
                    Modifier
                        .fillMaxWidth()
                        .height(24.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        letterSpacing = .15.sp,
                        fontSize = MaterialTheme.typography.titleMedium.fontSize.getNonScaledSp()
                    )
                )
            }
        },
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        dialogTitle = dialogTitle,
        textAlign = TextAlign.Center,
        isFullScreen = false,
        icon = icon
    )
}
