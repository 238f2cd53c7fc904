/*
 * Shows a bordered card of HTTP connection details (host, user and password) for the current
 * subscription and the given location, each on its own row with a copy icon. The three values are
 * derived on every recomposition from the subscription state collected from the view model,
 * through the shared getConnection* helpers. Each row builds a two-tone annotated line, and its
 * icon writes that row's raw value to the system clipboard. A null value shows and copies as an
 * empty string.
 */
package com.dalrelix.proxy.protection.ui.fragments.protocols

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.fragments.getConnectionPassword
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUrl
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUser
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
fun HttpInfo(model: MainViewModel, location: String) {

    // collectAsState subscribes to the returned state flow, so each new subscription value
    // recomposes this function and re-derives url, user and password below.
    val subscription = model.getCurrentSubscription().collectAsState()

    // The "http" argument picks the HTTP form of the connection address; the result is nullable,
    // which is why every use below falls back to an empty string.
    val url = getConnectionUrl(subscription.value, location, "http")
    val user = getConnectionUser(subscription.value)
    val password = getConnectionPassword(subscription.value)

    // Read here during composition because the click lambdas below are not composable and cannot
    // read a CompositionLocal themselves.
    val clipboardManager = LocalClipboardManager.current

    // Fixed height with padding leaves 136 − 2×16 = 104dp inside; the three 24dp rows take 72dp of
    // that.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(136.dp)
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface), RoundedCornerShape(8.dp))
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceBetween spreads the 32dp left over from the rows into two 16dp gaps, pinning the
        // first row to the top and the last to the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Host row; the user and password rows below follow the same label, two spaces, value
            // layout.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        // The label is drawn in the muted outlineVariant colour so the bold
                        // primary-coloured value stands out.
                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)) {
                            append(stringResource(R.string.settingHost))
                        }
                        append("  ")
                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)) {
                            // A null url leaves only the label visible.
                            append(url ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The Text takes 90% of the row width and ellipsizes at one line, but the click
                // copies the full url, not the truncated text on screen.
                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // setText takes an AnnotatedString, so the plain value is wrapped;
                            // with a null url an empty string is copied.
                            clipboardManager.setText(AnnotatedString(url ?: ""))
                        },
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null
                )
            }

            // User row, built the same way as the host row but fed from getConnectionUser.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)) {
                            append(stringResource(R.string.settingUser))
                        }
                        append("  ")
                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)) {
                            // As with the host, a null user shows only the label.
                            append(user ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Copies the untruncated user name, or an empty string when it is
                            // null.
                            clipboardManager.setText(AnnotatedString(user ?: ""))
                        },
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null
                )
            }

            // Password row; unlike the two rows above, its modifier sets only the height.
            Row(
                modifier = Modifier
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)) {
                            append(stringResource(R.string.settingPassword))
                        }
                        append("  ")
                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)) {
                            // The password is appended as is, with the same styling as the other
                            // values, and is not masked.
                            append(password ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Copies the full password, or an empty string when it is null.
                            clipboardManager.setText(AnnotatedString(password ?: ""))
                        },
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null
                )
            }
        }
    }
}
