package app.common;

import com.symezo.app.ledscreen.R;

/**
 * String resource ids under the names the code uses, set from the aapt-made R.
 */
public abstract class StringRes {

    public static int default_led_text = R.string.default_led_text;
    public static int defaultScrollText = R.string.defaultScrollText;
    public static int picturesFolderName = R.string.picturesFolderName;
    public static int lockScreenDialogTitle = R.string.lockScreenDialogTitle;
    public static int lockScreenDialogMessage = R.string.lockScreenDialogMessage;
    public static int lockScreenDialogFaq = R.string.lockScreenDialogFaq;
    public static int lockScreenDialogSettings = R.string.lockScreenDialogSettings;
    public static int lockScreenDialogNotShow = R.string.lockScreenDialogNotShow;
    public static int unlock_title = R.string.unlock_title;
    public static int login_title = R.string.login_title;
    public static int eula = R.string.eula;
    public static int privacy = R.string.privacy;
    public static int eula_link = R.string.eula_link;
    public static int privacy_link = R.string.privacy_link;
    public static int agreement_text = R.string.agreement_text;
    public static int agree_terms_first = R.string.agree_terms_first;
    public static int wechat_not_installed = R.string.wechat_not_installed;
    public static int qr_loading = R.string.qr_loading;
    public static int qr_scan_prompt = R.string.qr_scan_prompt;
    public static int qr_scanned = R.string.qr_scanned;
    public static int qr_load_failed = R.string.qr_load_failed;
    public static int logging_in = R.string.logging_in;
    public static int login_failed = R.string.login_failed;
    public static int login_failed_code = R.string.login_failed_code;
    public static int login_success = R.string.login_success;
    public static int pay_sheet_title = R.string.pay_sheet_title;
    public static int privacy_title = R.string.privacy_title;
    public static int terms_title = R.string.terms_title;
    public static int noticeTitle = R.string.noticeTitle;
    public static int deleteUserSuccess = R.string.deleteUserSuccess;
    public static int deleteUserTitle = R.string.deleteUserTitle;
    public static int deleteUserMessage = R.string.deleteUserMessage;
    public static int confirm = R.string.confirm;
    public static int cancel = R.string.cancel;
    public static int borderMarqueeLocked = R.string.border_marquee_locked;
    public static int floatWindowLocked = R.string.float_window_locked;
    public static int saveGif = R.string.save_gif;
    public static int savedTo = R.string.saved_to;
    public static int gifCancelled = R.string.gif_cancelled;
    public static int gifProgress = R.string.gif_progress;
    public static int overlayPermissionMessage = R.string.overlay_permission_message;
    public static int openSettings = R.string.open_settings;
    public static int PROGRESS_MESSAGE = R.string.progress_message;
    public static int SAVE_FAILED = R.string.save_failed;
    public static int HELP_TITLE = R.string.help_title;
    public static int HELP_MESSAGE = R.string.help_message;
    public static int OK = R.string.ok;
    public static int CANCEL = R.string.cancel;
    public static int DELETE_MESSAGE = R.string.delete_message;
    public static int savingGifProgress = R.string.gif_progress;
    public static int gifSavedTo = R.string.saved_to;
    public static int floatWindowVipOnly = R.string.float_window_locked;
    public static int goToSettings = R.string.open_settings;
    public static int emptyTextHint = R.string.empty_text_hint;
    public static int gradientVipOnly = R.string.gradient_vip_only;
    public static int singleRowVipOnly = R.string.single_row_vip_only;
    public static int gifTitle = R.string.gif_title;
    public static int speed = R.string.speed;
    public static int resolution = R.string.resolution;
    public static int textSize = R.string.text_size;
    public static int blurRadius = R.string.blur_radius;
    public static int changeColorInterval = R.string.change_color_interval;
    public static int changeRowIntervalFormat = R.string.change_row_interval_format;
    public static int dateTemplate = R.string.date_template;
    public static int privacyTitle = R.string.privacyTitle;
    public static int privacyMessage = R.string.privacyMessage;
}
