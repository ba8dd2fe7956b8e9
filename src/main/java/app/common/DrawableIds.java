package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Drawable resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class DrawableIds {

}
