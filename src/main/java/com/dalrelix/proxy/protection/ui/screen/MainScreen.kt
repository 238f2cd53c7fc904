/*
 * Builds the main screen in Compose: a top bar, a rounded panel whose content depends on the last
 * subscriptions load, and a list of subscription cards placed over that panel only when the load
 * succeeded with results. MainViewModel holds the shared state, and its subscriptions and loading
 * flows are collected as Compose state, so each new value recomposes the parts that read it. A
 * reload starts from pull-to-refresh on the list or on the empty panel, or from the button on the
 * failure panel. The loading flag that a reload sets drives both the refresh indicator and the
 * button's spinner. Back is intercepted for the whole screen.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.fragments.MainTopBar
import com.dalrelix.proxy.protection.ui.utils.TOP_BAR_MARGIN
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import java.net.HttpURLConnection
import kotlinx.coroutines.launch

@Composable
fun MainScreen(
    navController: NavController,
    model: MainViewModel
) {
    // Read here because LocalContext can only be read during composition, while the back callback
    // runs outside it.
    val ctx = LocalContext.current

    // Holds an HTTP status code rather than a flag. HTTP_OK picks the list or the empty state by
    // whether subscriptions is empty, and any other code shows the reload panel.
    val error = model.loadSubscriptionsError
    // One value serves as both the top bar's margin from the parent and the list's margin below
    // the bar.
    val topBarMargin = pxToDp(TOP_BAR_MARGIN)
    val subscriptions = model.getSubscriptions().collectAsState()

    // Keyed on Unit, so it runs once each time this screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.clearShowSubscription()
    }

    ConstraintLayout(
        modifier = Modifier.fillMaxSize()
    ) {
        // listRef is placed after the panel, so where the card column and the panel overlap, the
        // cards are drawn on top.
        val (topRef, scrollRef, listRef) = createRefs()
        Box(
            modifier = Modifier
                .height(64.dp)
                .fillMaxWidth()
                .constrainAs(topRef) {
                    top.linkTo(parent.top, margin = topBarMargin)
                    // A width of 100 percent makes the bar span the whole parent.
                    width = Dimension.percent(1f)
                }
        ) {
            MainTopBar(
                navController = navController,
                model = model
            )
        }
        // The panel takes 80 percent of the parent height, and its position comes from
        // MainScreenParentEdges.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.8f)
                .constrainAs(scrollRef, MainScreenParentEdges),
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxSize(),
                shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
            ) {
                // The list itself is the column below; this panel shows the failed and the empty
                // loads.
                MainScreenLoadedContent(error, model, subscriptions, navController)()
            }
        }

        // The one case MainScreenLoadedContent leaves blank, so this column appears only when
        // there are subscriptions to list.
        if (error == HttpURLConnection.HTTP_OK && subscriptions.value.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .constrainAs(listRef) {
                        // Anchored below the top bar with the same 96 px margin the bar itself
                        // uses, so the list never covers the bar's menu icon.
                        top.linkTo(topRef.bottom, margin = topBarMargin)
                        width = Dimension.percent(1f)
                    }
                    .fillMaxHeight(0.92f)
            ) {
                // onSelect receives the Int that SubscriptionCardItem passes when a card is
                // chosen.
                SubscriptionCards(
                    model = model,
                    onSelect = MainScreenErrorRetry(model, navController)
                )
            }
        }

        // Back clears the typed login and password and finishes the activity. The safe cast means a
        // context that is not an Activity is not finished.
        BackHandler(
            enabled = true,
            onBack = MainScreenFinish(ctx, model)
        )
    }
}

/**
 * Shows the subscriptions in a lazy list with pull-to-refresh. A pull calls startDataLoading(true)
 * first, so the indicator shows at once, and then runs loadDataOnRefresh in a coroutine tied to
 * this composable's scope. RefreshFailureHandler is attached with invokeOnCompletion, so it runs
 * whenever that job ends: on success, on failure or on cancellation, for example when the screen
 * leaves composition. The list also collects subscriptions itself, so it recomposes on its own
 * when the list changes.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SubscriptionCards(
    model: MainViewModel,
    onSelect: (Int) -> Unit
) {
    val subscriptions = model.getSubscriptions().collectAsState().value
    val isLoading by model.isLoading().collectAsState()
    val scope = rememberCoroutineScope()
    val state = rememberLazyListState()

    // 128 dp is both the pull distance needed to trigger a refresh and the offset the indicator
    // rests at while refreshing.
    val pullRefreshState = rememberPullRefreshState(
        isLoading,
        {
            model.startDataLoading(true)
            scope.launch {
                loadDataOnRefresh(model)
            }.invokeOnCompletion(RefreshFailureHandler(model, scope, state))
        },
        128.dp, 128.dp
    )
    // A negative offset of 96 px, converted by pxToDp, starts the indicator above the top edge of
    // the box.
    val topPadding = pxToDp(-96)

    // pullRefresh comes before padding, so a pull is caught over the padded margins too. The 24 dp
    // bottom padding keeps the last card off the edge.
    Box(
        Modifier
            .fillMaxHeight(0.95f)
            .pullRefresh(pullRefreshState)
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            state = state,
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Keys from SubscriptionIdKey let the list keep each card's state and scroll position
            // when items are added, removed or reordered. LazyColumn does not accept two items
            // with the same key.
            items(
                subscriptions,
                key = SubscriptionIdKey
            ) { subscription ->
                SubscriptionCardItem(
                    sub = subscription,
                    model = model,
                    onSelect = onSelect
                )
            }
        }
        // The indicator is placed after the list, so it draws over the cards.
        PullRefreshIndicator(
            isLoading,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter).offset(x = 0.dp, y = topPadding)
        )
    }
}

/**
 * Shows the empty-state title and text inside a pull-to-refresh area. ReloadSubscriptionsAction is
 * its refresh callback, the same action the reload button in ReloadSubscriptions uses, so both
 * paths reload in the same way.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun EmptySubscriptions(
    model: MainViewModel
) {
    val isLoading by model.isLoading().collectAsState()
    val scope = rememberCoroutineScope()
    // The same negative 96 px offset as in the list, so the indicator starts above the panel here
    // too.
    val topPadding = pxToDp(-96)

    val pullRefreshState = rememberPullRefreshState(
        isLoading,
        ReloadSubscriptionsAction(model, scope),
        128.dp, 128.dp
    )

    // verticalScroll is needed even though the column fits. pullRefresh reacts to nested scroll
    // events, and content that does not scroll would never send them, so without it the pull would
    // do nothing.
    Box(
        Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState)
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.subscriptionTitle),
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(
                Modifier
                    .height(16.dp)
                    .fillMaxWidth()
            )

            // The fixed 96 dp height keeps the layout stable, and text longer than that is clipped
            // rather than pushing the column down.
            Text(
                text = stringResource(id = R.string.subscriptionText),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge.copy(letterSpacing = 0.5.sp),
            )
            Spacer(
                Modifier
                    .height(16.dp)
                    .fillMaxWidth()
            )
        }
        PullRefreshIndicator(
            isLoading,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter).offset(x = 0.dp, y = topPadding)
        )
    }
}

/**
 * Failure panel with a title, a message and a reload button. The loading flag disables the button
 * and swaps its label for a spinner, so a second reload cannot start from here while one is
 * running.
 */
