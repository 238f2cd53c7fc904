package com.dalrelix.proxy.protection

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: the host that runs the app here (README, "Run the app"). It starts the API server
 * stand-in, launches MainActivity under Robolectric and prints what the screen shows once the
 * splash has routed on.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        TestServer.ensureStarted()
        ActivityScenario.launch(MainActivity::class.java).use {
            val end = System.currentTimeMillis() + 3_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                compose.waitForIdle()
            }
            println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        }
    }
}
