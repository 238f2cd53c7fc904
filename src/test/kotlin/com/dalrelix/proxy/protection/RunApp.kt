package com.dalrelix.proxy.protection

import android.os.Looper
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: the host that runs the app here (README, "Run the app"). It starts the API server
 * stand-in, launches MainActivity under Robolectric and prints what the screen shows once the
 * splash has routed on.
 */
class RunApp : AppTest() {
    @Test
    fun run() {
        launch()
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
        }
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
    }
}
