// Stand-in for RatioLayout (net.soulwolf.widget.ratiolayout): the datum mode under the short name some callers
// use; a(b_2, ...) on the ratio layouts takes it like setRatio takes RatioDatumMode.
package net.soulwolf.widget.ratiolayout;

public enum b_2 {
    DATUM_WIDTH(RatioDatumMode.DATUM_WIDTH),
    DATUM_HEIGHT(RatioDatumMode.DATUM_HEIGHT);

    public final RatioDatumMode mode;

    b_2(RatioDatumMode mode) {
        this.mode = mode;
    }
}
