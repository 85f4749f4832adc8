package com.zalbevia.teacher.compose.ui.components

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

@Composable
fun FragmentContainer(modifier: Modifier = Modifier,
                      fragmentManager: FragmentManager,
                      commit: FragmentTransaction.(containerId:Int)->Unit){
    // The id is kept across recreation and process death, so a restored fragment is found again
    // instead of being committed twice.
    val containerId = rememberSaveable { mutableStateOf(View.generateViewId()) }
    // The fragment leaves with the container, so coming back adds a fresh one instead of leaving
    // the old one behind in the manager.
    DisposableEffect(Unit) {
        onDispose {
            fragmentManager.findFragmentById(containerId.value)?.let { fragmentManager.commit(true) { remove(it) } }
        }
    }
    AndroidView(
        factory = { context ->
            // Reuse the view of a fragment already attached to this container,
            // detaching it from its previous parent first.
            fragmentManager.findFragmentById(containerId.value)?.view?.apply {
                (parent as? ViewGroup)?.removeView(this)
            }
                ?: FragmentContainerView(context)
                    .apply {
                        // The saved id lets the fragment be found again by findFragmentById.
                        id = containerId.value

                        // The transaction is committed only when a new container is created; a
                        // reused fragment view skips it.
                        fragmentManager.commit{
                            commit(this,id)
                        }
                    }
        },
        modifier = modifier,
        update = {
        }
    )
}

/**
 * With allowStateLoss false, commit throws if called after the manager has saved its state.
 */
inline fun FragmentManager.commit (allowStateLoss: Boolean = false, body: FragmentTransaction.() -> Unit) {
    val fragmentTransaction = beginTransaction()
    fragmentTransaction.body()
    if (allowStateLoss) {
        fragmentTransaction.commitAllowingStateLoss()
    } else {
        fragmentTransaction.commit()
    }
}
