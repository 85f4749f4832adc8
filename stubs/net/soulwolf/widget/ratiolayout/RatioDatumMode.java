// Stand-in for RatioLayout (net.soulwolf.widget.ratiolayout.RatioDatumMode): which side of a ratio layout is
// the datum (its measured size kept) and which one follows the ratio.
package net.soulwolf.widget.ratiolayout;

public enum RatioDatumMode {
    DATUM_AUTO,
    DATUM_WIDTH,
    DATUM_HEIGHT
}
