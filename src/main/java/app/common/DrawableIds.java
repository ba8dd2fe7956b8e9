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
}
