/*
 * Builds styled help text, a resource string followed by a tagged link, and provides a text size
 * that cancels out the user's font scale.
 */
package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.dalrelix.proxy.protection.R

@Composable
fun manualHelpText(linkName: String, colorLink: Color, url: String, isUnderline: Boolean): AnnotatedString {

    val textStart = stringResource(id = R.string.configTextStart)

    return buildAnnotatedString {
        // Построение строки с аннотацией
        append(text = textStart)
        append(" ")

        // Добавление аннотации для ссылки
        pushStringAnnotation(tag = "link", annotation = url)
        // Only linkName gets the link color and the optional underline, so the start text keeps
        // the default style.
        withStyle(
            style = if (isUnderline)
                SpanStyle(color = colorLink, textDecoration = TextDecoration.Underline)
            else
                SpanStyle(color = colorLink)
        ) { append(linkName) }
        // Closes the annotation opened above, so the link tag and URL cover only linkName.
        pop()
    }
}

// Text size that ignores the system font scale
val TextUnit.nonScaledSp: TextUnit
    /**
     * Example: 16 with a fontScale of 1.5 becomes about 10.67sp, which the system scales back up
     * to 16 on screen.
     */
    @Composable
    get() = (value / LocalDensity.current.fontScale).sp
