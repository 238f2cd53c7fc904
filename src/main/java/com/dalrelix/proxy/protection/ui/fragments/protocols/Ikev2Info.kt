/*
 * Shows a bordered card with the IKEv2 connection settings (host, user name and password) for one
 * location, each on its own row with a copy icon. The current subscription is collected from the
 * view model as Compose state, and the three values are derived from it on every recomposition. A
 * new subscription emission therefore refreshes all three rows and the text their copy icons put
 * on the clipboard. A value that comes back null is shown and copied as an empty string.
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
import androidx.compose.runtime.getValue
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

/**
 * The location argument only reaches the host lookup; user name and password depend on the
 * subscription alone.
 */
@Composable
fun Ikev2Info(model: MainViewModel, location: String) {
    // collectAsState with no initial value reads a StateFlow's current value, and each later
    // emission recomposes this function.
    val subscriptionsResponse by model.getCurrentSubscription().collectAsState()
    // The protocol key "ikev2" is passed together with the location, so the host shown here is
    // specific to that protocol and location.
    val connectionUrl = getConnectionUrl(subscriptionsResponse, location, "ikev2")
    val userName = getConnectionUser(subscriptionsResponse)
    val password = getConnectionPassword(subscriptionsResponse)
    // The clipboard manager is read here in composable scope because the click lambdas below run
    // outside composition and cannot read composition locals themselves.
    val manager = LocalClipboardManager.current

    // The border is applied before the padding, so the 16dp padding lies inside the outline. The
    // fixed 136dp height minus 16dp top and bottom leaves 104dp for the column.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(136.dp)
            .border(
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
                RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // With SpaceBetween, three 24dp rows use 72dp of the 104dp, and the remaining 32dp is
        // split into two 16dp gaps between them.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Each row puts an 8dp gap between its text and its 24dp copy icon.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),

                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label and value are built as one annotated string so that a single line
                // holds both: a muted label and then the value in bold primary colour.
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.outlineVariant
                            )
                        ) {
                            append(stringResource(R.string.settingHost))
                        }
                        // Two plain spaces separate the label from the value and take no span
                        // style.
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                            )
                        ) {
                            // With softWrap off, one line maximum and ellipsis overflow, a long
                            // host is cut off with an ellipsis. The copy icon still copies the
                            // full value.
                            append(connectionUrl ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The icon has no content description, so only its click action makes it distinct
                // from the other two copy icons.
                Icon(
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // The lambda captures connectionUrl from the current composition, so
                            // after a recomposition a tap copies the latest host.
                            manager.setText(
                                AnnotatedString(
                                    text = connectionUrl ?: ""
                                )
                            )
                        },
                )
            }

            // This row is laid out like the host row but shows the user name from the
            // subscription.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.outlineVariant,
                            )
                        ) {
                            append(stringResource(R.string.settingUser))
                        }
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                            )
                        ) {
                            // A null user name leaves only the label and the two spaces visible in
                            // this row.
                            append(userName ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge
                )
                Icon(
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            manager.setText(
                                AnnotatedString(
                                    text = userName ?: ""
                                )
                            )
                        },
                )
            }

            // Unlike the two rows above, this row has no fillMaxWidth and wraps its content. The
            // text's 0.9 fraction still applies to the maximum width the column offers.
            Row(
                modifier = Modifier
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.outlineVariant,
                            )
                        ) {
                            append(stringResource(R.string.settingPassword))
                        }
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                            )
                        ) {
                            // The password is displayed in plain text, in the same bold style as
                            // the other values.
                            append(password ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Icon(
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // A tap here puts the password on the system clipboard, or an empty
                            // string when the password is null.
                            manager.setText(
                                AnnotatedString(
                                    text = password ?: ""
                                )
                            )
                        },
                )
            }
        }
    }
}
