/*
 * Shows the app's menu as a fixed-height top bar above a body panel whose content follows a local
 * string state. That state starts at "main", which shows MenuContent; MenuContent's callback can
 * switch it to "docs" or "account". The top bar's back callback reads the same state, so both
 * parts stay in step without the view model. Leaving the menu goes through the NavController to
 * the main screen.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.ui.fragments.AccountInfo
import com.dalrelix.proxy.protection.ui.fragments.LegalDocs
import com.dalrelix.proxy.protection.ui.fragments.MenuContent
import com.dalrelix.proxy.protection.ui.fragments.MenuTopBar
import com.dalrelix.proxy.protection.ui.utils.TOP_BAR_MARGIN
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
fun MainMenuScreen(navController: NavController, model: MainViewModel) {
    // Converted once from pixels, this margin sets both the bar's top offset and part of the
    // body's offset.
    val topBarMargin = pxToDp(TOP_BAR_MARGIN)
    // Plain remember keeps this across recompositions only, so the menu reopens at "main" once the
    // screen leaves composition.
    var selectedMenu by remember { mutableStateOf("main") }

    ConstraintLayout(modifier = Modifier
        .fillMaxSize()
        .zIndex(5f)
    ) {
        val(menuTopBar, body) = createRefs()

        Box(
            modifier =
            Modifier.constrainAs(menuTopBar) {
                top.linkTo(parent.top, margin = topBarMargin)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            .fillMaxWidth()
            .height(64.dp)
        ) {
            MenuTopBar(
                navController,
                selectedMenu,
            ) {
                // Back from a sub-page returns to the menu; back from the menu leaves to the main screen
                when (selectedMenu) {
                    "account", "docs" -> {
                        selectedMenu = "main"
                    }
                    "main" -> {
                        // With inclusive set to false the main screen stays on the stack;
                        // popBackStack returns false when that route is absent, and only then is a
                        // new copy pushed.
                        if (!navController.popBackStack(NavRoutes.MainScreen.route, false)) navController.navigate(NavRoutes.MainScreen.route)
                    }
                }
            }
        }

        Surface(
            modifier = Modifier
                .constrainAs(body) {
                    start.linkTo(parent.start)
                    // The body starts topBarMargin plus the bar's own 64dp below the bar's bottom;
                    // with a 16dp margin the bar spans 16 to 80dp and the body starts at 160dp.
                    top.linkTo(menuTopBar.bottom, margin = topBarMargin + 64.dp)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                }
                .fillMaxSize(),
            shape = RoundedCornerShape(10.dp,
                10.dp,
                0.dp,
                0.dp)
        ) {
            // A value outside these three cases leaves the body empty.
            when(selectedMenu) {
                "main" -> MenuContent(navController, model) {
                    selectedMenu = it
                }
                "docs" -> LegalDocs()
                "account" -> AccountInfo(navController, model)
            }
        }
    }
}
