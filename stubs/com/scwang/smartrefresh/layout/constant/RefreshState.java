// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh): the states the layout passes through.
package com.scwang.smartrefresh.layout.constant;

/**
 * The library's enum has more states than these, such as PullDownCanceled and RefreshReleased.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    Refreshing,
    Loading,
    RefreshFinish,
    LoadFinish
}
