package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Layout resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class LayoutIds {

}