@Composable
internal fun ReloadSubscriptions(
    model: MainViewModel
) {
    val isRefreshing by model.isLoading().collectAsState()
    val scope = rememberCoroutineScope()

    Surface(
        modifier = Modifier
            .fillMaxSize(),
        shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.subscriptionReloadTitle),
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(
                Modifier
                    .height(16.dp)
                    .fillMaxWidth()
            )

            Text(
                text = stringResource(id = R.string.subscriptionReloadText),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(
                Modifier
                    .height(16.dp)
                    .fillMaxWidth()
            )
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(
                        when (isRefreshing) {
                            true -> MaterialTheme.colorScheme.tertiary
                            false -> MaterialTheme.colorScheme.onSurface
                        }
                    )
                    .clickable(enabled = !isRefreshing, onClick = ReloadSubscriptionsAction(model, scope))
            ) {
                if (!isRefreshing) {
                    Text(
                        text = stringResource(id = R.string.subscriptionReloadButton),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium
                    )
                } else {
                    // The 24 dp spinner fits inside the 52 dp button, so the layout does not
                    // change when it replaces the label.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(24.dp),
                        color = MaterialTheme.colorScheme.outline,
                        strokeWidth = 1.dp
                    )
                }
            }
        }
    }
}

/**
 * Draws a decorative illustration anchored at the bottom-left, scaled to the available width and
 * 502 dp tall, with 33 dp inset on the start side. A null contentDescription keeps it out of
 * accessibility services.
 */
@Composable
fun BackImage() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 33.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.illustration4),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(502.dp),
            alignment = Alignment.BottomStart,
            contentScale = ContentScale.FillWidth
        )
    }
}
