package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Dimension resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class DimenIds {

    public static int SPACING = R.dimen.spacing;
}
