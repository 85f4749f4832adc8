/*
 * Draws a borderless text field whose decoration box lays an optional hint under the editable text
 * while the value is empty.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * A bare text field without underline or padding; [hintText] is shown in [hintTextStyle] while
 * the value is empty.
 */
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    hintText: String = "",
    hintTextStyle: TextStyle = textStyle
) {
    // decorationBox wraps the real editor, so the hint is drawn inside the field's own layout and
    // follows the given modifier.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.CenterStart) {
                // Both checks matter: typing one character removes the hint, and an empty hintText
                // composes no Text at all.
                if (value.isEmpty() && hintText.isNotEmpty()) {
                    Text(text = hintText, style = hintTextStyle)
                }
                // Called last in the Box, so the editor and its cursor sit above the hint, both at
                // the start edge and vertically centered.
                innerTextField()
            }
        }
    )
}
