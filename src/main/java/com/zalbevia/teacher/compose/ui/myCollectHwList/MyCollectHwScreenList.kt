/*
 * Shows a full-screen column with a header and a fragment-hosted list below it. The header's back
 * action finishes the hosting activity. Both the header and the container cast the local context,
 * so this screen must run inside a FragmentActivity.
 */
package com.zalbevia.teacher.compose.ui.myCollectHwList

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import com.zalbevia.teacher.compose.ui.components.FragmentContainer
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.fragment.CollectHwListFragment

@Composable
fun MyCollectHwScreen() {
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Header(title = "我的收藏练习", onClickBack = { (context as Activity).finish() })
        // The container passes its id to this lambda, which adds a fresh CollectHwListFragment
        // into that container.
        FragmentContainer(fragmentManager = (context as FragmentActivity).supportFragmentManager) { containerId ->
            add(containerId, CollectHwListFragment())
        }
    }
}
