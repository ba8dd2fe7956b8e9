package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Styleables (int[]) and their attribute indexes under the names the code uses, set from the aapt-made R.
 */
public abstract class ResourceAttrs {

    public static int[] titledCardLayout = R.styleable.TitledCardLayout;
    public static int titledCardLayoutTitle = R.styleable.TitledCardLayout_title;
    public static int titledCardLayoutHasIcon = R.styleable.TitledCardLayout_hasIcon;
    public static int[] aboutItem = R.styleable.AboutItem;
    public static int aboutItemTitle = R.styleable.AboutItem_title;
    public static int aboutItemSubtitle = R.styleable.AboutItem_subtitle;
    public static int aboutItemIcon = R.styleable.AboutItem_icon;
    public static int[] colorSelectionRow = R.styleable.ColorSelectionRow;
    public static int colorSelectionRowColor = R.styleable.ColorSelectionRow_color;
    public static int[] seekBarRow = R.styleable.SeekBarRow;
    public static int seekBarRowMax = R.styleable.SeekBarRow_max;
    public static int[] switchRow = R.styleable.SwitchRow;
    public static int switchRowOn = R.styleable.SwitchRow_on;
    public static int[] textSegmentedControlRow = R.styleable.TextSegmentedControlRow;
    public static int textSegmentedControlRowFullWidth = R.styleable.TextSegmentedControlRow_fullWidth;
    public static int textSegmentedControlRowTextArray = R.styleable.TextSegmentedControlRow_textArray;
    public static int textSegmentedControlRowItemWidth = R.styleable.TextSegmentedControlRow_itemWidth;
    public static int textSegmentedControlRowItemHeight = R.styleable.TextSegmentedControlRow_itemHeight;
    public static int[] twoColorSelectionRow = R.styleable.TwoColorSelectionRow;
    public static int twoColorSelectionRowColor1 = R.styleable.TwoColorSelectionRow_color1;
    public static int twoColorSelectionRowColor2 = R.styleable.TwoColorSelectionRow_color2;
}
