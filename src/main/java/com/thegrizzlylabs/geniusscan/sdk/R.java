package com.thegrizzlylabs.geniusscan.sdk;

/**
 * Convenience class that offers access to resource IDs.
 */
public final class R {

    private R() {
    }

    public static final class layout {

        public static final int scan_fragment = 2131427466;

        public static final int notification_action = 2131427445;
        public static final int notification_action_tombstone = 2131427446;
        public static final int notification_template_custom_big = 2131427453;
        public static final int notification_template_icon_group = 2131427454;
        public static final int notification_template_part_chronometer = 2131427458;
        public static final int notification_template_part_time = 2131427459;

        private layout() {
        }
    }

    public static final class id {

        public static final int overlay_surface = 2131231115;
        public static final int preview_surface_view = 2131231140;

        public static final int action_container = 2131230741;
        public static final int action_divider = 2131230743;
        public static final int action_image = 2131230744;
        public static final int action_text = 2131230751;
        public static final int actions = 2131230752;
        public static final int async = 2131230792;
        public static final int blocking = 2131230798;
        public static final int chronometer = 2131230857;
        public static final int forever = 2131230933;
        public static final int icon = 2131230944;
        public static final int icon_group = 2131230945;
        public static final int info = 2131230964;
        public static final int italic = 2131230976;
        public static final int line1 = 2131231005;
        public static final int line3 = 2131231006;
        public static final int normal = 2131231102;
        public static final int none = 2131231101;
        public static final int notification_background = 2131231103;
        public static final int notification_main_column = 2131231104;
        public static final int notification_main_column_container = 2131231105;
        public static final int right_icon = 2131231159;
        public static final int right_side = 2131231160;
        public static final int tag_transition_group = 2131231222;
        public static final int text = 2131231226;
        public static final int text2 = 2131231228;
        public static final int time = 2131231235;
        public static final int title = 2131231236;
        public static final int bottom = 2131230801;
        public static final int end = 2131230915;
        public static final int left = 2131231002;
        public static final int right = 2131231158;
        public static final int start = 2131231204;
        public static final int top = 2131231242;

        private id() {
        }
    }

    public static final class dimen {

        public static final int notification_action_icon_size = 2131099778;
        public static final int notification_action_text_size = 2131099779;
        public static final int notification_big_circle_margin = 2131099780;
        public static final int notification_content_margin_start = 2131099781;
        public static final int notification_large_icon_height = 2131099782;
        public static final int notification_large_icon_width = 2131099783;
        public static final int notification_main_column_padding_top = 2131099784;
        public static final int notification_media_narrow_margin = 2131099785;
        public static final int notification_right_icon_size = 2131099786;
        public static final int notification_right_side_padding_top = 2131099787;
        public static final int notification_small_icon_background_padding = 2131099788;
        public static final int notification_small_icon_size_as_large = 2131099789;
        public static final int notification_subtext_size = 2131099790;
        public static final int notification_top_pad = 2131099791;
        public static final int notification_top_pad_large_text = 2131099792;

        public static final int focus_indicator_size = 2131099762;
        public static final int focus_indicator_stroke_size = 2131099763;

        public static final int compat_button_inset_horizontal_material = 2131099755;
        public static final int compat_button_inset_vertical_material = 2131099756;
        public static final int compat_button_padding_horizontal_material = 2131099757;
        public static final int compat_button_padding_vertical_material = 2131099758;
        public static final int compat_control_corner_material = 2131099759;

        private dimen() {
        }
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131755276;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755279;
        public static final int TextAppearance_Compat_Notification_Time = 2131755282;
        public static final int TextAppearance_Compat_Notification_Title = 2131755284;
        public static final int TextAppearance_Compat_Notification_Info = 2131755277;
        public static final int Widget_Compat_NotificationActionContainer = 2131755416;
        public static final int Widget_Compat_NotificationActionText = 2131755417;

        public static final int Widget_Support_CoordinatorLayout = 2131755420;

        private style() {
        }
    }

    public static final class drawable {

        public static final int notification_bg = 2131165849;
        public static final int notification_bg_low = 2131165850;
        public static final int notification_bg_normal = 2131165853;
        public static final int notification_action_background = 2131165848;
        public static final int notification_bg_normal_pressed = 2131165854;
        public static final int notification_icon_background = 2131165855;
        public static final int notification_template_icon_bg = 2131165856;
        public static final int notification_template_icon_low_bg = 2131165857;
        public static final int notification_tile_bg = 2131165858;
        public static final int notify_panel_notification_icon_bg = 2131165859;
        public static final int notification_bg_low_normal = 2131165851;
        public static final int notification_bg_low_pressed = 2131165852;

        private drawable() {
        }
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131296264;

        private integer() {
        }
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131689850;

        private string() {
        }
    }

    public static final class attr {

        public static final int coordinatorLayoutStyle = 2130903176;
        public static final int alpha = 2130903083;
        public static final int keylines = 2130903232;
        public static final int statusBarBackground = 2130903337;
        public static final int layout_anchor = 2130903238;
        public static final int layout_anchorGravity = 2130903239;
        public static final int layout_keyline = 2130903243;
        public static final int layout_insetEdge = 2130903242;
        public static final int layout_dodgeInsetEdges = 2130903241;
        public static final int layout_behavior = 2130903240;
        public static final int font = 2130903204;
        public static final int fontProviderAuthority = 2130903205;
        public static final int fontProviderCerts = 2130903206;
        public static final int fontProviderFetchStrategy = 2130903207;
        public static final int fontProviderFetchTimeout = 2130903208;
        public static final int fontProviderPackage = 2130903209;
        public static final int fontProviderQuery = 2130903210;
        public static final int fontStyle = 2130903211;
        public static final int fontWeight = 2130903212;

        private attr() {
        }
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131034204;
        public static final int notification_icon_bg_color = 2131034205;
        public static final int ripple_material_light = 2131034224;
        public static final int secondary_text_default_material_light = 2131034227;

        private color() {
        }
    }

    public static final class styleable {

        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903083};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] CoordinatorLayout = {2130903232, 2130903337};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130903238, 2130903239, 2130903240, 2130903241,
                2130903242, 2130903243};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int[] FontFamily = {2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903204, 2130903211, 2130903212};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        private styleable() {
        }
    }
}
