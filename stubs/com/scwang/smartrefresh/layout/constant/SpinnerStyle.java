// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh): how a header/footer moves with the pull.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /**
     * Only Translate is here; the library also has Scale, FixedBehind, FixedFront and MatchLayout.
     */
    Translate
}
