/*
 * Declares a second table of named int constants whose values start at 2131230733, a range that
 * never meets the one in the dimension table of this package, so no number appears in both. Many
 * fields take their value in place, and the rest are blank finals that the static initializer at
 * the end fills in once, when the class is initialized. There are no methods or mutable state, and
 * callers only read the fields by name.
 */
package app.res;

/**
 * Final, with no constructor or methods declared, so the class acts only as a holder for the
 * constants.
 */
public final class DrawableIds {

    /**
     * A blank final that gets 2131230733 from the static block, one below the in-place 2131230734
     * on the next line, so this field opens the run.
     */
    public static final  int abc_ab_share_pack_mtrl_alpha;
    /**
     * An in-place literal makes this a compile-time constant that is copied into each reading
     * class, so changing it requires recompiling those readers as well.
     */
    public static final  int abc_action_bar_item_background_material = 2131230734;
    /**
     * These three consecutive blank finals receive 2131230735, 2131230736 and 2131230737 from the
     * static block, closing the gap between 2131230734 and 2131230738.
     */
    public static final  int abc_btn_borderless_material;
    public static final  int abc_btn_check_material;
    public static final  int abc_btn_check_material_anim;
    public static final  int abc_btn_check_to_on_mtrl_000 = 2131230738;
    public static final  int abc_btn_check_to_on_mtrl_015 = 2131230739;
    /**
     * The four fields here take 2131230740 to 2131230743 in the static block, between the in-place
     * 2131230739 and 2131230744.
     */
    public static final  int abc_btn_colored_material;
    public static final  int abc_btn_default_mtrl_shape;
    public static final  int abc_btn_radio_material;
    public static final  int abc_btn_radio_material_anim;
    public static final  int abc_btn_radio_to_on_mtrl_000 = 2131230744;
    public static final  int abc_btn_radio_to_on_mtrl_015 = 2131230745;
    public static final  int abc_btn_switch_to_on_mtrl_00001 = 2131230746;
    public static final  int abc_btn_switch_to_on_mtrl_00012 = 2131230747;
    /**
     * Assigned 2131230748, 2131230749 and 2131230750, bridging 2131230747 above and 2131230751
     * below.
     */
    public static final  int abc_cab_background_internal_bg;
    public static final  int abc_cab_background_top_material;
    public static final  int abc_cab_background_top_mtrl_alpha;
    public static final  int abc_control_background_material = 2131230751;
    public static final  int abc_dialog_material_background;
    public static final  int abc_edit_text_material;
    /**
     * This field holds 2131230755 but the next holds 2131230754, so declaration order does not
     * match numeric order here, though both values are still unique.
     */
    public static final  int abc_ic_arrow_drop_right_black_24dp = 2131230755;
    public static final  int abc_ic_ab_back_material = 2131230754;
    public static final  int abc_ic_clear_material = 2131230756;
    /**
     * A lone blank final taking 2131230757, the one value missing between the in-place 2131230756
     * and 2131230758 around it.
     */
    public static final  int abc_ic_commit_search_api_mtrl_alpha;
    public static final  int abc_ic_go_search_api_material = 2131230758;
    public static final  int abc_ic_menu_copy_mtrl_am_alpha;
    public static final  int abc_ic_menu_cut_mtrl_alpha;
    public static final  int abc_ic_menu_overflow_material = 2131230761;
    public static final  int abc_ic_menu_paste_mtrl_am_alpha;
    public static final  int abc_ic_menu_selectall_mtrl_alpha;
    public static final  int abc_ic_menu_share_mtrl_alpha;
    public static final  int abc_ic_search_api_material = 2131230765;
    public static final  int abc_ic_star_black_16dp = 2131230766;
    public static final  int abc_ic_star_black_36dp = 2131230767;
    public static final  int abc_ic_star_black_48dp = 2131230768;
    public static final  int abc_ic_star_half_black_16dp = 2131230769;
    public static final  int abc_ic_star_half_black_36dp = 2131230770;
    public static final  int abc_ic_star_half_black_48dp = 2131230771;
    public static final  int abc_ic_voice_search_api_material = 2131230772;
    public static final  int abc_item_background_holo_dark = 2131230773;
    public static final  int abc_item_background_holo_light = 2131230774;
    public static final  int abc_list_divider_material = 2131230775;
    public static final  int abc_list_divider_mtrl_alpha;
    public static final  int abc_list_focused_holo = 2131230777;
    public static final  int abc_list_longpressed_holo = 2131230778;
    public static final  int abc_list_pressed_holo_dark = 2131230779;
    public static final  int abc_list_pressed_holo_light = 2131230780;
    public static final  int abc_list_selector_background_transition_holo_dark = 2131230781;
    public static final  int abc_list_selector_background_transition_holo_light = 2131230782;
    public static final  int abc_list_selector_disabled_holo_dark = 2131230783;
    public static final  int abc_list_selector_disabled_holo_light = 2131230784;
    public static final  int abc_list_selector_holo_dark = 2131230785;
    public static final  int abc_list_selector_holo_light = 2131230786;
    /**
     * Five blank finals get 2131230787 through 2131230791, filling the span between the in-place
     * 2131230786 and 2131230792.
     */
    public static final  int abc_menu_hardkey_panel_mtrl_mult;
    public static final  int abc_popup_background_mtrl_mult;
    public static final  int abc_ratingbar_indicator_material;
    public static final  int abc_ratingbar_material;
    public static final  int abc_ratingbar_small_material;
    public static final  int abc_scrubber_control_off_mtrl_alpha = 2131230792;
    public static final  int abc_scrubber_control_to_pressed_mtrl_000 = 2131230793;
    public static final  int abc_scrubber_control_to_pressed_mtrl_005 = 2131230794;
    public static final  int abc_scrubber_primary_mtrl_alpha = 2131230795;
    public static final  int abc_scrubber_track_mtrl_alpha = 2131230796;
    /**
     * Eight blank finals in a row receive 2131230797 to 2131230804 in the static block. The
     * in-place 2131230805 follows after them.
     */
    public static final  int abc_seekbar_thumb_material;
    public static final  int abc_seekbar_tick_mark_material;
    public static final  int abc_seekbar_track_material;
    public static final  int abc_spinner_mtrl_am_alpha;
    public static final  int abc_spinner_textfield_background_material;
    public static final  int abc_switch_thumb_material;
    public static final  int abc_switch_track_mtrl_alpha;
    public static final  int abc_tab_indicator_material;
    public static final  int abc_tab_indicator_mtrl_alpha = 2131230805;
    /**
     * Twelve blank finals, with values 2131230806 through 2131230817 assigned in the static block.
     */
    public static final  int abc_text_cursor_material;
    public static final  int abc_text_select_handle_left_mtrl_dark;
    public static final  int abc_text_select_handle_left_mtrl_light;
    public static final  int abc_text_select_handle_middle_mtrl_dark;
    public static final  int abc_text_select_handle_middle_mtrl_light;
    public static final  int abc_text_select_handle_right_mtrl_dark;
    public static final  int abc_text_select_handle_right_mtrl_light;
    public static final  int abc_textfield_activated_mtrl_alpha;
    public static final  int abc_textfield_default_mtrl_alpha;
    public static final  int abc_textfield_search_activated_mtrl_alpha;
    public static final  int abc_textfield_search_default_mtrl_alpha;
    public static final  int abc_textfield_search_material;
    /**
     * The in-place 2131230818 ends the unbroken run that began at 2131230733, and the next field
     * jumps to 2131230847.
     */
    public static final  int abc_vector_test = 2131230818;
    public static final  int btn_checkbox_checked_mtrl = 2131230847;
    public static final  int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230848;
    public static final  int btn_checkbox_unchecked_mtrl = 2131230849;
    public static final  int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230850;
    public static final  int btn_radio_off_mtrl = 2131230851;
    public static final  int btn_radio_off_to_on_mtrl_animation = 2131230852;
    public static final  int btn_radio_on_mtrl = 2131230853;
    public static final  int btn_radio_on_to_off_mtrl_animation = 2131230854;
    /**
     * The values leap from 2131230854 to 2131231120 and then stay consecutive to 2131231131.
     */
    public static final  int notification_action_background = 2131231120;
    public static final  int notification_bg = 2131231121;
    public static final  int notification_bg_low = 2131231122;
    public static final  int notification_bg_low_normal = 2131231123;
    public static final  int notification_bg_low_pressed = 2131231124;
    public static final  int notification_bg_normal = 2131231125;
    public static final  int notification_bg_normal_pressed = 2131231126;
    public static final  int notification_icon_background = 2131231127;
    public static final  int notification_template_icon_bg = 2131231128;
    public static final  int notification_template_icon_low_bg = 2131231129;
    public static final  int notification_tile_bg = 2131231130;
    public static final  int notify_panel_notification_icon_bg = 2131231131;
    /**
     * A final jump to 2131231203 and 2131231204 closes the table.
     */
    public static final  int tooltip_frame_dark = 2131231203;
    public static final  int tooltip_frame_light = 2131231204;

