/*
 * Holds a flat table of named int constants that other code reads by field name to get a fixed
 * identifier, and it keeps no other state and has no methods. Most fields carry their value in the
 * declaration. A few are declared empty and receive their value once, in the static initializer at
 * the end, when the class is initialized. Across both kinds every value is distinct, and they form
 * ascending runs of consecutive numbers broken by a few jumps.
 */
package app.res;

/**
 * Final, with no members besides the fields, so it only serves as a namespace for the constants
 * and cannot be extended.
 */
public final class DimenIds {

    /**
     * A field initialized in place with a literal is a compile-time constant. The compiler copies
     * the number into every class that reads it, so a changed value reaches those callers only
     * after they are recompiled too. Values rise by one per field in declaration order, for
     * example from 2131165213 here to 2131165221 eight fields below.
     */
    public static final int abc_action_bar_content_inset_material = 2131165213;
    public static final int abc_action_bar_content_inset_with_nav = 2131165214;
    public static final int abc_action_bar_default_height_material = 2131165215;
    public static final int abc_action_bar_default_padding_end_material = 2131165216;
    public static final int abc_action_bar_default_padding_start_material = 2131165217;
    public static final int abc_action_bar_elevation_material = 2131165218;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165219;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165220;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165221;
    /**
     * No initializer, so this is a blank final that the static block must assign exactly once;
     * leaving it unassigned or assigning it twice fails to compile. It gets 2131165222 and the
     * next field gets 2131165223, filling the gap between 2131165221 above and 2131165224 below.
     */
    public static final int abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165224;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165225;
    public static final int abc_action_button_min_height_material = 2131165226;
    public static final int abc_action_button_min_width_material = 2131165227;
    public static final int abc_action_button_min_width_overflow_material = 2131165228;
    public static final int abc_alert_dialog_button_bar_height = 2131165229;
    public static final int abc_alert_dialog_button_dimen = 2131165230;
    public static final int abc_button_inset_horizontal_material = 2131165231;
    public static final int abc_button_inset_vertical_material = 2131165232;
    public static final int abc_button_padding_horizontal_material = 2131165233;
    public static final int abc_button_padding_vertical_material = 2131165234;
    /**
     * Same blank-final pattern: the static block gives these two fields 2131165235 and 2131165236,
     * between 2131165234 and 2131165237.
     */
    public static final int abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = 2131165237;
    public static final int abc_control_inset_material = 2131165238;
    public static final int abc_control_padding_material = 2131165239;
    public static final int abc_dialog_corner_radius_material = 2131165240;
    public static final int abc_dialog_fixed_height_major = 2131165241;
    public static final int abc_dialog_fixed_height_minor = 2131165242;
    public static final int abc_dialog_fixed_width_major = 2131165243;
    public static final int abc_dialog_fixed_width_minor = 2131165244;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165245;
    public static final int abc_dialog_list_padding_top_no_title = 2131165246;
    public static final int abc_dialog_min_width_major = 2131165247;
    public static final int abc_dialog_min_width_minor = 2131165248;
    public static final int abc_dialog_padding_material = 2131165249;
    public static final int abc_dialog_padding_top_material = 2131165250;
    public static final int abc_dialog_title_divider_material = 2131165251;
    public static final int abc_disabled_alpha_material_dark = 2131165252;
    public static final int abc_disabled_alpha_material_light = 2131165253;
    /**
     * The static block assigns these two 2131165254 and 2131165255, so the in-place 2131165256 on
     * the following line continues the run without a hole.
     */
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right = 2131165256;
    public static final int abc_edit_text_inset_bottom_material = 2131165257;
    public static final int abc_edit_text_inset_horizontal_material = 2131165258;
    public static final int abc_edit_text_inset_top_material = 2131165259;
    public static final int abc_floating_window_z = 2131165260;
    public static final int abc_list_item_height_large_material = 2131165261;
    public static final int abc_list_item_height_material = 2131165262;
    public static final int abc_list_item_height_small_material = 2131165263;
    public static final int abc_list_item_padding_horizontal_material = 2131165264;
    public static final int abc_panel_menu_list_width = 2131165265;
    public static final int abc_progress_bar_height_material = 2131165266;
    /**
     * Assigned 2131165267 and 2131165268 in the static block, which completes the run from
     * 2131165266 to 2131165269.
     */
    public static final int abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width;
    public static final int abc_seekbar_track_background_height_material = 2131165269;
    public static final int abc_seekbar_track_progress_height_material = 2131165270;
    public static final int abc_select_dialog_padding_start_material = 2131165271;
    public static final int abc_switch_padding = 2131165272;
    public static final int abc_text_size_body_1_material = 2131165273;
    public static final int abc_text_size_body_2_material = 2131165274;
    public static final int abc_text_size_button_material = 2131165275;
    public static final int abc_text_size_caption_material = 2131165276;
    public static final int abc_text_size_display_1_material = 2131165277;
    public static final int abc_text_size_display_2_material = 2131165278;
    public static final int abc_text_size_display_3_material = 2131165279;
    public static final int abc_text_size_display_4_material = 2131165280;
    public static final int abc_text_size_headline_material = 2131165281;
    public static final int abc_text_size_large_material = 2131165282;
    public static final int abc_text_size_medium_material = 2131165283;
    public static final int abc_text_size_menu_header_material = 2131165284;
    public static final int abc_text_size_menu_material = 2131165285;
    public static final int abc_text_size_small_material = 2131165286;
    public static final int abc_text_size_subhead_material = 2131165287;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165288;
    public static final int abc_text_size_title_material = 2131165289;
    public static final int abc_text_size_title_material_toolbar = 2131165290;
    /**
     * The sequence jumps here from 2131165290 to 2131165316, so none of the 25 values in between
     * belongs to any field of this class.
     */
    public static final int compat_button_inset_horizontal_material = 2131165316;
    public static final int compat_button_inset_vertical_material = 2131165317;
    public static final int compat_button_padding_horizontal_material = 2131165318;
    public static final int compat_button_padding_vertical_material = 2131165319;
    public static final int compat_control_corner_material = 2131165320;
    public static final int compat_notification_large_icon_max_height = 2131165321;
    public static final int compat_notification_large_icon_max_width = 2131165322;
    public static final int disabled_alpha_material_dark = 2131165371;
    public static final int disabled_alpha_material_light = 2131165372;
    /**
     * Another jump, from 2131165372 to 2131165377, which leaves out the four values in between.
     */
    public static final int highlight_alpha_material_colored = 2131165377;
    public static final int highlight_alpha_material_dark = 2131165378;
    public static final int highlight_alpha_material_light = 2131165379;
    public static final int hint_alpha_material_dark = 2131165380;
    public static final int hint_alpha_material_light = 2131165381;
    public static final int hint_pressed_alpha_material_dark = 2131165382;
    public static final int hint_pressed_alpha_material_light = 2131165383;
    /**
     * The values leap from 2131165383 to 2131165603 and then run consecutively through 2131165617.
     */
    public static final int notification_action_icon_size = 2131165603;
    public static final int notification_action_text_size = 2131165604;
    public static final int notification_big_circle_margin = 2131165605;
    public static final int notification_content_margin_start = 2131165606;
    public static final int notification_large_icon_height = 2131165607;
    public static final int notification_large_icon_width = 2131165608;
    public static final int notification_main_column_padding_top = 2131165609;
    public static final int notification_media_narrow_margin = 2131165610;
    public static final int notification_right_icon_size = 2131165611;
    public static final int notification_right_side_padding_top = 2131165612;
    public static final int notification_small_icon_background_padding = 2131165613;
    public static final int notification_small_icon_size_as_large = 2131165614;
    public static final int notification_subtext_size = 2131165615;
    public static final int notification_top_pad = 2131165616;
    public static final int notification_top_pad_large_text = 2131165617;
    /**
     * The run starting at 2131165636 mixes in-place fields with blank finals. The static block
     * supplies 2131165639, 2131165640, 2131165642 and 2131165643.
     */
    public static final int tooltip_corner_radius = 2131165636;
    public static final int tooltip_horizontal_padding = 2131165637;
    public static final int tooltip_margin = 2131165638;
    public static final int tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding = 2131165641;
    public static final int tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch;

    static {
        // These assignments run once, during class initialization. Each assigns a different field,
        // so their order does not matter. Because these fields are not constant expressions, a
        // read from another class fetches the value at run time and first triggers this
        // initialization, and none of them can be a switch case label; the in-place fields above
        // have neither limit.
        abc_action_bar_stacked_max_height = 2131165222;
        abc_action_bar_stacked_tab_max_width = 2131165223;
        abc_cascading_menus_min_smallest_width = 2131165235;
        abc_config_prefDialogWidth = 2131165236;
        abc_dropdownitem_icon_width = 2131165254;
        abc_dropdownitem_text_padding_left = 2131165255;
        abc_search_view_preferred_height = 2131165267;
        abc_search_view_preferred_width = 2131165268;
        tooltip_precise_anchor_extra_offset = 2131165639;
        tooltip_precise_anchor_threshold = 2131165640;
        tooltip_y_offset_non_touch = 2131165642;
        tooltip_y_offset_touch = 2131165643;
    }
    
}
