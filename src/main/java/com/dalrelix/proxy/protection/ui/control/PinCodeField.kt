/*
 * Renders a fixed-length numeric PIN entry as one BasicTextField whose decoration draws a bordered
 * cell per digit. The caller owns the text: each accepted edit goes to onPinChange, and the cells
 * redraw from the pinValue passed back. CharView colors each cell from its index relative to the
 * text length and the error flag. The Done key only forwards to onDone.
 */
package com.dalrelix.proxy.protection.ui.control

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

@Composable
fun PinCodeField(
    modifier: Modifier = Modifier,
    pinValue: String,
    pinCount: Int = 6,
    onPinChange: (String, Boolean) -> Unit,
    onDone: () -> Unit,
    isPinError: Boolean,
    width: Dp,
    height: Dp,
    fontSize: TextUnit
) {

    // Keyed on Unit, this check runs once on first composition, so a later pinValue longer than
    // pinCount is not checked again here.
    LaunchedEffect(Unit) {
        if (pinValue.length > pinCount) {
            throw IllegalArgumentException("Incorrect text value: $pinCount characters")
        }
    }
    // The value is rebuilt on every recomposition with the caret at the end, so any caret moves
    // are reset and the caret sits after the last digit.
    val textValue = TextFieldValue(text = pinValue, selection = TextRange(pinValue.length))
    BasicTextField(
        value = textValue,
        modifier = modifier,
        onValueChange = {
            if (it.text.length <= pinCount) {
                // Edits longer than pinCount are dropped without a callback, so the field keeps
                // showing the old value. The flag is true only when the text is exactly full, for
                // example 6 of 6 digits.
                onPinChange(
                    it.text, it.text.length == pinCount
                )
            }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = {
            onDone()
        }),
        decorationBox = {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Every cell shares the same text, size and error settings, so only the index
                // varies between calls.
                val charArea = @Composable { index: Int ->
                    CharView(
                        index = index,
                        text = pinValue,
                        width = width,
                        height = height,
                        fontSize = fontSize,
                        showError = isPinError
                    )
                }
                repeat(pinCount) { index ->
                    charArea(index)
                    // With pinCount 6, (6 - 1) / 2 = 2, so the wide gap follows the third cell (3
                    // + 3). With 5 it also falls after index 2 (3 + 2). No spacer follows the last
                    // cell.
                    if (index < pinCount - 1) {
                        // A wider gap in the middle splits the cells into two groups
                        Spacer(
                            modifier = if (index == (pinCount - 1) / 2) Modifier.width(16.dp)
                            else Modifier.width(8.dp)
                        )
                    }
                }
            }
        }
    )

}

@Composable
private fun CharView(
    index: Int,
    text: String,
    width: Dp,
    height: Dp,
    fontSize: TextUnit,
    showError: Boolean
) {
    // The cell whose index equals the text length is the next one to fill. For "12" that is cell
    // 2, and no cell counts as focused once all are full.
    val isFocused = text.length == index
    val char = when {
        index >= text.length -> ""
        else -> text[index].toString()
    }
    Text(
        text = char,
        modifier = Modifier
            .width(width)
            .height(height)
            .border(
                1.dp,
                when {
                    // The error color overrides the focused and filled states for every cell at
                    // once.
                    showError -> MaterialTheme.colorScheme.error
                    isFocused || (char.isNotEmpty()) -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.outlineVariant
                },
                RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
        color = when {
            showError -> MaterialTheme.colorScheme.error
            isFocused || (char.isNotEmpty()) -> MaterialTheme.colorScheme.primary
            else -> MaterialTheme.colorScheme.outlineVariant
        },
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleLarge
    )
}
