package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Icon (drawable) resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class IconResources {

    public static int chicken = R.drawable.point_chicken;
    public static int flower = R.drawable.point_flower;
    public static int star = R.drawable.point_star;
    public static int fish = R.drawable.point_fish;
    public static int tree = R.drawable.point_tree;
    public static int heart = R.drawable.point_heart;
}
