/*
 * Draws a three-slot top bar whose left icon, centre title and right slot all depend on the route
 * of the NavController's current back stack entry. The left box shows a menu icon on the main
 * screen and a back arrow on the subscription screen, and its click handler branches on the same
 * route check. The title shows a fixed string resource except on the subscription screen, where it
 * shows the view model's subscriptionId. The right slot always puts a trailing element in the row,
 * so the title stays between two items.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
fun MainTopBar(navController: NavController, model: MainViewModel) {

    // Remembered so the same interaction source survives recomposition; it goes to clickable with
    // a null indication, so a tap shows no ripple.
    val interactionSource = remember {
        MutableInteractionSource()
    }

    // The 64dp height less 14dp top and bottom padding leaves 36dp for content, which holds the
    // 28dp box and the 28dp title.
    Row(
        modifier = Modifier
            .height(64.dp)
            .fillMaxWidth()
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Box(
            modifier = Modifier
                .size(28.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    // Tapping on the subscription screen goes back to the main screen (a new one
                    // only when none is on the back stack) and tapping on the main screen opens
                    // the menu; on any other route the tap does nothing.
                    if (navController.currentBackStackEntry?.destination?.route == NavRoutes.SubscriptionScreen.route) {
                        // With inclusive set to false, the main entry itself stays and only the
                        // entries above it are popped.
                        if (!navController.popBackStack(NavRoutes.MainScreen.route, false)) navController.navigate(NavRoutes.MainScreen.route)
                    } else if (navController.currentBackStackEntry?.destination?.route == NavRoutes.MainScreen.route) {
                        navController.navigate(NavRoutes.MainMenuScreen.route)
                    }
                },
            contentAlignment = Alignment.Center

        ) {

            // On routes other than main and subscription the box holds no icon, but it keeps its
            // 28dp size, so the title does not shift.
            if (navController.currentBackStackEntry?.destination?.route == NavRoutes.MainScreen.route) {
                Icon(
                    painter = painterResource(id = R.drawable.menu),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            } else if (navController.currentBackStackEntry?.destination?.route == NavRoutes.SubscriptionScreen.route) {
                Icon(
                    painter = painterResource(id = R.drawable.back_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            }

        }


        // The title has a fixed width of 308dp, and SpaceBetween spreads any width left over
        // between it and the two side slots.
        Text(
            text = when (navController.currentBackStackEntry?.destination?.route) {
                NavRoutes.MainScreen.route -> {
                    stringResource(R.string.mainTopBarTitle)
                }

                NavRoutes.SubscriptionScreen.route -> {
                    // The %S conversion upper-cases the formatted text, so the id prints in
                    // capitals after the hash; a null id shows only the hash.
                    if (model.subscriptionId != null) {
                        "#%S".format(model.subscriptionId.toString())
                    } else {
                        "#"
                    }
                }

                else -> stringResource(R.string.mainTopBarTitle)
            },
            modifier = Modifier
                .width(308.dp)
                .height(28.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )

        // On the main screen a disabled 24dp IconButton with empty content fills the right slot;
        // on every other route a 28dp Spacer takes its place.
        if (navController.currentBackStackEntry?.destination?.route == NavRoutes.MainScreen.route) {
            IconButton(
                onClick = {},
                modifier = Modifier
                    .size(24.dp),
                enabled = false,
            ) {
                //dummy icon
            }
        } else {
            //if right icon is not shown
            Spacer(modifier = Modifier.size(28.dp))
        }

    }

}
