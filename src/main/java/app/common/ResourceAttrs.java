package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Styleables (int[]) and their attribute indexes under the names the code uses, set from the aapt-made R.
 */
public abstract class ResourceAttrs {

}
