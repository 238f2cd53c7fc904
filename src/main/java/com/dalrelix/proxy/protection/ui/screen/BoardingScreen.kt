/*
 * Runs a four-page onboarding flow: three slides in a horizontal pager, then the login page.
 * BoardingScreenContent owns the pager state, the flag that shows the reference sheet, and
 * back-press handling. Each slide stacks a top bar, an image and an info panel in a
 * ConstraintLayout, and the panel's next button asks the pager to scroll to the following index.
 * Swiping stops on the login page, and back on the first slide clears the login fields in the view
 * model and closes the Activity.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.dialogs.ReferenceSheet
import com.dalrelix.proxy.protection.ui.utils.TOP_BAR_MARGIN
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.launch
import com.dalrelix.proxy.protection.ui.fragments.AppTopBar
import com.dalrelix.proxy.protection.ui.fragments.BoardingImage

/**
 * Passes all three arguments unchanged to BoardingScreenContent.
 */
@Composable
fun BoardingScreen(navController: NavController,
				   model: MainViewModel,
				   startPage: Int) {
	BoardingScreenContent(
		navController,
		model,
		startPage
	)
}

/** Three slides, then the login page. */
private const val BOARDING_STEP_COUNTS = 4

@Composable
fun BoardingScreenContent(navController: NavController,
						  model: MainViewModel,
						  startPage: Int) {
	// The page count is fixed at BOARDING_STEP_COUNTS, so indices 0 to 2 are slides and 3 is
	// login; a startPage of 3 opens directly on the login page.
	val pagerState = rememberPagerState(initialPage = startPage) { BOARDING_STEP_COUNTS }
	val scope = rememberCoroutineScope()
	// Held here rather than per slide so the sheet overlays the whole pager; slides set it through
	// the callback passed to OnBoardingPage.
	val showReference = remember { mutableStateOf(false) }
	val context = LocalContext.current
	Box (
		modifier = Modifier.fillMaxSize(),
		contentAlignment = Alignment.TopStart
	) {
		// userScrollEnabled turns false once currentPage reaches 3, so the login page cannot be
		// swiped back to a slide.
		HorizontalPager(
			state = pagerState,
			modifier = Modifier.fillMaxSize(),
			userScrollEnabled = (pagerState.currentPage < 3)
		) { page ->
			if (page <= 2) {
				OnBoardingPage(navController, pagerState, page) { show ->
					showReference.value = show
				}
			} else {
				LoginScreen(navController, model)
			}
		}
		// Composed after the pager inside the Box, so the sheet draws on top of the current page.
		if (showReference.value) {
			ReferenceSheet(model, HideReferenceHandler(showReference))
		}
		// Enabled unconditionally, so every back press while this screen is shown goes through
		// this block.
		BackHandler(true) {
			// The safe cast means a non-Activity context skips finish, but the login and password
			// are still cleared.
			if (pagerState.currentPage == 0) {
				val activity = context as? Activity
				model.setPassword("")
				model.setLogin("")
				activity?.finish()
			} else {
				// The scroll is launched in the composition-bound scope and is given the current
				// index, for example 3 when on the login page.
				scope.launch {
					scrollToPreviousPage(pagerState, pagerState.currentPage)
				}
			}
		}
	}
}

@Composable
fun OnBoardingPage(navController: NavController,
				   pagerState: PagerState,
				   pageIndex:Int,
				   onShowReference: (Boolean) -> Unit) {
		val density = LocalDensity.current
		// Converts the shared TOP_BAR_MARGIN pixel value into dp for the top bar constraint.
		val topBarMargin = pxToDp(TOP_BAR_MARGIN)
		// Coroutines launched by the top bar's back action and the next button run in this scope.
		val scope = rememberCoroutineScope()
		var imageMargin = 0.dp
		// When this holds, the image gets a 64 px gap below the top bar; otherwise it sits
		// directly under the bar.
		if (density.density < 300) {
			imageMargin = pxToDp(64)
		}
		ConstraintLayout(
			modifier = Modifier.fillMaxSize()
		) {
			// The bar is tied to the top, the image hangs below the bar, and the info panel is
			// pinned to the bottom.
			val (topBar, image, info) = createRefs()
			Box(modifier = Modifier.constrainAs(topBar, TopBarMarginConstraint(topBarMargin)).height(64.dp).fillMaxWidth()) {
				// The top bar's back action scrolls to the previous index. On page 0 this passes -1 to
				// the scroll.
				OnBoardingTopBar(
					pagerState.currentPage, navController,
					ShowReferenceAction(onShowReference),
					ScrollToPreviousPageAction(scope, pagerState, pageIndex)
				)
			}
			// Linking both start and end to the parent centres the image box horizontally.
			Box(modifier = Modifier.constrainAs(image) {
				top.linkTo(topBar.bottom, imageMargin)
				start.linkTo(parent.start, 0.dp)
				end.linkTo(parent.end, 0.dp)
			}.fillMaxWidth().height(409.dp)) {
				OnBoardingImage(pageIndex)
			}
			// The panel is drawn after the image, so on screens shorter than the bar, margin, 409
			// dp image and 348 dp panel combined, it covers the image's lower part.
			Box(modifier = Modifier.constrainAs(info) {
				bottom.linkTo(parent.bottom, 0.dp)
				start.linkTo(parent.start, 0.dp)
				end.linkTo(parent.end, 0.dp)
			}.fillMaxWidth().height(348.dp)){
				OnBoardingInfo(pageIndex, ScrollToPageAction(scope, pagerState))
			}
		}
}