    static {
        // Each blank final above is assigned here exactly once, during class initialization, so
        // reordering these lines changes nothing. A read of one of these fields from another class
        // triggers that initialization and fetches the value at run time, while the in-place
        // constants are inlined and never do.
        abc_ab_share_pack_mtrl_alpha = 2131230733;
        abc_btn_borderless_material = 2131230735;
        abc_btn_check_material = 2131230736;
        abc_btn_check_material_anim = 2131230737;
        abc_btn_colored_material = 2131230740;
        abc_btn_default_mtrl_shape = 2131230741;
        abc_btn_radio_material = 2131230742;
        abc_btn_radio_material_anim = 2131230743;
        abc_cab_background_internal_bg = 2131230748;
        abc_cab_background_top_material = 2131230749;
        abc_cab_background_top_mtrl_alpha = 2131230750;
        abc_dialog_material_background = 2131230752;
        abc_edit_text_material = 2131230753;
        abc_ic_commit_search_api_mtrl_alpha = 2131230757;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230759;
        abc_ic_menu_cut_mtrl_alpha = 2131230760;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230762;
        abc_ic_menu_selectall_mtrl_alpha = 2131230763;
        abc_ic_menu_share_mtrl_alpha = 2131230764;
        abc_list_divider_mtrl_alpha = 2131230776;
        abc_menu_hardkey_panel_mtrl_mult = 2131230787;
        abc_popup_background_mtrl_mult = 2131230788;
        abc_ratingbar_indicator_material = 2131230789;
        abc_ratingbar_material = 2131230790;
        abc_ratingbar_small_material = 2131230791;
        abc_seekbar_thumb_material = 2131230797;
        abc_seekbar_tick_mark_material = 2131230798;
        abc_seekbar_track_material = 2131230799;
        abc_spinner_mtrl_am_alpha = 2131230800;
        abc_spinner_textfield_background_material = 2131230801;
        abc_switch_thumb_material = 2131230802;
        abc_switch_track_mtrl_alpha = 2131230803;
        abc_tab_indicator_material = 2131230804;
        abc_text_cursor_material = 2131230806;
        abc_text_select_handle_left_mtrl_dark = 2131230807;
        abc_text_select_handle_left_mtrl_light = 2131230808;
        abc_text_select_handle_middle_mtrl_dark = 2131230809;
        abc_text_select_handle_middle_mtrl_light = 2131230810;
        abc_text_select_handle_right_mtrl_dark = 2131230811;
        abc_text_select_handle_right_mtrl_light = 2131230812;
        abc_textfield_activated_mtrl_alpha = 2131230813;
        abc_textfield_default_mtrl_alpha = 2131230814;
        abc_textfield_search_activated_mtrl_alpha = 2131230815;
        abc_textfield_search_default_mtrl_alpha = 2131230816;
        // The last assignment, 2131230817, sits one below the in-place 2131230818, so the blank
        // finals and the in-place fields together cover 2131230733 to 2131230818 without gaps.
        abc_textfield_search_material = 2131230817;
    }
    
}
