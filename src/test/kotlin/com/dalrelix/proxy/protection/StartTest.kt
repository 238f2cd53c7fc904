package com.dalrelix.proxy.protection

import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstLaunchGoesFromTheSplashToTheFirstSlide() {
        launch()
        waitForText(text(R.string.OnBoardintTitle1))
        waitForText(text(R.string.OnBoardintInfo1))
    }
}
