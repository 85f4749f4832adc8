/*
 * Draws one book as a fixed-width column holding a cover image and an optional name, and reports
 * taps and long presses on the whole column. Sizes are scaled by ratio and font sizes use rsp.
 * Gestures and accessibility actions go through the same two callbacks, so both paths behave
 * alike.
 */
package com.zalbevia.teacher.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

/**
 * One book of a book grid or row: the cover from [url] and, unless [hideName], the book name
 * [item] under it in up to two lines. The width fits three books in a row of the design width.
 */
@Composable
fun BookItem(
    item: String?,
    url: String?,
    hideName: Boolean = false,
    onTap: () -> Unit = {},
    onLongPress: () -> Unit = {}
) {
    // The pointerInput block is keyed on Unit and so never restarts. Reading the callbacks through
    // these states makes it call the latest lambdas the caller passes, not those of the first
    // composition.
    val currentOnTap by rememberUpdatedState(onTap)
    val currentOnLongPress by rememberUpdatedState(onLongPress)
    Column(
        modifier = Modifier
            .width(107.dp * ratio)
            .pointerInput(Unit) {
                detectTapGestures(
                    onTap = { currentOnTap() },
                    onLongPress = { currentOnLongPress() }
                )
            }
            // the same tap and long press for accessibility services
            .semantics(mergeDescendants = true) {
                // Returning true reports the action as handled. mergeDescendants makes the column
                // one accessibility node, so the cover's description and the name are read
                // together.
                onClick { currentOnTap(); true }
                onLongClick { currentOnLongPress(); true }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The cover is always 107 by 143 design units, cropped to fill. It is clipped to rounded
        // corners before the background is applied, so the grey fill shown while loading also
        // takes the rounded shape.
        AsyncImage(
            model = url,
            contentDescription = item,
            modifier = Modifier
                .width(107.dp * ratio)
                .height(143.dp * ratio)
                .clip(RoundedCornerShape(6.dp * ratio))
                .background(Color(0xFFF6F7F9)),
            placeholder = painterResource(R.drawable.img_default),
            error = painterResource(R.drawable.img_default),
            contentScale = ContentScale.Crop
        )
        // Hiding the name also drops the spacer, so the item is then exactly the cover's height.
        if (!hideName) {
            Spacer(modifier = Modifier.size(8.dp * ratio))
            // A null name draws an empty text, and longer names stop after two lines with an
            // ellipsis.
            Text(
                text = item ?: "",
                color = Color(0xFF4D4D4D),
                fontSize = 14.rsp,
                lineHeight = 20.rsp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Design-time preview with no cover url.
 */
@Preview(showBackground = true)
@Composable
fun BookItemPreview() {
    BookItem(item = "新概念英语第一册", url = null)
}
