/*
 * Draws one subscription as a fixed-height card followed by a spacer, inside a lazy list item.
 * Whether the subscription is inactive decides both whether the card can be clicked and its border
 * colour. The card body is handed to CardContent with the same subscription, model and selection
 * callback.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.ui.fragments.CardContent
import com.dalrelix.proxy.protection.ui.utils.customCardShadow
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
internal fun LazyItemScope.SubscriptionCardItem(
    sub: SubscriptionsResponse,
    model: MainViewModel,
    onSelect: (Int) -> Unit
) {
    // Inactive means a null status or exactly "cancelled". Any other status, including "Cancelled"
    // with a capital letter, counts as active.
    val isInactive = sub.status == null || sub.status == "cancelled"

    // The card's own click handler is disabled for inactive subscriptions, so
    // SubscriptionSelectAction runs on a card click only when the subscription is active.
    val cardModifier = Modifier
        .fillMaxWidth()
        .height(160.dp)
        .clickable(
            enabled = !isInactive,
            onClick = SubscriptionSelectAction(sub, model, onSelect)
        )
    val borderColor = if (isInactive) {
        MaterialTheme.colorScheme.outline
    } else {
        MaterialTheme.colorScheme.onBackground
    }

    Box(
        modifier = cardModifier.customCardShadow(
            borderColor,
            MaterialTheme.colorScheme.surface,
            2.dp,
            1.dp,
            8.dp
        ),
        contentAlignment = Alignment.TopStart
    ) {
        CardContent(sub, model, true, onSelect)
    }

    // Puts a 24dp gap below each card so consecutive list items do not touch.
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(24.dp))
}
