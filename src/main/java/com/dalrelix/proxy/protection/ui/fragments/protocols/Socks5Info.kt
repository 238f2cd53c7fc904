/*
 * Displays a bordered card with the SOCKS5 host, user and password for one location, each on its
 * own line next to a copy icon. The view model's current subscription is collected as Compose
 * state, and three helper functions turn it (and the location, for the host) into strings. Each
 * row draws a label in the outlineVariant color, two spaces, and the value in bold primary.
 * Clicking a row's icon puts that same value on the clipboard. Apart from the collected
 * subscription, the function keeps no state of its own.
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
 * Stateless apart from the collected subscription, so calling it twice with the same model and
 * location shows the same three values; location only affects the host line.
 */
@Composable
fun Socks5Info(
    model: MainViewModel,
    location: String,
) {
    // Each new subscription value recomposes this function, so the host, user and password below
    // are worked out again from the latest subscription.
    val subscription by model.getCurrentSubscription().collectAsState()
    // "socks5" is the protocol key passed to the URL helper. The result can be null, so every use
    // below falls back to an empty string.
    val url = getConnectionUrl(subscription, location, "socks5")
    // Unlike the host, the user and password are derived from the subscription alone, so they stay
    // the same when only location changes.
    val login = getConnectionUser(subscription)
    // The password is drawn in plain, unmasked text and copied as is, in the same way as the host
    // and user.
    val password = getConnectionPassword(subscription)
    // Read once per composition so each click lambda below captures the manager that belongs to
    // this composition.
    val clipboardManager = LocalClipboardManager.current
    // Socks5 info
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(136.dp)
            .border(
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // SpaceBetween spreads the three 24dp rows over the Box's inner height: 136dp minus 2×16dp
        // padding leaves 104dp, and 104 − 72 = 32dp becomes two 16dp gaps. Changing the Box height
        // or row heights changes these gaps.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // URL request info
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The text takes 90% of the row width, leaving the rest for the 8dp gap and the
                // copy icon. maxLines = 1 with Ellipsis cuts a long value with "…" instead of
                // wrapping it.
                Text(
                    modifier = Modifier.fillMaxWidth(0.9f),
                    text = buildAnnotatedString {
                        // The label is looked up with stringResource inside the builder, so it
                        // follows the current locale on recomposition.
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.outlineVariant,
                            )
                        ) { append(stringResource(R.string.settingHost)) }

                        // Two plain spaces separate the label from the value; they take the Text's
                        // base style, not either span style.
                        append("  ")

                        // A null host shows as an empty value after the label, not the word
                        // "null".
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) { append(url ?: "") }
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left
                )
                // contentDescription is null, so the icon carries no label of its own; only its
                // click copies.
                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // The AnnotatedString is built from the raw value with no spans, so
                            // the clipboard receives plain text. When url is null it receives an
                            // empty string, which matches what the row shows.
                            clipboardManager.setText(
                                AnnotatedString(url ?: "")
                            )
                        },
                    painter = painterResource(id = R.drawable.copy),
                    contentDescription = null
                )
            }
            // User request info
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Same layout as the host row; only the label resource and the value differ.
                Text(
                    modifier = Modifier.fillMaxWidth(0.9f),
                    text = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.outlineVariant,
                            )
                        ) { append(stringResource(R.string.settingUser)) }

                        append("  ")

                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) { append(login ?: "") }
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left
                )
                // The copy icon reads login, the same value shown in the text beside it, so the
                // copied text and the displayed text always agree.
                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Copies an empty string when login is null, matching the empty value
                            // shown.
                            clipboardManager.setText(
                                AnnotatedString(login ?: "")
                            )
                        },
                    painter = painterResource(id = R.drawable.copy),
                    contentDescription = null
                )
            }
            // Password request info
            Row(
                modifier = Modifier
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This row's modifier sets only the height, so the 0.9f fraction here is measured
                // against the Row's own width constraints.
                Text(
                    modifier = Modifier.fillMaxWidth(0.9f),
                    text = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.outlineVariant,
                            )
                        ) { append(stringResource(R.string.settingPassword)) }

                        append("  ")

                        // Same value styling as the host and user rows: bold and in the primary
                        // color.
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) { append(password ?: "") }
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left
                )
                // Same 24dp copy icon as in the other two rows.
                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Like the other rows, a null password copies as an empty string.
                            clipboardManager.setText(
                                AnnotatedString(password ?: "")
                            )
                        },
                    painter = painterResource(id = R.drawable.copy),
                    contentDescription = null
                )
            }
        }
    }
}
