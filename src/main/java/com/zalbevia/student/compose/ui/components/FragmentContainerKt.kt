/*
 * Embeds a fragment in Compose. FragmentContainer keeps a generated view id across recomposition
 * and saved state. Its AndroidView factory either reuses the view of a fragment already registered
 * under that id, or creates a container view with that id and runs the caller's commit lambda
 * inside a new transaction. The commit extension begins a transaction, applies the body, then
 * commits, allowing state loss only on request.
 */
package com.zalbevia.student.compose.ui.components

import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

@Composable
fun FragmentContainer(
    modifier: Modifier = Modifier,
    fragmentManager: FragmentManager,
    commit: FragmentTransaction.(containerId: Int) -> Unit,
) {
    // Restoring the same id after recreation lets findFragmentById find the fragment the manager
    // restored.
    val containerId = rememberSaveable { mutableStateOf(View.generateViewId()) }
    AndroidView(
        modifier = modifier,
        factory = {
            // Reuse the view of a fragment already placed in this container, detaching it from its old parent
            fragmentManager.findFragmentById(containerId.value)?.view?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                view
            } ?: FragmentContainerView(it).apply {
                id = containerId.value
                // Uses the default allowStateLoss of false.
                fragmentManager.commit {
                    commit(id)
                }
            }
        },
        update = {}
    )
}

fun FragmentManager.commit(
    allowStateLoss: Boolean = false,
    body: FragmentTransaction.() -> Unit
) {
    beginTransaction().also { fragmentTransaction ->
        body(fragmentTransaction)
        if (allowStateLoss) {
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            fragmentTransaction.commit()
        }
    }
}
