package app.common;

import com.symezo.app.ledscreen.R;

/**
 * String resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class StringRes {

    public static int default_led_text = R.string.default_led_text;
    public static int defaultScrollText = R.string.defaultScrollText;
}
