package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Colour resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class ColorRes {

    public static int clockText = R.color.clockText;
    public static int scrollFont = R.color.scrollFont;
}
