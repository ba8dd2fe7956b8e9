package app.common;

import com.symezo.app.ledscreen.R;

/**
 * Layout resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class LayoutIds {

    public static int activityArtList = R.layout.activity_art_list;
    public static int ART_BOARD = R.layout.art_board;
    public static int ART_LIST = R.layout.art_list;
    public static int ART_ITEM = R.layout.art_item;
    public static int confirmDialog = R.layout.confirm_dialog;
    public static int infoDialog = R.layout.info_dialog;
    public static int brushPickerDialog = R.layout.brush_picker_dialog;
    public static int brushItem = R.layout.brush_item;
    public static int brushSizeDialog = R.layout.brush_size_dialog;
    public static int deviceItem = R.layout.device_item;
    public static int textRow = R.layout.text_row;
    public static int labelButton = R.layout.label_button;
    public static int buttonFrame = R.layout.button_frame;
    public static int dialog_activation = R.layout.dialog_activation;
    public static int textScrollPlay = R.layout.text_scroll_play;
    public static int ART_PLAY = R.layout.art_play;
    public static int clock = R.layout.clock;
    public static int activityMain = R.layout.activity_main;
    public static int fragmentColorPicker = R.layout.fragment_color_picker;
    public static int gifShareDialog = R.layout.gif_share_dialog;
    public static int titledCard = R.layout.titled_card;
    public static int colorListRow = R.layout.color_list_row;
    public static int colorSelectionRow = R.layout.color_selection_row;
    public static int gradientListRow = R.layout.gradient_list_row;
    public static int seekBarRow = R.layout.seek_bar_row;
    public static int switchRow = R.layout.switch_row;
    public static int colorPicker = R.layout.color_picker;
    public static int imageText = R.layout.image_text;
    public static int borderMarqueeConfigRow = R.layout.border_marquee_config_row;
    public static int segmentedGroup = R.layout.segmented_group;
    public static int segmentedButton = R.layout.segmented_button;
    public static int twoColorSelectionRow = R.layout.two_color_selection_row;
    public static int fragment_art_settings = R.layout.fragment_art_settings;
    public static int welcome = R.layout.welcome;
    public static int fragmentPrideRel = R.layout.fragment_pride_rel;
    public static int settings = R.layout.settings;
    public static int about = R.layout.about;
}
