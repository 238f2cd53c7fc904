/*
 * Shows the L2TP connection settings of the current subscription for one location as a bordered
 * card with four rows: host, pre-shared key, user and password. The composable reads the
 * subscription from the view model as Compose state, so every new subscription value recomposes
 * the card and re-derives all four strings through the shared helper functions. Each row shows a
 * muted label and a bold value, and a copy icon beside it puts the full value on the system
 * clipboard.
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
import com.dalrelix.proxy.protection.ui.fragments.getL2TpPSK
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/**
 * The location is used only to derive the host and the pre-shared key. The user name and password
 * come from the subscription alone, so they stay the same when only the location changes.
 */
@Composable
fun L2tpInfo(model: MainViewModel, location: String) {
    // collectAsState subscribes for as long as this composable is in the composition. Reading
    // .value below ties recomposition to each emitted subscription.
    val currentSubscription = model.getCurrentSubscription().collectAsState()

    // The host is built from the subscription, the location and the protocol key "l2tp". It may be
    // null, so every use below goes through orEmpty.
    val connectionUrl =
        getConnectionUrl(
            currentSubscription.value,
            location,
            "l2tp",
        )

    val connectionUser = getConnectionUser(currentSubscription.value)
    val connectionPassword = getConnectionPassword(currentSubscription.value)
    // These values are plain locals, so they are recomputed on each recomposition from the latest
    // subscription value.
    val l2TpPSK = getL2TpPSK(currentSubscription.value, location)

    // The clipboard manager is read here, in composable scope, because the click lambdas below run
    // outside composition and cannot read CompositionLocals.
    val clipboardManager = LocalClipboardManager.current


    // The card has a fixed height and 16dp padding on all sides, which leaves 144dp for content.
    // Four 24dp rows use 96dp of it, so SpaceBetween spreads the remaining 48dp into three 16dp
    // gaps. A fifth row would need this height to change.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(176.dp)
            .border(
                border = BorderStroke(
                    1.dp,
                    MaterialTheme.colorScheme.onSurface
                ),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceBetween pins the first row to the top and the last row to the bottom of the padded
        // area.
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Host row. All four rows share this layout: the text takes 90% of the row width, then
            // comes an 8dp gap and the 24dp copy icon.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.Start
                ), verticalAlignment = Alignment.CenterVertically
            ) {
                // maxLines = 1 with Ellipsis cuts long values such as a long host name. The copy
                // action still copies the whole value, not the visible part.
                Text(
                    buildAnnotatedString {
                        // The label is drawn in the muted outlineVariant colour and the value in
                        // bold primary, so the two read as separate parts within a single Text.
                        withStyle(
                            style = SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)
                        ) {
                            append(stringResource(R.string.settingHost))
                        }
                        // The two spaces are the only separation between label and value, because
                        // they are spans in one string and not separate composables.
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // A null host shows as the label alone, followed by the two spaces.
                            append(connectionUrl.orEmpty())
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.9f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left
                )
                // The icon itself is the click target, limited to its 24dp size.
                Icon(
                    painter = painterResource(id = R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // The click copies the same string that is displayed, so a null host
                            // puts an empty string on the clipboard.
                            clipboardManager.setText(
                                AnnotatedString(
                                    connectionUrl.orEmpty()
                                )
                            )
                        }
                )
            }


            // Pre-shared key row. It depends on the location in the same way as the host row.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.Start
                ), verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)
                        ) {
                            append(stringResource(R.string.settingPsk))
                        }
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // The key is shown in full, not masked, and is limited only by the
                            // single-line ellipsis.
                            append(l2TpPSK.orEmpty())
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.9f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left
                )
                Icon(

                    painter = painterResource(id = R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Copies the full key, or an empty string when the key is null.
                            clipboardManager.setText(
                                AnnotatedString(
                                    l2TpPSK.orEmpty()
                                )
                            )
                        }
                )
            }

            // User row. Its value comes only from the subscription.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.Start
                ), verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)
                        ) {
                            append(stringResource(R.string.settingUser))
                        }
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // A null user shows an empty value after the label.
                            append(connectionUser.orEmpty())
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.9f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left
                )
                Icon(

                    painter = painterResource(id = R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Copies the full user name, or an empty string when it is null.
                            clipboardManager.setText(
                                AnnotatedString(
                                    connectionUser.orEmpty()
                                )
                            )
                        }
                )
            }

            // Password row. It is the last child, so SpaceBetween places it at the bottom edge of
            // the padded area.
            Row(
                modifier = Modifier
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.Start
                ), verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)
                        ) {
                            append(stringResource(R.string.settingPassword))
                        }
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // The password is displayed as plain text, like the other values.
                            append(connectionPassword.orEmpty())
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.9f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left
                )
                Icon(

                    painter = painterResource(id = R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Copies the full password, or an empty string when it is null.
                            clipboardManager.setText(
                                AnnotatedString(
                                    connectionPassword.orEmpty()
                                )
                            )
                        }
                )
            }

        }

    }
}
