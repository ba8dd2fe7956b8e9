package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Drawable resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class DrawableIds {

    public static int artPlayBackground = R.drawable.art_play_background;
    public static int noticeIcon = R.drawable.notice_icon;
    public static int VIP_BADGE = R.drawable.vip_badge;
    public static int LOCK_ICON = R.drawable.lock_icon;
    public static int defaultAvatar = R.drawable.default_avatar;
    public static int pointCircle = R.drawable.point_circle;
    public static int pointRect = R.drawable.point_rect;
    public static int pointStar = R.drawable.point_star;
    public static int pointFlower = R.drawable.point_flower;
    public static int pointFish = R.drawable.point_fish;
    public static int pointTree = R.drawable.point_tree;
    public static int pointChicken = R.drawable.point_chicken;
}
