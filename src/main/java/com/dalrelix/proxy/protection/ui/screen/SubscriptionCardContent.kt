/*
 * Builds the body of a subscription card as a ColumnScope composable: a padded column with a bold
 * title, a line of body text about manual connection, and a row that ends in an arrow icon. The
 * title size is the theme's titleMedium size passed through nonScaledSp. The body size comes from
 * the caller's function.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp

// bodyFontSize is read when the card is composed, so later changes to the captured size are picked up
internal fun subscriptionCardContent(bodyFontSize: () -> TextUnit): @Composable (ColumnScope.() -> Unit) = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        // Fixed 24dp height; the explicit fontSize and letterSpacing override the matching values
        // from the titleMedium style.
        Text(
            text = stringResource(R.string.needMoreProtocols),
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = MaterialTheme.typography.titleMedium.fontSize.nonScaledSp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.15.sp,
            textAlign = TextAlign.Left,
            style = MaterialTheme.typography.titleMedium,
        )
        // Padding is applied after the 48dp height, so it insets inside that box: 12dp top and
        // 12dp bottom leave 24dp for the text.
        Text(
            text = stringResource(id = R.string.manualConnection),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(
                    start = 0.dp,
                    top = 12.dp,
                    end = 0.dp,
                    bottom = 12.dp,
                ),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = bodyFontSize(),
            textAlign = TextAlign.Left,
            style = MaterialTheme.typography.bodyLarge,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // The spacer takes 92% of the row width, and the icon's fillMaxWidth then takes what
            // remains. On a 300dp row that is 276dp of spacer and a 24dp arrow at the right edge.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .height(16.dp),
            )

            // A null contentDescription makes accessibility services treat the arrow as
            // decorative.
            Icon(
                painter = painterResource(id = R.drawable.rightnextrow),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(16.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
