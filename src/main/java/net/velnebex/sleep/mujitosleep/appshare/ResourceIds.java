/*
 * Fixed integer resource identifiers, grouped by resource type in nested classes, so code in this
 * package can reference resources by constant. SoundInfo.loadSounds reads StringIds.sound_assets
 * as a string array, and HeartBeatProgressView decodes DrawableIds.icon_create02_mask2 as its
 * mask. Each value has to name a resource of the matching type in the packaged app; otherwise the
 * Resources lookup made with it fails with NotFoundException.
 */
package net.velnebex.sleep.mujitosleep.appshare;

public final class ResourceIds {

    public static final class StringIds {
        /**
         * Read with getStringArray, so the resource it names must be a string array. Its entries,
         * in order, become the sound list.
         */
        public static final int sound_assets = 2131230727;
    }

    public static final class DrawableIds {
        public static final int abc_btn_check_material = 2130837506;
        public static final int abc_btn_check_to_on_mtrl_000 = 2130837507;
        public static final int abc_btn_check_to_on_mtrl_015 = 2130837508;
        public static final int abc_btn_radio_material = 2130837510;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2130837511;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2130837512;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837515;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837516;
        public static final int abc_cab_background_internal_bg = 2130837517;
        public static final int abc_cab_background_top_material = 2130837518;
        public static final int abc_cab_background_top_mtrl_alpha = 2130837519;
        public static final int abc_edit_text_material = 2130837522;
        public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837523;
        public static final int abc_ic_clear_mtrl_alpha = 2130837524;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837525;
        public static final int abc_ic_go_search_api_mtrl_alpha = 2130837526;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837527;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2130837528;
        public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837529;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837530;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837531;
        public static final int abc_ic_menu_share_mtrl_alpha = 2130837532;
        public static final int abc_ic_search_api_mtrl_alpha = 2130837533;
        public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837534;
        public static final int abc_item_background_holo_dark = 2130837535;
        public static final int abc_item_background_holo_light = 2130837536;
        public static final int abc_list_divider_mtrl_alpha = 2130837537;
        public static final int abc_list_focused_holo = 2130837538;
        public static final int abc_list_longpressed_holo = 2130837539;
        public static final int abc_list_pressed_holo_dark = 2130837540;
        public static final int abc_list_pressed_holo_light = 2130837541;
        public static final int abc_list_selector_background_transition_holo_dark = 2130837542;
        public static final int abc_list_selector_background_transition_holo_light = 2130837543;
        public static final int abc_list_selector_disabled_holo_dark = 2130837544;
        public static final int abc_list_selector_disabled_holo_light = 2130837545;
        public static final int abc_list_selector_holo_dark = 2130837546;
        public static final int abc_list_selector_holo_light = 2130837547;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837548;
        public static final int abc_popup_background_mtrl_mult = 2130837549;
        public static final int abc_spinner_mtrl_am_alpha = 2130837551;
        public static final int abc_switch_thumb_material = 2130837553;
        public static final int abc_switch_track_mtrl_alpha = 2130837554;
        public static final int abc_tab_indicator_material = 2130837555;
        public static final int abc_tab_indicator_mtrl_alpha = 2130837556;
        public static final int abc_textfield_activated_mtrl_alpha = 2130837558;
        public static final int abc_textfield_default_mtrl_alpha = 2130837559;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2130837560;
        public static final int abc_textfield_search_default_mtrl_alpha = 2130837561;
        public static final int abc_textfield_search_material = 2130837562;
        public static final int common_full_open_on_phone = 2130837603;
        public static final int common_ic_googleplayservices = 2130837604;
        public static final int common_signin_btn_icon_dark = 2130837605;
        public static final int common_signin_btn_icon_disabled_dark = 2130837606;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837607;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837608;
        public static final int common_signin_btn_icon_disabled_light = 2130837609;
        public static final int common_signin_btn_icon_focus_dark = 2130837610;
        public static final int common_signin_btn_icon_focus_light = 2130837611;
        public static final int common_signin_btn_icon_light = 2130837612;
        public static final int common_signin_btn_icon_normal_dark = 2130837613;
        public static final int common_signin_btn_icon_normal_light = 2130837614;
        public static final int common_signin_btn_icon_pressed_dark = 2130837615;
        public static final int common_signin_btn_icon_pressed_light = 2130837616;
        public static final int common_signin_btn_text_dark = 2130837617;
        public static final int common_signin_btn_text_disabled_dark = 2130837618;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837619;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837620;
        public static final int common_signin_btn_text_disabled_light = 2130837621;
        public static final int common_signin_btn_text_focus_dark = 2130837622;
        public static final int common_signin_btn_text_focus_light = 2130837623;
        public static final int common_signin_btn_text_light = 2130837624;
        public static final int common_signin_btn_text_normal_dark = 2130837625;
        public static final int common_signin_btn_text_normal_light = 2130837626;
        public static final int common_signin_btn_text_pressed_dark = 2130837627;
        public static final int common_signin_btn_text_pressed_light = 2130837628;
        public static final int ic_launcher = 2130837631;
        public static final int ic_plusone_medium_off_client = 2130837639;
        public static final int ic_plusone_small_off_client = 2130837640;
        public static final int ic_plusone_standard_off_client = 2130837641;
        public static final int ic_plusone_tall_off_client = 2130837642;
        /**
         * Passed to BitmapFactory.decodeResource as the image that shapes the progress fill.
         */
        public static final int icon_create02_mask2 = 2130837676;
    }
}
