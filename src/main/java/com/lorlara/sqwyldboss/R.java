package com.lorlara.sqwyldboss;

public final class R {

    public static final class xml {
        public static final int config = 2131034112;
    }

    public static final class styleable {
        public static final int[] CropImageView = {attr.highlightColor, attr.showThirds, attr.showCircle, attr.showHandles};
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showCircle = 2;
        public static final int CropImageView_showHandles = 3;
        public static final int CropImageView_showThirds = 1;
        public static final int[] ProgressWheel = {attr.matProg_progressIndeterminate, attr.matProg_barColor, attr.matProg_rimColor, attr.matProg_rimWidth, attr.matProg_spinSpeed, attr.matProg_barSpinCycleTime, attr.matProg_circleRadius, attr.matProg_fillRadius, attr.matProg_barWidth, attr.matProg_linearProgress};
        public static final int ProgressWheel_matProg_barColor = 1;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
        public static final int ProgressWheel_matProg_barWidth = 8;
        public static final int ProgressWheel_matProg_circleRadius = 6;
        public static final int ProgressWheel_matProg_fillRadius = 7;
        public static final int ProgressWheel_matProg_linearProgress = 9;
        public static final int ProgressWheel_matProg_progressIndeterminate = 0;
        public static final int ProgressWheel_matProg_rimColor = 2;
        public static final int ProgressWheel_matProg_rimWidth = 3;
        public static final int ProgressWheel_matProg_spinSpeed = 4;
        public static final int[] Rotate3dAnimation = {attr.rollType, attr.fromDeg, attr.toDeg, attr.pivotX, attr.pivotY};
        public static final int Rotate3dAnimation_fromDeg = 1;
        public static final int Rotate3dAnimation_pivotX = 3;
        public static final int Rotate3dAnimation_pivotY = 4;
        public static final int Rotate3dAnimation_rollType = 0;
        public static final int Rotate3dAnimation_toDeg = 2;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int Crop = 2131230722;
        public static final int Crop_ActionButton = 2131230723;
        public static final int Crop_ActionButtonText = 2131230724;
        public static final int Crop_ActionButtonText_Cancel = 2131230725;
        public static final int Crop_ActionButtonText_Done = 2131230726;
        public static final int Crop_DoneCancelBar = 2131230727;
        public static final int alert_dialog = 2131230728;
        public static final int dialog_blue_button = 2131230729;
    }

    public static final class string {
        public static final int LOADING = 2131099653;
        public static final int activity_name = 2131099654;
        public static final int app_name = 2131099655;
        public static final int crop__cancel = 2131099648;
        public static final int crop__done = 2131099649;
        public static final int crop__pick_error = 2131099650;
        public static final int crop__saving = 2131099651;
        public static final int crop__wait = 2131099652;
        public static final int dialog_cancel = 2131099656;
        public static final int dialog_default_title = 2131099657;
        public static final int dialog_ok = 2131099658;
        public static final int launcher_name = 2131099659;
    }

    public static final class layout {
        public static final int alert_dialog = 2130903040;
        public static final int crop__activity_crop = 2130903041;
        public static final int crop__layout_done_cancel = 2130903042;
        public static final int qrcode_layout = 2130903043;
    }

    public static final class id {
        public static final int always = 2131361792;
        public static final int btn_cancel = 2131361815;
        public static final int btn_done = 2131361816;
        public static final int cancel_button = 2131361811;
        public static final int changing = 2131361793;
        public static final int confirm_button = 2131361812;
        public static final int content_text = 2131361810;
        public static final int crop_image = 2131361814;
        public static final int custom_image = 2131361799;
        public static final int done_cancel_bar = 2131361813;
        public static final int error_frame = 2131361800;
        public static final int error_x = 2131361801;
        public static final int loading = 2131361798;
        public static final int mask_left = 2131361804;
        public static final int mask_right = 2131361803;
        public static final int never = 2131361794;
        public static final int progressWheel = 2131361808;
        public static final int progress_dialog = 2131361807;
        public static final int qrdecoderview = 2131361817;
        public static final int success_frame = 2131361802;
        public static final int success_tick = 2131361805;
        public static final int title_text = 2131361809;
        public static final int warning_frame = 2131361806;
        public static final int x = 2131361795;
        public static final int y = 2131361796;
        public static final int z = 2131361797;
    }

