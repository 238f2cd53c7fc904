/*
 * Draws a reference screen with a centered title above a vertical list of five tappable rows, each
 * followed by a divider. Every row shows a label from string resources and, when tapped, passes a
 * second string resource to the platform's URI handler. All five link strings are resolved once at
 * the top of the composition and captured by the click lambdas. The only remembered object is one
 * interaction source that all five rows share.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R

/**
 * Takes no parameters and keeps no state of its own, so every recomposition rebuilds the same
 * layout from resources and the current theme.
 */
@Composable
fun Reference() {
    // The handler comes from the composition local, so it opens links with whatever URI handler is
    // provided above this composable.
    val handler = LocalUriHandler.current
    // These five strings are handed unchanged to openUri, so each resource must hold a URI the
    // device can open rather than display text.
    val term = stringResource(id = R.string.referenceTerm)
    val privacy = stringResource(id = R.string.referencePrivacy)
    val sla = stringResource(id = R.string.referenceSLA)
    val faq = stringResource(id = R.string.referenceFAQ)
    val contactUs = stringResource(id = R.string.referenceContact)
    // Wrapped in remember so the same instance survives recomposition. It is passed to all five
    // clickable modifiers, so press interactions from every row are emitted to this one source.
    // With the indication argument null, no ripple is drawn on any row.
    val interactionSources = remember { MutableInteractionSource() }
    // Fills the screen inside a 24dp inset and stacks children from the top-left, so the list
    // starts directly under the header and spacer.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The box and the title inside it are both 28dp tall and full width, so the BottomCenter
        // alignment barely changes where the title lands.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp), contentAlignment = Alignment.BottomCenter
        ) {
            // The title is centered by textAlign over the full width, not by the box alignment.
            Text(
                text = stringResource(id = R.string.OnboardingTopBar),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
        }
        // Fixed 24dp gap between the header and the first row.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
        )
        // Padding comes before clickable in the chain, so the tap area is the inner region only.
        // For example, a 55dp row minus 8dp top and 8dp bottom leaves a 39dp-tall target, and the
        // width shrinks by 32dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(interactionSources, null){
                  // Opens the terms link resolved above.
                  handler.openUri(term)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label box is fixed at 200dp by 24dp. Text that needs more room wraps and is
            // clipped by the default overflow. SpaceBetween pushes the arrow to the far end.
            Text(
                text = stringResource(id = R.string.termOfUse),
                modifier = Modifier
                    .width(200.dp)
                    .height(24.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Left,
                style = MaterialTheme.typography.bodyLarge
            )

            // Decorative arrow with a null contentDescription, so accessibility services skip it
            // and announce only the label.
            Image(
                painter = painterResource(R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )

        }
        // Separator drawn in the theme's tertiary color. It sits outside the row, so it is not
        // part of any tap area.
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary
        )
        // Same layout as the first row. Only the label and the target string differ.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(interactionSources, null){
                    // Opens the privacy link.
                    handler.openUri(privacy)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.privatePolicy),
                modifier = Modifier
                    .width(200.dp)
                    .height(24.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Left,
                style = MaterialTheme.typography.bodyLarge
            )

            Image(
                painter = painterResource(R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )

        }
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary
        )
        // Third row, built the same way as the first two.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(interactionSources, null){
                    // Opens the SLA link.
                    handler.openUri(sla)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This label box is 28dp tall rather than 24dp. That still fits within the 39dp left
            // inside the padded row.
            Text(
                text = stringResource(id = R.string.sla),
                modifier = Modifier
                    .width(200.dp)
                    .height(28.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Left,
                style = MaterialTheme.typography.bodyLarge
            )

            Image(
                painter = painterResource(R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )

        }
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary
        )
        // Fourth row, with the same padding and tap area as the rows above.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(interactionSources, null){
                    // Opens the FAQ link.
                    handler.openUri(faq)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.menuFAQ),
                modifier = Modifier
                    .width(200.dp)
                    .height(24.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Left,
                style = MaterialTheme.typography.bodyLarge
            )

            Image(
                painter = painterResource(R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )

        }
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary
        )
        // Last row. Its padding and tap area match the others.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .clickable(interactionSources, null){
                    // Opens the contact link.
                    handler.openUri(contactUs)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.menuContactUs),
                modifier = Modifier
                    .width(200.dp)
                    .height(24.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Left,
                style = MaterialTheme.typography.bodyLarge
            )

            Image(
                painter = painterResource(R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )

        }
        // A trailing divider closes the list, so every row, including the last, has a line beneath
        // it.
        HorizontalDivider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.tertiary
        )
    }
}
