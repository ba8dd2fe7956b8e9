package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Colour resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class ColorRes {

    public static int clockText = R.color.clockText;
    public static int scrollFont = R.color.scrollFont;
    public static int link = R.color.link;
    public static int DEFAULT_BRUSH_COLOR = R.color.default_brush_color;
    public static int PICKER_BUTTON_COLOR = R.color.picker_button_color;
    public static int brushPreviewColor = R.color.brush_preview_color;
    public static int defaultFontColor = R.color.default_font_color;
    public static int presetColor1 = R.color.color0;
    public static int presetColor2 = R.color.color1;
    public static int presetColor3 = R.color.color2;
    public static int presetColor4 = R.color.color3;
    public static int presetColor5 = R.color.color4;
    public static int presetColor6 = R.color.color5;
    public static int preset1Foreground = R.color.preset1_foreground;
    public static int preset1Background = R.color.preset1_background;
    public static int preset2Foreground = R.color.preset2_foreground;
    public static int preset2Background = R.color.preset2_background;
    public static int preset3Foreground = R.color.preset3_foreground;
    public static int preset3Background = R.color.preset3_background;
    public static int preset4Foreground = R.color.preset4_foreground;
    public static int preset4Background = R.color.preset4_background;
    public static int preset5Foreground = R.color.preset5_foreground;
    public static int preset5Background = R.color.preset5_background;
    public static int preset6Foreground = R.color.preset6_foreground;
    public static int preset6Background = R.color.preset6_background;
    public static int defaultRowColor = R.color.default_row_color;
    public static int defaultColor = R.color.default_color;
    public static int ICON_TINT = R.color.icon_tint;
    public static int WHITE = R.color.white;
    public static int gridLine = R.color.gridLine;
}