@Composable
fun OnBoardingTopBar(position: Int,
					 navController: NavController,
					 onReference: () -> Unit,
					 onBack: (() -> Unit)? = null) {
	// Forwards to AppTopBar; onBack is null unless the caller supplies it.
	AppTopBar(position, navController, onReference, onBack)
}


@Composable
fun OnBoardingImage(position:Int) {
	// Matches the 409 dp height of the enclosing Box in OnBoardingPage.
	val imageSize = 409.dp
	BoardingImage(position, imageSize)
}

@Composable
fun OnBoardingInfo(position: Int, onNext: (Int) -> kotlinx.coroutines.Job) {
	// Positions outside 0 to 2 fall through to R.string.incorrect for both the info text and the
	// title.
	val info =
		if (position == 0) R.string.OnBoardintInfo1 else if (position == 1) R.string.OnBoardintInfo2 else if (position == 2) R.string.OnBoardintInfo3 else R.string.incorrect
	val title =
		if (position == 0) R.string.OnBoardintTitle1 else if (position == 1) R.string.OnBoardintTitle2 else if (position == 2) R.string.OnBoardintTitle3 else R.string.incorrect
	Surface(
		modifier = Modifier.fillMaxSize(),
		shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
		tonalElevation = 0.dp,
		shadowElevation = 0.dp
	) {
		Column(verticalArrangement = Arrangement.Top) {
			Box(
				modifier = Modifier
					.height(164.dp)
					.fillMaxWidth()
					.padding(24.dp)) {
				Column(horizontalAlignment = Alignment.CenterHorizontally,
					verticalArrangement = Arrangement.Top) {
					Text(
						text = stringResource(title),
						modifier = Modifier
							.height(28.dp)
							.fillMaxWidth(),
						textAlign = TextAlign.Center,
						fontWeight = FontWeight.Bold,
						style = MaterialTheme.typography.titleLarge
					)
					Spacer(modifier = Modifier.fillMaxWidth().height(16.dp))
					Text(
						modifier = Modifier
							.height(72.dp)
							.fillMaxWidth(),
						text = stringResource(info),
						textAlign = TextAlign.Center,
						style = MaterialTheme.typography.bodyLarge
					)
				}
			}
			Row(
				horizontalArrangement = Arrangement.Center,
				verticalAlignment = Alignment.CenterVertically,
				modifier = Modifier
					.height(16.dp)
					.fillMaxWidth(),
			) {
				// One indicator per slide: the current position is 16 dp and filled with primary,
				// while the others are 12 dp outlines.
				for (i in 0..2) {
					if (position == i) {
						Box(
							modifier = Modifier
								.size(16.dp)
								.clip(RoundedCornerShape(2.dp))
								.background(MaterialTheme.colorScheme.primary)
								.border(1.dp, MaterialTheme.colorScheme.onSurface)
						)
					} else {
						Box(
							modifier = Modifier
								.size(12.dp)
								.clip(RoundedCornerShape(2.dp))
								.border(1.dp, MaterialTheme.colorScheme.onSurface)
						)
					}

					// A spacer follows every indicator, including the last one.
					Spacer(modifier = Modifier.size(16.dp))
				}
			}
			Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
			// The container uses onSurface, and the label in boardingButtonLabel is coloured
			// onPrimary to contrast with it.
			TextButton(
				onClick = {
					onNextClick(position, onNext)
				},
				modifier = Modifier
					.height(52.dp)
					.fillMaxWidth()
					.padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 0.dp),
				shape = RoundedCornerShape(4.dp),
				colors = ButtonDefaults.buttonColors(
					containerColor = MaterialTheme.colorScheme.onSurface,
				),
				contentPadding = PaddingValues(
					start = 24.dp,
					top = 0.dp,
					end = 24.dp,
					bottom = 0.dp
				)
			) {
				boardingButtonLabel()
			}
		}
	}

}

/**
 * The next button moves one page on; after the last slide that is the login page.
 */
private fun onNextClick(position: Int, onNext: (Int) -> kotlinx.coroutines.Job) {
	// The Job returned by onNext is ignored, so the click does not wait for the scroll to finish.
	onNext(position + 1)
}

@Composable
private fun boardingButtonLabel() {
	// Only the text is styled here; the button's shape, padding and container colour come from
	// OnBoardingInfo.
	Text(
		text = stringResource(R.string.OnBoardingNext),
		color = MaterialTheme.colorScheme.onPrimary,
		fontWeight = FontWeight.Bold,
		style = MaterialTheme.typography.titleMedium
	)
}
