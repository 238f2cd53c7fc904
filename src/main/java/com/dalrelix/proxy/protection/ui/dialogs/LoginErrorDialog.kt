/*
 * Shows a login failure as a Material 3 alert dialog whose title, message, button label, dialog
 * size and button width all come from helpers keyed by the view model's loginErrorCode. The code
 * and the current Compose locale are read each time the dialog composes, and for Russian with
 * codes 400 or 429 the title area and dialog height are enlarged before the dialog is built.
 * Tapping outside the dialog clears the error through the model, while the button hands control to
 * the caller's onComplete.
 */
package com.dalrelix.proxy.protection.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrelix.proxy.protection.ui.utils.buttonSize
import com.dalrelix.proxy.protection.ui.utils.errorButtonTitle
import com.dalrelix.proxy.protection.ui.utils.errorDialogSize
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp
import com.dalrelix.proxy.protection.ui.utils.requestErrorMessage
import com.dalrelix.proxy.protection.ui.utils.requestErrorTitle
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
fun LoginErrorDialog(
    model: MainViewModel,
    onComplete: () -> Unit
) {

    // Read once per composition and used twice: passed to buttonSize and checked for the Russian
    // layout case below.
    val locale = Locale.current

    // The four lookups below all use the same loginErrorCode, so text, labels and sizes always
    // describe one error.
    val errorMessage = requestErrorMessage(
        model.loginErrorCode
    )

    val errorTitle = requestErrorTitle(
        model.loginErrorCode
    )

    val errorButton = errorButtonTitle(
        model.loginErrorCode
    )

    val dialogSize = errorDialogSize(
        model.loginErrorCode
    )

    // Unlike the other helpers, the button width also depends on the locale, since the label's
    // length varies by language.
    val btnSize = buttonSize(
        model.loginErrorCode,
        locale
    )

    // Russian titles for these codes need two lines and a taller dialog
    var titleHeight = 28.dp
    // For example, with language "ru" and code 429 the title grows from 28.dp to 60.dp and the
    // dialog height gains 48.dp. With code 400 the dialog gains 36.dp instead. Any other code or
    // language keeps the 28.dp title and the size from errorDialogSize unchanged.
    if (locale.language == "ru" && (model.loginErrorCode == 400 || model.loginErrorCode == 429)) {
        titleHeight = 60.dp
        when (model.loginErrorCode) {
            400 -> {
                dialogSize.height += 36.dp
            }
            429 -> {
                dialogSize.height += 48.dp
            }
        }
    }

    // Fixes the whole dialog to the computed width and height, so its title, message and button
    // must fit inside that box.
    val dialogModifier = Modifier
        .size(dialogSize.width, dialogSize.height)

    // Dismissing the dialog calls clearLoginError on the model. The button only calls onComplete,
    // so clearing the error after a tap is left to the caller.
    AlertDialog(
        onDismissRequest = {
            model.clearLoginError()
        },
        confirmButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Sits at the right end of a 44.dp row and is btnSize wide, filling the row's
                // height.
                TextButton(
                    onClick = {
                        onComplete()
                    },
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(btnSize)
                ) {
                    // The label is centred in a fixed 24.dp line. Its font size goes through
                    // nonScaledSp, like the title and message sizes.
                    Text(
                        text = errorButton,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = MaterialTheme.typography.titleMedium.fontSize.nonScaledSp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        },
        modifier = dialogModifier,
        title = {
            Text(
                text = errorTitle,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(titleHeight),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = MaterialTheme.typography.titleLarge.fontSize.nonScaledSp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Left,
                minLines = 2,
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Text(
                text = errorMessage,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize.nonScaledSp,
                textAlign = TextAlign.Left,
                lineHeight = MaterialTheme.typography.bodyMedium.lineHeight.nonScaledSp,
                maxLines = 5,
                style = MaterialTheme.typography.bodyMedium.copy(letterSpacing = 0.25.sp)
            )
        },
        shape = RoundedCornerShape(10.dp)
    )
}
