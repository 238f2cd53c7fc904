/*
 * Shows a fixed-size Material 3 alert dialog with a title row that holds a close icon, a block of
 * body text, and a single OK button. The close icon and any dismiss request both call onClose,
 * while only the OK button calls onOk. The dialog keeps no visibility state of its own, so the
 * caller must stop composing it for it to disappear. All sizes are set in dp, and a taller layout
 * is chosen when the current locale's language is Russian.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp

@Composable
fun ChangeConnectionDialog(
    onClose: () -> Unit,
    onOk: () -> Unit,
) {
    // These are var so that the locale check below can replace them. dialogHeight sizes the whole
    // AlertDialog and textHeight sizes the body Text box, so both heights are fixed rather than
    // measured from the string.
    var dialogHeight = 244.dp
    var textHeight = 124.dp
    val locale = Locale.current
    // Only the language code is compared, so every Russian region variant gets the larger sizes.
    // For example, ru-RU gives 262 and 140 dp instead of 244 and 124, which is 18 and 16 dp more.
    if (locale.language == "ru") {
        dialogHeight = 262.dp
        textHeight = 140.dp
    }
    AlertDialog(
        onDismissRequest = { onClose() },
        confirmButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button is 54 dp wide inside an end-aligned row, so it sits at the right
                // edge. It calls only onOk, so closing the dialog after confirming is up to the
                // caller.
                TextButton(
                    onClick = { onOk() },
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(54.dp)
                ) {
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
            }
        },
        modifier = Modifier
            .width(312.dp)
            .height(dialogHeight),
        shape = RoundedCornerShape(10.dp),
        title = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // The title takes 80 percent of the row width, and SpaceBetween pushes the 24 dp
                // close button to the far side. The explicit fontSize here overrides the size that
                // comes from titleLarge.
                Text(
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .height(28.dp),
                    text = stringResource(id = R.string.changeConnectionTitle),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge,
                    fontSize = 22.sp.nonScaledSp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Left
                )
                // This button calls the same onClose as onDismissRequest, so tapping the icon and
                // dismissing the dialog behave the same.
                IconButton(
                    onClick = { onClose() },
                    modifier = Modifier
                        .size(24.dp)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.close_btn),
                        contentDescription = null
                    )
                }
            }
        },
        text = {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(textHeight),
                text = stringResource(id = R.string.changeConnectionText),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium.copy(
                    letterSpacing = 0.25.sp
                ),
                fontSize = 14.sp.nonScaledSp,
                textAlign = TextAlign.Left
            )
        },
    )
}
