// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark drawn under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * The library's indicator is told a page index along with scroll and position data, not the
 * selected title view.
 */
public interface IPagerIndicator {
    /** Moves the mark under this title view (null: no title). */
    void onPageSelected(View titleView);
}
