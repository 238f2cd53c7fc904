/*
 * Shows a log-out confirmation as a Material 3 AlertDialog with fixed sizes. The dialog never
 * hides itself: dismissing it or tapping the cancel button calls onClose, and only the confirm
 * button calls onLogout, so the caller decides what each choice does and when to remove the
 * dialog. The box heights are picked once per composition from the current locale's language. Text
 * sizes go through nonScaledSp so that the fixed boxes keep fitting when the user changes the
 * system font scale.
 */
package com.dalrelix.proxy.protection.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp

/**
 * Composable that draws the dialog and reports the user's choice through two callbacks. It keeps
 * no state of its own, so calling it again with the same callbacks redraws the same dialog.
 */
@Composable
fun LogOutDialog(onClose: () -> Unit, onLogout: () -> Unit) {
    // Larger sizes for the Russian locale
    val isRu = Locale.current.language == "ru"
    // The extra 24.dp for Russian is exactly the sum of the title and body increases below: (68 -
    // 60) + (116 - 100) = 8 + 16 = 24, so 232.dp becomes 256.dp. Change all three values together
    // or the content will no longer match the outer height.
    val dialogHeight = if (isRu) 256.dp else 232.dp
    // The title also sets minLines = 2, so this height always reserves room for two title lines,
    // even when the title is short.
    val titleHeight = if (isRu) 68.dp else 60.dp
    // A fixed height means the body box does not grow to fit its text, so a longer translated
    // logoutText has to fit inside 100.dp, or 116.dp for Russian.
    val textHeight = if (isRu) 116.dp else 100.dp
    // Tapping outside the dialog or pressing back goes to onDismissRequest, which calls onClose.
    // Those actions therefore behave like the cancel button and never log the user out.
    AlertDialog(
        onDismissRequest = { onClose() },
        confirmButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                // Cancel button. Both buttons are 95.dp wide, and the row uses Arrangement.End, so
                // together they take 190.dp at the right edge of the row.
                TextButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(95.dp),
                    onClick = { onClose() },
                    content = {
                        // Both labels use nonScaledSp on the titleMedium size, which holds the
                        // text size steady inside the fixed 24.dp height regardless of system font
                        // scale.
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
                                fontSize = MaterialTheme.typography.titleMedium.fontSize.nonScaledSp
                            )
                        )
                    }
                )
                // The confirm button is the second child of the row, so it sits at the far right,
                // after cancel.
                TextButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(95.dp),
                    onClick = { onLogout() },
                    content = {
                        // The error color marks this button as the destructive choice, and it is
                        // the only one that calls onLogout.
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
                                fontSize = MaterialTheme.typography.titleMedium.fontSize.nonScaledSp
                            )
                        )
                    }
                )
            }
        },
        modifier = Modifier
            .width(312.dp)
            .height(dialogHeight),
        shape = RoundedCornerShape(10.dp),
        title = {
            Text(
                textAlign = TextAlign.Left,
                fontWeight = FontWeight.Bold,
                fontSize = MaterialTheme.typography.titleLarge.fontSize.nonScaledSp,
                color = MaterialTheme.colorScheme.onSurface,
                text = stringResource(R.string.logoutTitle),
                style = MaterialTheme.typography.titleLarge,
                minLines = 2,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(titleHeight),
            )
        },
        text = {
            Text(
                textAlign = TextAlign.Left,
                color = MaterialTheme.colorScheme.onSurface,
                text = stringResource(R.string.logoutText),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize.nonScaledSp,
                    letterSpacing = 0.25.sp
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(textHeight),
            )
        }
    )
}
