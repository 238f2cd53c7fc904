package com.dalrelix.proxy.protection.ui.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrelix.proxy.protection.R

/**
 * Single-button warning built on CommonDialog. The OK button and the dismiss path stay separate,
 * so a caller can tell confirm from close. A close icon is always supplied, unlike the logout
 * dialog.
 */
@Composable
fun WarningDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    dialogTitle: String,
    isFullScreen: Boolean = true,
    icon: @Composable (() -> Unit)? = null
) {
    CommonDialog(
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        dialogTitle = dialogTitle,
        positiveButton = {
            TextButton(onClick = onConfirm) {
                // The label keeps the theme's scaled font size. Only the logout dialog pins it
                // with getNonScaledSp, so large system text can grow this label inside the fixed
                // 24.dp height.
                Text(
                    stringResource(R.string.buttonOk),
                    Modifier
                        .fillMaxWidth()
                        .height(24.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        letterSpacing = .15.sp
                    )
                )
            }
        },
        textAlign = TextAlign.Center,
        isFullScreen = isFullScreen,
        icon = icon,
        closeIcon = {
            Icon(
                painter = painterResource(R.drawable.close_btn),
                contentDescription = null
            )
        }
    )
}
