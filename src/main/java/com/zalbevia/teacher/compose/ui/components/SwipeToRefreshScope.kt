/*
 * Holds one composable slot, loadMoreIndicator; as a data class, equality compares that lambda.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.runtime.Composable

data class SwipeToRefreshScope(val loadMoreIndicator: @Composable () -> Unit)