    public static final class drawable {
        public static final int blue_button_background = 2130837504;
        public static final int crop__divider = 2130837505;
        public static final int crop__ic_cancel = 2130837506;
        public static final int crop__ic_done = 2130837507;
        public static final int crop__selectable_background = 2130837508;
        public static final int crop__texture = 2130837509;
        public static final int crop__tile = 2130837510;
        public static final int dialog_background = 2130837511;
        public static final int error_center_x = 2130837512;
        public static final int error_circle = 2130837513;
        public static final int gray_button_background = 2130837514;
        public static final int ic_launcher = 2130837515;
        public static final int icon = 2130837516;
        public static final int red_button_background = 2130837517;
        public static final int screen = 2130837518;
        public static final int success_bow = 2130837519;
        public static final int success_circle = 2130837520;
        public static final int warning_circle = 2130837521;
        public static final int warning_sigh = 2130837522;
    }

    public static final class dimen {
        public static final int alert_width = 2131165185;
        public static final int common_circle_width = 2131165186;
        public static final int crop__bar_height = 2131165184;
        public static final int progress_circle_radius = 2131165187;
    }

    public static final class color {
        public static final int blue_btn_bg_color = 2131296257;
        public static final int blue_btn_bg_pressed_color = 2131296258;
        public static final int button_text_color = 2131296259;
        public static final int crop__button_bar = 2131296260;
        public static final int crop__button_text = 2131296261;
        public static final int crop__selector_focused = 2131296262;
        public static final int crop__selector_pressed = 2131296256;
        public static final int error_stroke_color = 2131296263;
        public static final int float_transparent = 2131296264;
        public static final int gray_btn_bg_color = 2131296265;
        public static final int gray_btn_bg_pressed_color = 2131296266;
        public static final int material_blue_grey_80 = 2131296267;
        public static final int material_blue_grey_90 = 2131296268;
        public static final int material_blue_grey_95 = 2131296269;
        public static final int material_deep_teal_20 = 2131296270;
        public static final int material_deep_teal_50 = 2131296271;
        public static final int orange_btn_bg_color = 2131296272;
        public static final int orange_btn_bg_pressed_color = 2131296273;
        public static final int red_btn_bg_color = 2131296274;
        public static final int red_btn_bg_pressed_color = 2131296275;
        public static final int success_stroke_color = 2131296276;
        public static final int sweet_dialog_bg_color = 2131296277;
        public static final int text_color = 2131296278;
        public static final int trans_success_stroke_color = 2131296279;
        public static final int warning_stroke_color = 2131296280;
    }

    public static final class attr {
        public static final int cropImageStyle = 2130771968;
        public static final int fromDeg = 2130771984;
        public static final int highlightColor = 2130771969;
        public static final int matProg_barColor = 2130771974;
        public static final int matProg_barSpinCycleTime = 2130771978;
        public static final int matProg_barWidth = 2130771981;
        public static final int matProg_circleRadius = 2130771979;
        public static final int matProg_fillRadius = 2130771980;
        public static final int matProg_linearProgress = 2130771982;
        public static final int matProg_progressIndeterminate = 2130771973;
        public static final int matProg_rimColor = 2130771975;
        public static final int matProg_rimWidth = 2130771976;
        public static final int matProg_spinSpeed = 2130771977;
        public static final int pivotX = 2130771986;
        public static final int pivotY = 2130771987;
        public static final int rollType = 2130771983;
        public static final int showCircle = 2130771971;
        public static final int showHandles = 2130771972;
        public static final int showThirds = 2130771970;
        public static final int toDeg = 2130771985;
    }

    public static final class anim {
        public static final int error_frame_in = 2130968576;
        public static final int error_x_in = 2130968577;
        public static final int modal_in = 2130968578;
        public static final int modal_out = 2130968579;
        public static final int success_bow_roate = 2130968580;
        public static final int success_mask_layout = 2130968581;
    }
}
