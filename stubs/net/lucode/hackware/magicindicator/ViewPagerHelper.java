// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.ViewPagerHelper): ties a ViewPager's page
// changes to a MagicIndicator.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        // Unlike the library's bind, this one pushes the current page straight away, and it
        // forwards only page selection, not scrolling.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
