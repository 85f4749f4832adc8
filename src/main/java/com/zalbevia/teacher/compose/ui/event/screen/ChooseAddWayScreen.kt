/*
 * Shows a screen with a header and two tappable coloured cards that lead to either the task screen
 * or the book-choosing screen. ChooseAddWayScreen lays out the cards and gives each one a
 * navigation lambda. ChooseCard draws one fixed-size rounded card with a label and an icon. Every
 * size is a design value multiplied by ratio.
 */
package com.zalbevia.teacher.compose.ui.event.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

@Composable
fun ChooseAddWayScreen(navController: NavController) {

    val context = LocalContext.current

    Column {
        // Back pops the current entry, so the user returns to whatever destination opened this
        // screen.
        Header(title = stringResource(id = R.string.te_choose_add_content_way),onClickBack = {
            navController.popBackStack()
        })

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ChooseCard(
                text = "手动选择",
                imageId = R.drawable.ic_shoudongxuanze,
                backgroundColor = Color(0xFF32DABA)
            ){
                // Navigating pushes EventTask onto the back stack, so going back from that screen
                // lands here again.
                navController.navigate(Screen.EventTask.route)
            }
            // In this Column only the height of the square spacer separates the two cards.
            Spacer(modifier = Modifier.size((32 * ratio).dp))
            ChooseCard(
                text = "从书本快速导入",
                imageId = R.drawable.ic_shubendaoru,
                backgroundColor = Color(0xFFFFC60D)
            ){
                navController.navigate(Screen.ChooseBook.route)
            }
        }
    }


}

@Composable
@Preview(
)
/**
 * Renders one card alone; onClick is left at its empty default.
 */
fun PreviewChooseCard() {
    ChooseCard(
        text = "手动选择",
        imageId = R.drawable.ic_shoudongxuanze,
        backgroundColor = Color(0xFFFFC60D)
    )
}

/**
 * onClick defaults to a no-op so callers such as the preview can omit it.
 */
@Composable
fun ChooseCard(
    text: String,
    imageId: Int,
    backgroundColor: Color,
    onClick: () -> Unit = {},
) {
    Row(
        modifier = Modifier
            .noRippleClickable {
                onClick()
            }
            .background(backgroundColor, RoundedCornerShape((12 * ratio).dp))
            .width((347 * ratio).dp)
            .height((200 * ratio).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.size((41 * ratio).dp))
        // At most two lines fit in the fixed width, and a longer label is cut with an ellipsis.
        Text(
            text = text,
            modifier = Modifier.width((142 * ratio).dp),
            color = Color(0xFFFFFFFF),
            fontSize = 28.rsp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 40.rsp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        // The row content totals 41+142+32+100 = 315 of the card's 347 units, leaving 32*ratio of
        // space at the right edge.
        Spacer(modifier = Modifier.size((32 * ratio).dp))
        // With a null contentDescription, accessibility services skip the icon and announce only
        // the text.
        Image(painter = painterResource(id = imageId), contentDescription = null, modifier = Modifier.size(size = (100 * ratio).dp))
    }
}
