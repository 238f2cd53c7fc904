/*
 * Shows a column of three tappable rows for the terms of use, privacy policy and SLA, each with a
 * divider beneath it. Each tap hands a link string from the app's string resources to the
 * composition's URI handler. The link strings are resolved once per composition and captured by
 * the click lambdas, so a tap does no resource lookup. All three rows share one interaction
 * source, so press and hover events from every row go to the same stream.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R

/**
 * Takes no parameters and holds no state beyond the remembered interaction source, so every
 * recomposition produces the same three rows from the current resources and theme.
 */
@Composable
fun LegalDocs() {
    // Read here because composition locals can only be read in a composable body, not inside the
    // click lambdas below.
    val uriHandler = LocalUriHandler.current
    // The link strings are read from resources here for the same reason: onClick lambdas are not
    // composable and cannot call stringResource.
    val referenceTerm = stringResource(R.string.referenceTerm)
    val referencePrivacy = stringResource(R.string.referencePrivacy)
    val referenceSLA = stringResource(R.string.referenceSLA)
    // Wrapped in remember so the same source survives recomposition; a new one on each pass would
    // drop any in-progress press state.
    val clickableInteractionSource = remember { MutableInteractionSource() }

    // The 24dp padding here adds to each row's own 16dp start and end padding, so row content sits
    // 40dp in from the column's edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Modifier order matters: padding comes before clickable, so the tappable area is the
        // inner region, 55dp minus 8dp top and 8dp bottom giving 39dp tall, not the full row.
        // Indication is null, so a tap shows no ripple.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(
                    interactionSource = clickableInteractionSource,
                    indication = null,
                    onClick = {
                        uriHandler.openUri(referenceTerm)
                    },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed at 200dp wide, so SpaceBetween leaves the remaining row width as the gap and
            // pushes the icon to the far end; a longer label is laid out within 200dp by 24dp.
            Text(
                text = stringResource(R.string.termOfUse),
                modifier = Modifier
                    .width(200.dp)
                    .height(24.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Left,
            )
            // A null content description means accessibility services skip the arrow and rely on
            // the label text beside it.
            Icon(
                painter = painterResource(id = R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp),
            )
        }
        // Drawn as a sibling of the row rather than inside it, so it lies outside the clickable
        // area and spans the column's full width.
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary,
        )
        // Same layout and click handling as the first row, but opens the privacy link.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(
                    interactionSource = clickableInteractionSource,
                    indication = null,
                    onClick = {
                        uriHandler.openUri(referencePrivacy)
                    },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label resource differs from the privacy link resource; only the link is passed
            // to the URI handler.
            Text(
                text = stringResource(R.string.privatePolicy),
                modifier = Modifier
                    .width(200.dp)
                    .height(24.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Left,
            )
            Icon(
                painter = painterResource(id = R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp),
            )
        }
        // Separates the privacy row from the SLA row.
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary,
        )
        // Same layout as the first two rows, but opens the SLA link.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(
                    interactionSource = clickableInteractionSource,
                    indication = null,
                    onClick = {
                        uriHandler.openUri(referenceSLA)
                    },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This label is 28dp tall where the other two labels are 24dp; it is still centred
            // vertically within the row's 39dp content height.
            Text(
                text = stringResource(R.string.sla),
                modifier = Modifier
                    .width(200.dp)
                    .height(28.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Left,
            )
            Icon(
                painter = painterResource(id = R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp),
            )
        }
        // A divider also follows the last row, so each of the three rows has a line below it.
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary,
        )
    }
}
