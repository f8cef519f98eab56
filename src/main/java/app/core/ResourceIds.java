/*
 * Holds a flat table of int identifiers, one public static final field per name, with no methods
 * and no mutable state. The values rise by one per declaration, from ALT at 2131361792 to
 * zero_corner_chip at 2131362730, so the 939 fields carry 939 distinct numbers. The names are
 * sorted by character code, which puts the all-capital names first. Most fields are compile-time
 * constants that the Java compiler copies into each class that reads them. Six are blank finals
 * that get their values from the static block at the end and are read at run time.
 */
package app.core;

/**
 * Declared final with no explicit constructor, so the compiler supplies a public no-argument one;
 * an instance would carry no state, since every member is static. Because no two fields share a
 * value, a number read back maps to exactly one name: for example, 2131362659 can only be toolbar.
 */
public final class ResourceIds {

	/**
	 * Base of the sequence: a field's value is 2131361792 plus its zero-based position in
	 * declaration order, counting the blank finals too. For example, SHIFT is the eighth field, so
	 * it is 2131361792 + 7 = 2131361799.
	 */
	public static final int ALT = 2131361792;

	public static final int BOTTOM_END = 2131361793;

	public static final int BOTTOM_START = 2131361794;

	public static final int CTRL = 2131361795;

	public static final int FUNCTION = 2131361796;

	public static final int META = 2131361797;

	public static final int NO_DEBUG = 2131361798;

	public static final int SHIFT = 2131361799;

	public static final int SHOW_ALL = 2131361800;

	public static final int SHOW_PATH = 2131361801;

	public static final int SHOW_PROGRESS = 2131361802;

	public static final int SYM = 2131361803;

	/**
	 * TOP_END sorts before TOP_START because 'E' precedes 'S'; the same rule puts BOTTOM_END at
	 * 2131361793, just below BOTTOM_START at 2131361794.
	 */
	public static final int TOP_END = 2131361804;

	public static final int TOP_START = 2131361805;

	/**
	 * First lowercase name: in character-code order every capital letter precedes every lowercase
	 * letter, so TOP_START (2131361805) ends the capital run one below this field at 2131361806.
	 */
	public static final int accelerate = 2131361806;

	public static final int accessibility_action_clickable_span = 2131361807;

	/**
	 * The 32 numbered ids _0 through _31 are sorted as text, not as numbers, so _10 to _19 sit
	 * between _1 and _2. A value is therefore not base plus suffix: _1 is 2131361809 and _10 is
	 * 2131361810, but _2 is 2131361820. The id for action n has to be found by name or from a
	 * table, not computed as 2131361808 + n.
	 */
	public static final int accessibility_custom_action_0 = 2131361808;

	public static final int accessibility_custom_action_1 = 2131361809;

	public static final int accessibility_custom_action_10 = 2131361810;

	public static final int accessibility_custom_action_11 = 2131361811;

	public static final int accessibility_custom_action_12 = 2131361812;

	public static final int accessibility_custom_action_13 = 2131361813;

	public static final int accessibility_custom_action_14 = 2131361814;

	public static final int accessibility_custom_action_15 = 2131361815;

	public static final int accessibility_custom_action_16 = 2131361816;

	public static final int accessibility_custom_action_17 = 2131361817;

	public static final int accessibility_custom_action_18 = 2131361818;

	public static final int accessibility_custom_action_19 = 2131361819;

	public static final int accessibility_custom_action_2 = 2131361820;

	/**
	 * The text ordering continues here: _20 to _29 follow _2, then _3 is 2131361831, then come _30
	 * and _31, and _4 to _9 close the group with _9 at 2131361839.
	 */
	public static final int accessibility_custom_action_20 = 2131361821;

	public static final int accessibility_custom_action_21 = 2131361822;

	public static final int accessibility_custom_action_22 = 2131361823;

	public static final int accessibility_custom_action_23 = 2131361824;

	public static final int accessibility_custom_action_24 = 2131361825;

	public static final int accessibility_custom_action_25 = 2131361826;

	public static final int accessibility_custom_action_26 = 2131361827;

	public static final int accessibility_custom_action_27 = 2131361828;

	public static final int accessibility_custom_action_28 = 2131361829;

	public static final int accessibility_custom_action_29 = 2131361830;

	public static final int accessibility_custom_action_3 = 2131361831;

	public static final int accessibility_custom_action_30 = 2131361832;

	public static final int accessibility_custom_action_31 = 2131361833;

	public static final int accessibility_custom_action_4 = 2131361834;

	public static final int accessibility_custom_action_5 = 2131361835;

	public static final int accessibility_custom_action_6 = 2131361836;

	public static final int accessibility_custom_action_7 = 2131361837;

	public static final int accessibility_custom_action_8 = 2131361838;

	public static final int accessibility_custom_action_9 = 2131361839;

	/**
	 * action0 sorts before action_bar because the digit '0' (48) has a lower character code than
	 * '_' (95); the same rule puts chip1 to chip3 ahead of chip_group.
	 */
	public static final int action0 = 2131361840;

	public static final int action_bar = 2131361841;

	public static final int action_bar_activity_content = 2131361842;

	public static final int action_bar_container = 2131361843;

	public static final int action_bar_root = 2131361844;

	public static final int action_bar_spinner = 2131361845;

	public static final int action_bar_subtitle = 2131361846;

	public static final int action_bar_title = 2131361847;

	public static final int action_button = 2131361848;

	public static final int action_container = 2131361849;

	public static final int action_context_bar = 2131361850;

	public static final int action_divider = 2131361851;

	public static final int action_image = 2131361852;

	public static final int action_menu_divider = 2131361853;

	public static final int action_menu_presenter = 2131361854;

	public static final int action_mode_bar = 2131361855;

	public static final int action_mode_bar_stub = 2131361856;

	public static final int action_mode_close_button = 2131361857;

	public static final int action_report = 2131361858;

	public static final int action_search = 2131361859;

	public static final int action_text = 2131361860;

	public static final int actions = 2131361861;

	public static final int active_chats_empty_image = 2131361862;

	public static final int active_chats_empty_text = 2131361863;

	public static final int active_chats_placeholder_button = 2131361864;

	/**
	 * Declared without an initializer, so this is a blank final that the static block must assign
	 * exactly once; leaving it unassigned or assigning it twice fails to compile. Its value,
	 * 2131361865, fills the slot between 2131361864 above and 2131361866 below, so the sequence
	 * has no hole.
	 */
	public static final int activityFacebookLoginCanceledFeedback_doNotWantFacebookLogin;

	/**
	 * Initialized in place, so unlike the fields on either side this is a compile-time constant:
	 * it may be used as a switch case label, and its number is copied into the classes that read
	 * it.
	 */
	public static final int activityFacebookLoginCanceledFeedback_explainerView = 2131361866;

	/**
	 * Blank final: the static block sets it to 2131361867, one above the in-place constant just
	 * before it, which keeps the one-step rise.
	 */
	public static final int activityFacebookLoginCanceledFeedback_facebookError;

	/**
	 * Gets 2131361868 from the static block. Until that block has run, a read of this field made
	 * during the class's own initialization yields the default int 0, and no field here ever holds
	 * 0.
	 */
	public static final int activityFacebookLoginCanceledFeedback_noFacebookAccount;

	/**
	 * This field is not a constant expression, so the compiler rejects it as a switch case label;
	 * compare against it with an if instead. The static block gives it 2131361869.
	 */
	public static final int activityFacebookLoginCanceledFeedback_other;

	/**
	 * Gets 2131361870 from the static block, the last number before the in-place constant
	 * 2131361871 declared next.
	 */
	public static final int activityFacebookLoginCanceledFeedback_otherInputText;

	/**
	 * A compile-time constant in the middle of blank finals. If its literal changes, a class that
	 * reads it sees the new value only after that class is recompiled, because the number was
	 * copied in at compile time. A value changed in the static block is seen as soon as the class
	 * is loaded again.
	 */
	public static final int activityFacebookLoginCanceledFeedback_radioGroup = 2131361871;

	/**
	 * Last of the six blank finals: the static block gives it 2131361872, which lies between
	 * 2131361871 above and 2131361873 on the next field.
	 */
	public static final int activityFacebookLoginCanceledFeedback_submitButton;

	/**
	 * activity_chooser_view_content follows every activityX name because '_' (95) has a higher
	 * character code than any capital letter (65 to 90).
	 */
	public static final int activity_chooser_view_content = 2131361873;

	public static final int ad_view = 2131361874;

	public static final int add = 2131361875;

	public static final int addImage = 2131361876;

	public static final int adjust_height = 2131361877;

	public static final int adjust_width = 2131361878;

	public static final int ads_summary = 2131361879;

	public static final int albumName = 2131361880;

	public static final int alertTitle = 2131361881;

	public static final int aligned = 2131361882;

	public static final int all = 2131361883;

	public static final int always = 2131361884;

	public static final int animateToEnd = 2131361885;

	public static final int animateToStart = 2131361886;

	public static final int asConfigured = 2131361887;

	public static final int async = 2131361888;

	public static final int audioProgress = 2131361889;

	public static final int auto = 2131361890;

	public static final int autoComplete = 2131361891;

	public static final int autoCompleteToEnd = 2131361892;

	public static final int autoCompleteToStart = 2131361893;

	public static final int automatic = 2131361894;

	public static final int background_profile_pic = 2131361895;

	public static final int background_view = 2131361896;

	public static final int barrier = 2131361897;

	public static final int baseline = 2131361898;

	public static final int beginOnFirstDraw = 2131361899;

	public static final int beginning = 2131361900;

	public static final int bio = 2131361901;

	public static final int birthday = 2131361902;

	public static final int blocking = 2131361903;

	public static final int both = 2131361904;

	public static final int bottom = 2131361905;

	public static final int bottom_overlay = 2131361906;

	public static final int bounce = 2131361907;

	public static final int box_count = 2131361908;

	public static final int browser_actions_header_text = 2131361909;

	public static final int browser_actions_menu_item_icon = 2131361910;

	public static final int browser_actions_menu_item_text = 2131361911;

	public static final int browser_actions_menu_items = 2131361912;

	public static final int browser_actions_menu_view = 2131361913;

	public static final int btnEditProfile = 2131361914;

	public static final int bttnPurchaseSuperLikes = 2131361915;

	public static final int bttnRecordVoiceIntro = 2131361916;

	public static final int bttnRecordVoiceIntroLater = 2131361917;

	public static final int bttnSendMessage = 2131361918;

	public static final int bttnStartSwiping = 2131361919;

	public static final int bttnUpgrade = 2131361920;

	/**
	 * Within the button_ run, button_holder (2131361924) sorts between button_dislike and
	 * button_like. So button_like is 2131361925, not one above button_dislike, and
	 * button_super_like closes the run at 2131361927.
	 */
	public static final int button = 2131361921;

	public static final int buttonPanel = 2131361922;

	public static final int button_dislike = 2131361923;

	public static final int button_holder = 2131361924;

	public static final int button_like = 2131361925;

	public static final int button_rewind = 2131361926;

	public static final int button_super_like = 2131361927;

	public static final int cache_measures = 2131361928;

	public static final int cancelBtn = 2131361929;

	public static final int cancel_action = 2131361930;

	public static final int cancel_button = 2131361931;

	public static final int cardStackViewProfiles = 2131361932;

	public static final int cardViewTooltip = 2131361933;

	public static final int card_view = 2131361934;

	public static final int category_name = 2131361935;

	public static final int category_today = 2131361936;

	public static final int center = 2131361937;

	public static final int center_horizontal = 2131361938;

	public static final int center_vertical = 2131361939;

	public static final int chain = 2131361940;

	public static final int chains = 2131361941;

	public static final int change_password_confirm_password = 2131361942;

	public static final int change_password_new_password = 2131361943;

	public static final int change_password_old_password = 2131361944;

	public static final int change_password_parent = 2131361945;

	public static final int change_password_submit = 2131361946;

	public static final int chat_input_view = 2131361947;

	public static final int chat_layout_parent = 2131361948;

	public static final int chat_list = 2131361949;

	public static final int chat_private_message_date_separator = 2131361950;

	public static final int chat_private_message_message = 2131361951;

	public static final int chat_private_message_time = 2131361952;

	public static final int chat_private_voice_note_current_position = 2131361953;

	public static final int chat_private_voice_note_date_separator = 2131361954;

	public static final int chat_private_voice_note_duration = 2131361955;

	public static final int chat_private_voice_note_play_pause = 2131361956;

	public static final int chat_private_voice_note_progress = 2131361957;

	public static final int chat_private_voice_note_progress_container = 2131361958;

	public static final int chat_private_voice_note_seek_bar = 2131361959;

	public static final int chat_private_voice_note_time = 2131361960;

	public static final int chat_recording_timer = 2131361961;

	public static final int chat_share_content_layout = 2131361962;

	public static final int chat_share_date_separator = 2131361963;

	public static final int chat_share_detail = 2131361964;

	public static final int chat_share_image = 2131361965;

	public static final int chat_share_info = 2131361966;

	public static final int chat_share_left_button = 2131361967;

	public static final int chat_share_progress = 2131361968;

	public static final int chat_share_right_button = 2131361969;

	public static final int chat_share_time = 2131361970;

	public static final int chat_update_date_separator = 2131361971;

	public static final int chat_update_detail = 2131361972;

	public static final int chat_update_layout = 2131361973;

	public static final int chat_update_notice_icon = 2131361974;

	public static final int chat_view_bottom = 2131361975;

	public static final int chat_voice_note_retry_button = 2131361976;

	public static final int checkbox = 2131361977;

	public static final int checked = 2131361978;

	public static final int chip = 2131361979;

	/**
	 * chip1, chip2 and chip3 take 2131361980 to 2131361982 in suffix order. For these three alone,
	 * the value equals chip's 2131361979 plus the suffix.
	 */
	public static final int chip1 = 2131361980;

	public static final int chip2 = 2131361981;

	public static final int chip3 = 2131361982;

	public static final int chip_group = 2131361983;

	public static final int chronometer = 2131361984;

	public static final int circle_center = 2131361985;

	public static final int city = 2131361986;

	public static final int city_name_view = 2131361987;

	public static final int city_search_list = 2131361988;

	/**
	 * The seven city_validation_ ids run from 2131361989 to 2131361995. The date_validation_,
	 * spinner_validation_ and text_validation_ groups reuse most of these suffixes at other
	 * values: progressBar is 2131361990 here and 2131362049 under date_validation_. A suffix alone
	 * never picks out one id.
	 */
	public static final int city_validation_errorStateImageView = 2131361989;

	public static final int city_validation_progressBar = 2131361990;

	public static final int city_validation_validating_bubble_layout = 2131361991;

	public static final int city_validation_validating_inlineContentView = 2131361992;

	public static final int city_validation_validating_inlineTitleView = 2131361993;

	public static final int city_validation_validating_progress_layout = 2131361994;

	public static final int city_validation_validationInformationTextView = 2131361995;

	public static final int clear_text = 2131361996;

	public static final int clip_horizontal = 2131361997;

	public static final int clip_vertical = 2131361998;

	public static final int clockwise = 2131361999;

	public static final int close = 2131362000;

	public static final int collapseActionView = 2131362001;

	public static final int collapsible_container = 2131362002;

	public static final int com_facebook_body_frame = 2131362003;

	public static final int com_facebook_button_xout = 2131362004;

	public static final int com_facebook_device_auth_instructions = 2131362005;

	public static final int com_facebook_fragment_container = 2131362006;

	public static final int com_facebook_login_fragment_progress_bar = 2131362007;

	public static final int com_facebook_smart_instructions_0 = 2131362008;

	public static final int com_facebook_smart_instructions_or = 2131362009;

	public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362010;

	public static final int com_facebook_tooltip_bubble_view_text_body = 2131362011;

	public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362012;

	public static final int confirm_button = 2131362013;

	public static final int confirmation_code = 2131362014;

	public static final int connection_bottom_line = 2131362015;

	public static final int connection_progress = 2131362016;

	public static final int connection_text = 2131362017;

	public static final int contact_bottom_horizontal_rule = 2131362018;

	public static final int contact_horizontal_guideline = 2131362019;

	public static final int contact_matched_when = 2131362020;

	public static final int contact_name = 2131362021;

	public static final int contact_pic = 2131362022;

	public static final int contact_profile_image = 2131362023;

	public static final int contact_simple_entry_name = 2131362024;

	public static final int contact_simple_profile_image = 2131362025;

	public static final int contact_status = 2131362026;

	public static final int contacts_list_empty_image = 2131362027;

	public static final int contacts_list_empty_start_swiping = 2131362028;

	public static final int container = 2131362029;

	public static final int content = 2131362030;

	public static final int contentPanel = 2131362031;

	public static final int content_area = 2131362032;

	public static final int content_container = 2131362033;

	public static final int contiguous = 2131362034;

	public static final int coordinator = 2131362035;

	public static final int cos = 2131362036;

	public static final int counterclockwise = 2131362037;

	public static final int crdntr_lyt_toolbar_root = 2131362038;

	public static final int currentDurationView = 2131362039;

	public static final int custom = 2131362040;

	public static final int customPanel = 2131362041;

	public static final int cut = 2131362042;

	public static final int cvProfileView = 2131362043;

	public static final int dark = 2131362044;

	public static final int dataBinding = 2131362045;

	public static final int date_picker = 2131362046;

	public static final int date_picker_actions = 2131362047;

	public static final int date_validation_errorStateImageView = 2131362048;

	public static final int date_validation_progressBar = 2131362049;

	public static final int date_validation_validating_bubble_layout = 2131362050;

	public static final int date_validation_validating_inlineContentView = 2131362051;

	public static final int date_validation_validating_inlineTitleView = 2131362052;

	public static final int date_validation_validating_progress_layout = 2131362053;

	public static final int date_validation_validationInformationTextView = 2131362054;

	public static final int deactivate_button_layout = 2131362055;

	public static final int deactivate_cancel_button = 2131362056;

	public static final int deactivate_content_view = 2131362057;

	public static final int deactivate_description = 2131362058;

	public static final int deactivate_loading_view = 2131362059;

	public static final int deactivate_message = 2131362060;

	public static final int deactivate_ok_button = 2131362061;

	public static final int deactivate_radio_group = 2131362062;

	public static final int decelerate = 2131362063;

	public static final int decelerateAndComplete = 2131362064;

	public static final int decor_content_parent = 2131362065;

	public static final int default_activity_button = 2131362066;

	public static final int deleteImageButton = 2131362067;

	public static final int deltaRelative = 2131362068;

	public static final int dependency_ordering = 2131362069;

	public static final int design_bottom_sheet = 2131362070;

	public static final int design_menu_item_action_area = 2131362071;

	public static final int design_menu_item_action_area_stub = 2131362072;

	public static final int design_menu_item_text = 2131362073;

	public static final int design_navigation_view = 2131362074;

	public static final int dialog_button = 2131362075;

	public static final int dialog_content_container = 2131362076;

	public static final int dialog_title_divider = 2131362077;

	public static final int dialog_window_title = 2131362078;

	public static final int dimensions = 2131362079;

	public static final int direct = 2131362080;

	public static final int directory_empty_view = 2131362081;

	public static final int disableHome = 2131362082;

	public static final int disablePostScroll = 2131362083;

	public static final int disableScroll = 2131362084;

	public static final int disjoint = 2131362085;

	public static final int display_always = 2131362086;

	public static final int display_name = 2131362087;

	public static final int divider_view = 2131362088;

	public static final int done_button = 2131362089;

	public static final int dragDown = 2131362090;

	public static final int dragEnd = 2131362091;

	public static final int dragLeft = 2131362092;

	public static final int dragRight = 2131362093;

	public static final int dragStart = 2131362094;

	public static final int dragUp = 2131362095;

	public static final int drawer_layout = 2131362096;

	public static final int dropdown_menu = 2131362097;

	public static final int easeIn = 2131362098;

	public static final int easeInOut = 2131362099;

	public static final int easeOut = 2131362100;

	public static final int edit_profile_bio = 2131362101;

	public static final int edit_profile_birthday = 2131362102;

	public static final int edit_profile_change_lf_status = 2131362103;

	public static final int edit_profile_city = 2131362104;

	public static final int edit_profile_education_name = 2131362105;

	public static final int edit_profile_fields_container = 2131362106;

	public static final int edit_profile_gender_group = 2131362107;

	public static final int edit_profile_graduation_year = 2131362108;

	public static final int edit_profile_jobTitleTest = 2131362109;

	public static final int edit_profile_job_name = 2131362110;

	public static final int edit_profile_loading_spinner = 2131362111;

	public static final int edit_profile_location = 2131362112;

	public static final int edit_profile_voice_note = 2131362113;

	public static final int edit_query = 2131362114;

	public static final int elastic = 2131362115;

	public static final int empty_placeholder = 2131362116;

	public static final int end = 2131362117;

	public static final int endToStart = 2131362118;

	public static final int end_padder = 2131362119;

	public static final int enterAlways = 2131362120;

	public static final int enterAlwaysCollapsed = 2131362121;

	public static final int exitUntilCollapsed = 2131362122;

	public static final int expand_activities_button = 2131362123;

	public static final int expanded_menu = 2131362124;

	public static final int fab_preview_profile = 2131362125;

	public static final int facebookLogin_assuranceView = 2131362126;

	public static final int facebookLogin_dotsView = 2131362127;

	public static final int facebookLogin_facebookLoginButton = 2131362128;

	public static final int facebookLogin_privacyPolicyView = 2131362129;

	public static final int facebookLogin_slideView = 2131362130;

	public static final int facebookLogin_termsOfServiceView = 2131362131;

	public static final int fade = 2131362132;

	public static final int fastlane_list_view = 2131362133;

	public static final int fastlane_recycler_view = 2131362134;

	public static final int file_info = 2131362135;

	public static final int file_list = 2131362136;

	public static final int file_thumb_icon = 2131362137;

	public static final int file_title = 2131362138;

	public static final int fill = 2131362139;

	public static final int fill_horizontal = 2131362140;

	public static final int fill_vertical = 2131362141;

	public static final int filled = 2131362142;

	public static final int firstName = 2131362143;

	public static final int fitToContents = 2131362144;

	public static final int fixed = 2131362145;

	public static final int flip = 2131362146;

	public static final int floating = 2131362147;

	public static final int forever = 2131362148;

	public static final int fragment_container = 2131362149;

	public static final int fragment_container_view = 2131362150;

	public static final int fragment_container_view_tag = 2131362151;

	public static final int gender = 2131362152;

	/**
	 * Eight gender_validation_ ids, from 2131362153 to 2131362160. Here bubble_layout and
	 * progress_layout have no validating_ infix, unlike the city, date, spinner, text and
	 * voice_note groups, so a name built from another group's pattern does not exist here.
	 */
	public static final int gender_validation_bubble_layout = 2131362153;

	public static final int gender_validation_errorStateImageView = 2131362154;

	public static final int gender_validation_genderFemale = 2131362155;

	public static final int gender_validation_genderMale = 2131362156;

	public static final int gender_validation_inlineTitleView = 2131362157;

	public static final int gender_validation_progress_layout = 2131362158;

	public static final int gender_validation_radioGroup = 2131362159;

	public static final int gender_validation_validationInformationTextView = 2131362160;

	public static final int ghost_view = 2131362161;

	public static final int ghost_view_holder = 2131362162;

	public static final int glide_custom_view_target_tag = 2131362163;

	public static final int go_alert_actions = 2131362164;

	public static final int go_alert_message = 2131362165;

	public static final int go_alert_negative_button = 2131362166;

	public static final int go_alert_neutral_button = 2131362167;

	public static final int go_alert_parent = 2131362168;

	public static final int go_alert_positive_button = 2131362169;

	public static final int go_credits_empty_image = 2131362170;

	public static final int go_credits_empty_text = 2131362171;

	public static final int go_credits_list_view_parent = 2131362172;

	public static final int gocredits_codes_progress = 2131362173;

	public static final int gone = 2131362174;

	public static final int graph = 2131362175;

	public static final int graph_wrap = 2131362176;

	public static final int groupRelease = 2131362177;

	public static final int group_divider = 2131362178;

	public static final int grouping = 2131362179;

	public static final int groups = 2131362180;

	public static final int guideline = 2131362181;

	public static final int header = 2131362182;

	public static final int header_area = 2131362183;

	public static final int header_title = 2131362184;

	public static final int header_today_received = 2131362185;

	public static final int header_today_sent = 2131362186;

	public static final int help_screen_twogo_logo = 2131362187;

	public static final int help_screen_version_number = 2131362188;

	public static final int hideable = 2131362189;

	public static final int home = 2131362190;

	public static final int homeAsUp = 2131362191;

	public static final int honorRequest = 2131362192;

	public static final int icon = 2131362193;

	public static final int icon_group = 2131362194;

	public static final int icon_only = 2131362195;

	public static final int icon_view = 2131362196;

	public static final int ifRoom = 2131362197;

	public static final int ignore = 2131362198;

	public static final int ignoreRequest = 2131362199;

	public static final int image = 2131362200;

	public static final int imageView1 = 2131362201;

	public static final int image_accept_button = 2131362202;

	public static final int image_actions_area = 2131362203;

	public static final int image_crop_rotate_right = 2131362204;

	public static final int image_decline_button = 2131362205;

	public static final int image_edit_overlay = 2131362206;

	public static final int image_list_fragment_container = 2131362207;

	public static final int image_pager = 2131362208;

	public static final int image_pager_fragment = 2131362209;

	public static final int image_pager_parent = 2131362210;

	public static final int image_processing_progress = 2131362211;

	public static final int image_progress_bar = 2131362212;

	public static final int image_progress_overlay = 2131362213;

	public static final int image_rotate_right = 2131362214;

	public static final int image_share_preview_parent = 2131362215;

	public static final int image_view = 2131362216;

	public static final int image_view_parent = 2131362217;

	public static final int imgMatchOther = 2131362218;

	public static final int imgPurchaseSuperLikesHeader = 2131362219;

	public static final int info = 2131362220;

	public static final int info_table = 2131362221;

	public static final int inline = 2131362222;

	public static final int input_edit = 2131362223;

	public static final int invisible = 2131362224;

	public static final int inward = 2131362225;

	public static final int italic = 2131362226;

	public static final int item_touch_helper_previous_elevation = 2131362227;

	public static final int ivProfilePhoto = 2131362228;

	public static final int jobName = 2131362229;

	public static final int jobTitle = 2131362230;

	/**
	 * In each ToEnd/ToStart pair, End sorts first, so the pair occupies x and x + 1 with End
	 * lower. For example, jumpToEnd is 2131362231 and jumpToStart is 2131362232;
	 * animateToEnd/animateToStart and transitionToEnd/transitionToStart follow the same rule.
	 */
	public static final int jumpToEnd = 2131362231;

	public static final int jumpToStart = 2131362232;

	public static final int labelGroup = 2131362233;

	public static final int labeled = 2131362234;

	public static final int language_name_view = 2131362235;

	public static final int large = 2131362236;

	public static final int largeLabel = 2131362237;

	public static final int lastName = 2131362238;

	public static final int layout = 2131362239;

	public static final int left = 2131362240;

	public static final int leftToRight = 2131362241;

	public static final int left_overlay = 2131362242;

	public static final int light = 2131362243;

	/**
	 * line1 and line3 hold adjacent values, 2131362244 and 2131362245, because no field named
	 * line2 sits between them; a digit in a name does not set its number.
	 */
	public static final int line1 = 2131362244;

	public static final int line3 = 2131362245;

	public static final int linear = 2131362246;

	public static final int linearLayout = 2131362247;

	public static final int listMode = 2131362248;

	public static final int list_item = 2131362249;

	public static final int llProfileParent = 2131362250;

	public static final int loading_progress = 2131362251;

	public static final int locationCity = 2131362252;

	public static final int loginSlideItem_imageView = 2131362253;

	public static final int loginSlideItem_titleView = 2131362254;

	public static final int login_loginButton = 2131362255;

	public static final int login_logoView = 2131362256;

	public static final int login_passwordInputLayout = 2131362257;

	public static final int login_passwordInputView = 2131362258;

	public static final int login_privacyPolicyView = 2131362259;

	public static final int login_resetPinView = 2131362260;

	public static final int login_scrollView = 2131362261;

	public static final int login_termsOfServiceView = 2131362262;

	public static final int login_usernameInputLayout = 2131362263;

	public static final int login_usernameInputView = 2131362264;

	public static final int lookingFor = 2131362265;

	public static final int masked = 2131362266;

	public static final int match_finding_loading = 2131362267;

	public static final int material_clock_display = 2131362268;

	public static final int material_clock_face = 2131362269;

	public static final int material_clock_hand = 2131362270;

	public static final int material_clock_period_am_button = 2131362271;

	public static final int material_clock_period_pm_button = 2131362272;

	public static final int material_clock_period_toggle = 2131362273;

	public static final int material_hour_text_input = 2131362274;

	public static final int material_hour_tv = 2131362275;

	public static final int material_label = 2131362276;

	public static final int material_minute_text_input = 2131362277;

	public static final int material_minute_tv = 2131362278;

	public static final int material_textinput_timepicker = 2131362279;

	public static final int material_timepicker_cancel_button = 2131362280;

	public static final int material_timepicker_container = 2131362281;

	public static final int material_timepicker_edit_text = 2131362282;

	public static final int material_timepicker_mode_button = 2131362283;

	public static final int material_timepicker_ok_button = 2131362284;

	public static final int material_timepicker_view = 2131362285;

	public static final int material_value_index = 2131362286;

	public static final int media_actions = 2131362287;

	public static final int mention_view = 2131362288;

	/**
	 * Twenty-six menu_ ids run from 2131362289 to 2131362314. menu_chat (2131362292) comes before
	 * its six menu_chat_ variants because a name sorts ahead of longer names that start with it.
	 */
	public static final int menu_active_chats_close = 2131362289;

	public static final int menu_active_chats_view_profile = 2131362290;

	public static final int menu_cancel_crop = 2131362291;

	public static final int menu_chat = 2131362292;

	public static final int menu_chat_clear = 2131362293;

	public static final int menu_chat_copy_message = 2131362294;

	public static final int menu_chat_report = 2131362295;

	public static final int menu_chat_resend_message = 2131362296;

	public static final int menu_chat_unmatch = 2131362297;

	public static final int menu_chat_view_profile = 2131362298;

	public static final int menu_contacts_report = 2131362299;

	public static final int menu_contacts_unmatch = 2131362300;

	public static final int menu_contacts_view_profile = 2131362301;

	public static final int menu_crop = 2131362302;

	public static final int menu_download = 2131362303;

	public static final int menu_edit = 2131362304;

	public static final int menu_fastlane_open_browser = 2131362305;

	public static final int menu_help = 2131362306;

	public static final int menu_logout = 2131362307;

	public static final int menu_my_profile = 2131362308;

	public static final int menu_network_usage = 2131362309;

	public static final int menu_profile_change_mobile_number = 2131362310;

	public static final int menu_profile_edit_profile = 2131362311;

	public static final int menu_search = 2131362312;

	public static final int menu_security_issue = 2131362313;

	public static final int menu_settings = 2131362314;

	public static final int message = 2131362315;

	public static final int message_text = 2131362316;

	public static final int messenger_send_button = 2131362317;

	public static final int mid_line = 2131362318;

	public static final int middle = 2131362319;

	public static final int mini = 2131362320;

	public static final int mobileNumber = 2131362321;

	public static final int month_grid = 2131362322;

	public static final int month_navigation_bar = 2131362323;

	public static final int month_navigation_fragment_toggle = 2131362324;

	public static final int month_navigation_next = 2131362325;

	public static final int month_navigation_previous = 2131362326;

	public static final int month_title = 2131362327;

	public static final int morePicturesRequired_addPhotos = 2131362328;

	public static final int morePicturesRequired_maybeLater = 2131362329;

	public static final int motion_base = 2131362330;

	public static final int mtrl_anchor_parent = 2131362331;

	public static final int mtrl_calendar_day_selector_frame = 2131362332;

	public static final int mtrl_calendar_days_of_week = 2131362333;

	public static final int mtrl_calendar_frame = 2131362334;

	public static final int mtrl_calendar_main_pane = 2131362335;

	public static final int mtrl_calendar_months = 2131362336;

	public static final int mtrl_calendar_selection_frame = 2131362337;

	public static final int mtrl_calendar_text_input_frame = 2131362338;

	public static final int mtrl_calendar_year_selector_frame = 2131362339;

	public static final int mtrl_card_checked_layer_id = 2131362340;

	public static final int mtrl_child_content_container = 2131362341;

	public static final int mtrl_internal_children_alpha_tag = 2131362342;

	public static final int mtrl_motion_snapshot_view = 2131362343;

	public static final int mtrl_picker_fullscreen = 2131362344;

	public static final int mtrl_picker_header = 2131362345;

	public static final int mtrl_picker_header_selection_text = 2131362346;

	public static final int mtrl_picker_header_title_and_selection = 2131362347;

	public static final int mtrl_picker_header_toggle = 2131362348;

	public static final int mtrl_picker_text_input_date = 2131362349;

	public static final int mtrl_picker_text_input_range_end = 2131362350;

	public static final int mtrl_picker_text_input_range_start = 2131362351;

	public static final int mtrl_picker_title_text = 2131362352;

	public static final int mtrl_view_tag_bottom_padding = 2131362353;

	public static final int multiply = 2131362354;

	public static final int name = 2131362355;

	public static final int nameToolbar = 2131362356;

	public static final int navigationDrawerHeader_layout = 2131362357;

	public static final int navigationDrawerHeader_profileImageView = 2131362358;

	public static final int navigationDrawerHeader_profileImageViewOverlay = 2131362359;

	public static final int navigationDrawerHeader_titleTextView = 2131362360;

	public static final int navigation_header_container = 2131362361;

	public static final int navigation_view = 2131362362;

	public static final int network_usage_root_layout = 2131362363;

	public static final int never = 2131362364;

	public static final int never_display = 2131362365;

	public static final int new_conversation_container_view = 2131362366;

	public static final int new_conversation_matched_when = 2131362367;

	public static final int new_conversation_message_view = 2131362368;

	public static final int new_conversation_profile_picture_view = 2131362369;

	public static final int new_conversation_title_view = 2131362370;

	public static final int new_indicator_view = 2131362371;

	public static final int noScroll = 2131362372;

	public static final int none = 2131362373;

	public static final int normal = 2131362374;

	public static final int notification_background = 2131362375;

	public static final int notification_main_column = 2131362376;

	public static final int notification_main_column_container = 2131362377;

	public static final int off = 2131362378;

	public static final int on = 2131362379;

	public static final int onAttachStateChangeListener = 2131362380;

	public static final int onDateChanged = 2131362381;

	public static final int open_graph = 2131362382;

	public static final int outline = 2131362383;

	public static final int outward = 2131362384;

	public static final int packed = 2131362385;

	public static final int page = 2131362386;

	public static final int page_change_listener = 2131362387;

	public static final int pager = 2131362388;

	public static final int parallax = 2131362389;

	public static final int parent = 2131362390;

	public static final int parentPanel = 2131362391;

	public static final int parentRelative = 2131362392;

	public static final int parent_matrix = 2131362393;

	public static final int password_toggle = 2131362394;

	public static final int path = 2131362395;

	public static final int pathRelative = 2131362396;

	public static final int peekHeight = 2131362397;

	public static final int percent = 2131362398;

	public static final int phonebook_contact_name = 2131362399;

	public static final int phonebook_contact_number = 2131362400;

	public static final int phonebook_contact_selected = 2131362401;

	public static final int phonebook_empty_image = 2131362402;

	public static final int phonebook_empty_text = 2131362403;

	public static final int phonebook_list = 2131362404;

	public static final int photo = 2131362405;

	public static final int pin = 2131362406;

	public static final int popular = 2131362407;

	public static final int position = 2131362408;

	public static final int postLayout = 2131362409;

	public static final int pressed = 2131362410;

	public static final int private_chat_bottom_horizontal_rule = 2131362411;

	public static final int private_chat_dot_indicator_guide = 2131362412;

	public static final int private_chat_horizontal_guideline = 2131362413;

	public static final int private_chat_last_message = 2131362414;

	public static final int private_chat_name = 2131362415;

	public static final int private_chat_new_message_indicator = 2131362416;

	public static final int private_chat_profile_image = 2131362417;

	public static final int private_chat_root = 2131362418;

	public static final int profileImageView = 2131362419;

	public static final int profile_add_contact_button = 2131362420;

	public static final int profile_decline_contact_button = 2131362421;

	public static final int profile_edit_profile_voice_note_button_action_description = 2131362422;

	public static final int profile_footer = 2131362423;

	public static final int profile_header_view = 2131362424;

	public static final int profile_image_editor = 2131362425;

	public static final int profile_image_view = 2131362426;

	public static final int profile_my_photos_informationTextView = 2131362427;

	public static final int profile_my_photos_title = 2131362428;

	public static final int profile_personal_information_overline = 2131362429;

	public static final int profile_scroll_view = 2131362430;

	public static final int profile_view_field_detail = 2131362431;

	public static final int profile_view_field_headline = 2131362432;

	public static final int progress_bar = 2131362433;

	public static final int progress_circular = 2131362434;

	public static final int progress_horizontal = 2131362435;

	/**
	 * The three tiers take 2131362436 to 2131362438 in suffix order, so tier n is 2131362435 + n
	 * for n from 1 to 3. The base itself, 2131362435, belongs to progress_horizontal, not to a
	 * tier.
	 */
	public static final int purchaseTier1 = 2131362436;

	public static final int purchaseTier2 = 2131362437;

	public static final int purchaseTier3 = 2131362438;

	public static final int radio = 2131362439;

	/**
	 * The fourteen radio_ reason ids span 2131362440 to 2131362453, but radio_button_1
	 * (2131362441) sorts inside that range. So radio_expensive is 2131362442, not one above
	 * radio_annoying, and the reason ids are not one unbroken run.
	 */
	public static final int radio_annoying = 2131362440;

	public static final int radio_button_1 = 2131362441;

	public static final int radio_expensive = 2131362442;

	public static final int radio_fake = 2131362443;

	public static final int radio_multiple_accounts = 2131362444;

	public static final int radio_not_useful = 2131362445;

	public static final int radio_not_working = 2131362446;

	public static final int radio_other = 2131362447;

	public static final int radio_porn = 2131362448;

	public static final int radio_privacy = 2131362449;

	public static final int radio_scammer = 2131362450;

	public static final int radio_status = 2131362451;

	public static final int radio_temporary = 2131362452;

	public static final int radio_unsafe = 2131362453;

	public static final int rateUsExtraFeedback_buttonContainer = 2131362454;

	public static final int rateUsExtraFeedback_cancel = 2131362455;

	public static final int rateUsExtraFeedback_editTextView = 2131362456;

	public static final int rateUsExtraFeedback_submit = 2131362457;

	public static final int rateUs_confirmation_messageView = 2131362458;

	public static final int rateUs_confirmation_okay = 2131362459;

	public static final int rateUs_instructional = 2131362460;

	public static final int rateUs_link_dontAskAgainButton = 2131362461;

	public static final int rateUs_link_remindMeLaterButton = 2131362462;

	public static final int rateUs_messageView = 2131362463;

	/**
	 * The five star ids are in text order, Five, Four, One, Three, Two, from 2131362464 to
	 * 2131362468. So starOne is 2131362466 and starFive is 2131362464, and turning a star id into
	 * its rating needs an explicit table rather than a subtraction.
	 */
	public static final int rateUs_starFive = 2131362464;

	public static final int rateUs_starFour = 2131362465;

	public static final int rateUs_starOne = 2131362466;

	public static final int rateUs_starThree = 2131362467;

	public static final int rateUs_starTwo = 2131362468;

	public static final int rateUs_starsContainer = 2131362469;

	public static final int ratio = 2131362470;

	public static final int recommended_view = 2131362471;

	public static final int record_button = 2131362472;

	public static final int rectangles = 2131362473;

	public static final int recyclerVoiceIntroOptions = 2131362474;

	public static final int recycler_view = 2131362475;

	public static final int relativeLayout2 = 2131362476;

	public static final int report_abuse_button_layout = 2131362477;

	public static final int report_abuse_cancel = 2131362478;

	public static final int report_abuse_description = 2131362479;

	public static final int report_abuse_message = 2131362480;

	public static final int report_abuse_notice = 2131362481;

	public static final int report_abuse_radio_group = 2131362482;

	public static final int report_abuse_report = 2131362483;

	public static final int report_abuse_type = 2131362484;

	public static final int report_abuse_username = 2131362485;

	public static final int reset_button = 2131362486;

	public static final int reverseSawtooth = 2131362487;

	public static final int right = 2131362488;

	public static final int rightToLeft = 2131362489;

	public static final int right_icon = 2131362490;

	public static final int right_overlay = 2131362491;

	public static final int right_side = 2131362492;

	public static final int rounded = 2131362493;

	public static final int row_index_key = 2131362494;

	public static final int save_non_transition_alpha = 2131362495;

	public static final int save_overlay_view = 2131362496;

	public static final int sawtooth = 2131362497;

	public static final int scale = 2131362498;

	public static final int school = 2131362499;

	public static final int schoolUniversityGraduationYear = 2131362500;

	public static final int schoolUniversityName = 2131362501;

	public static final int screen = 2131362502;

	public static final int scroll = 2131362503;

	public static final int scrollIndicatorDown = 2131362504;

	public static final int scrollIndicatorUp = 2131362505;

	public static final int scrollView = 2131362506;

	public static final int scrollable = 2131362507;

	public static final int search_badge = 2131362508;

	public static final int search_bar = 2131362509;

	public static final int search_button = 2131362510;

	public static final int search_close_btn = 2131362511;

	public static final int search_edit_frame = 2131362512;

	public static final int search_feedback = 2131362513;

	public static final int search_go_btn = 2131362514;

	public static final int search_list = 2131362515;

	public static final int search_loading_view = 2131362516;

	public static final int search_mag_icon = 2131362517;

	public static final int search_no_results = 2131362518;

	public static final int search_plate = 2131362519;

	public static final int search_progress_bar = 2131362520;

	public static final int search_src_text = 2131362521;

	public static final int search_voice_btn = 2131362522;

	public static final int select_dialog_listview = 2131362523;

	public static final int selected = 2131362524;

	public static final int selection_type = 2131362525;

	public static final int send_button = 2131362526;

	public static final int settings_list = 2131362527;

	public static final int settings_loading = 2131362528;

	/**
	 * settings_radio_1 to settings_radio_3 take 2131362529 to 2131362531 in suffix order, so the
	 * nth is 2131362528 + n. The base, 2131362528, is settings_loading.
	 */
	public static final int settings_radio_1 = 2131362529;

	public static final int settings_radio_2 = 2131362530;

	public static final int settings_radio_3 = 2131362531;

	public static final int settings_row_check_button = 2131362532;

	public static final int settings_row_check_text = 2131362533;

	public static final int settings_row_check_text_summary = 2131362534;

	public static final int settings_row_header_text = 2131362535;

	public static final int settings_row_range_bar = 2131362536;

	public static final int settings_row_seekbar = 2131362537;

	public static final int settings_row_text = 2131362538;

	public static final int settings_row_text_summary = 2131362539;

	public static final int shareBtn = 2131362540;

	public static final int share_button = 2131362541;

	public static final int share_list_empty_image = 2131362542;

	public static final int share_list_empty_text = 2131362543;

	public static final int share_list_view_parent = 2131362544;

	public static final int share_preview = 2131362545;

	public static final int shortcut = 2131362546;

	public static final int showCustom = 2131362547;

	public static final int showHome = 2131362548;

	public static final int showTitle = 2131362549;

	public static final int sin = 2131362550;

	public static final int skipCollapsed = 2131362551;

	public static final int slide = 2131362552;

	public static final int small = 2131362553;

	public static final int smallLabel = 2131362554;

	public static final int snackbar_action = 2131362555;

	public static final int snackbar_text = 2131362556;

	public static final int snap = 2131362557;

	public static final int snapMargins = 2131362558;

	public static final int spaceMargin = 2131362559;

	public static final int spacer = 2131362560;

	public static final int special_effects_controller_view_tag = 2131362561;

	public static final int spinner_validation_errorStateImageView = 2131362562;

	public static final int spinner_validation_progressBar = 2131362563;

	public static final int spinner_validation_validating_bubble_layout = 2131362564;

	public static final int spinner_validation_validating_inlineContentView = 2131362565;

	public static final int spinner_validation_validating_inlineTitleView = 2131362566;

	public static final int spinner_validation_validating_progress_layout = 2131362567;

	public static final int spinner_validation_validationInformationTextView = 2131362568;

	public static final int splash_layoutLoading_horizontalGuideline = 2131362569;

	public static final int splash_layoutLoading_loader = 2131362570;

	public static final int splash_layoutLoading_logoView = 2131362571;

	public static final int splash_layoutLoading_mottoView = 2131362572;

	public static final int splash_layoutStatic_horizontalGuideline = 2131362573;

	public static final int splash_layoutStatic_logoView = 2131362574;

	public static final int splash_layoutStatic_mottoView = 2131362575;

	public static final int splash_layout_loading = 2131362576;

	public static final int splash_layout_static = 2131362577;

	public static final int spline = 2131362578;

	public static final int split_action_bar = 2131362579;

	public static final int spread = 2131362580;

	public static final int spread_inside = 2131362581;

	public static final int square = 2131362582;

	public static final int src_atop = 2131362583;

	public static final int src_in = 2131362584;

	public static final int src_over = 2131362585;

	public static final int standard = 2131362586;

	public static final int start = 2131362587;

	public static final int startHorizontal = 2131362588;

	public static final int startToEnd = 2131362589;

	public static final int startVertical = 2131362590;

	public static final int state = 2131362591;

	public static final int staticLayout = 2131362592;

	public static final int staticPostLayout = 2131362593;

	public static final int status_bar_latest_event_content = 2131362594;

	public static final int status_left = 2131362595;

	public static final int status_text_view = 2131362596;

	public static final int stop = 2131362597;

	public static final int stretch = 2131362598;

	public static final int submenuarrow = 2131362599;

	public static final int submit_area = 2131362600;

	public static final int summary_view = 2131362601;

	public static final int swipe_refresh_layout = 2131362602;

	public static final int tabMode = 2131362603;

	public static final int tabs = 2131362604;

	public static final int tag_accessibility_actions = 2131362605;

	public static final int tag_accessibility_clickable_spans = 2131362606;

	public static final int tag_accessibility_heading = 2131362607;

	public static final int tag_accessibility_pane_title = 2131362608;

	public static final int tag_screen_reader_focusable = 2131362609;

	public static final int tag_transition_group = 2131362610;

	public static final int tag_unhandled_key_event_manager = 2131362611;

	public static final int tag_unhandled_key_listeners = 2131362612;

	public static final int test_checkbox_android_button_tint = 2131362613;

	public static final int test_checkbox_app_button_tint = 2131362614;

	public static final int test_radiobutton_android_button_tint = 2131362615;

	public static final int test_radiobutton_app_button_tint = 2131362616;

	public static final int text = 2131362617;

	public static final int text2 = 2131362618;

	public static final int textEnd = 2131362619;

	public static final int textSpacerNoButtons = 2131362620;

	public static final int textSpacerNoTitle = 2131362621;

	public static final int textStart = 2131362622;

	public static final int textTop = 2131362623;

	public static final int textVoiceIntroPromptEmoji = 2131362624;

	public static final int textVoiceIntroPromptsTitle = 2131362625;

	public static final int textVoiceIntroSubtitle = 2131362626;

	public static final int textVoiceIntroTitle = 2131362627;

	public static final int textWatcher = 2131362628;

	public static final int text_input_end_icon = 2131362629;

	public static final int text_input_error_icon = 2131362630;

	public static final int text_input_start_icon = 2131362631;

	/**
	 * Eight text_validation_ ids run from 2131362632 to 2131362639. This is the only validation
	 * group with inputEditText, which sorts between errorStateImageView and progressBar and pushes
	 * those later suffixes one step up compared with the city group's layout.
	 */
	public static final int text_validation_errorStateImageView = 2131362632;

	public static final int text_validation_inputEditText = 2131362633;

	public static final int text_validation_progressBar = 2131362634;

	public static final int text_validation_validating_bubble_layout = 2131362635;

	public static final int text_validation_validating_inlineContentView = 2131362636;

	public static final int text_validation_validating_inlineTitleView = 2131362637;

	public static final int text_validation_validating_progress_layout = 2131362638;

	public static final int text_validation_validationInformationTextView = 2131362639;

	public static final int text_view = 2131362640;

	public static final int text_view_profile_about = 2131362641;

	public static final int textinput_counter = 2131362642;

	public static final int textinput_error = 2131362643;

	public static final int textinput_helper_text = 2131362644;

	public static final int textinput_placeholder = 2131362645;

	public static final int textinput_prefix_text = 2131362646;

	public static final int textinput_suffix_text = 2131362647;

	public static final int thumb = 2131362648;

	public static final int thumbnail = 2131362649;

	public static final int time = 2131362650;

	public static final int timestamp = 2131362651;

	public static final int title = 2131362652;

	public static final int titleDividerNoCustom = 2131362653;

	public static final int title_template = 2131362654;

	public static final int title_view = 2131362655;

	public static final int tob_border = 2131362656;

	public static final int toggle = 2131362657;

	public static final int tool_bar = 2131362658;

	/**
	 * tool_bar (2131362658) and toolbar (2131362659) are separate ints one apart, so comparing an
	 * id against one never matches the other.
	 */
	public static final int toolbar = 2131362659;

	public static final int tooltip_arrow_down = 2131362660;

	public static final int tooltip_arrow_left = 2131362661;

	public static final int tooltip_arrow_right = 2131362662;

	public static final int tooltip_text_view = 2131362663;

	public static final int tooltip_title_view = 2131362664;

	public static final int top = 2131362665;

	public static final int topPanel = 2131362666;

	public static final int top_overlay = 2131362667;

	public static final int touch_outside = 2131362668;

	public static final int transitionToEnd = 2131362669;

	public static final int transitionToStart = 2131362670;

	public static final int transition_current_scene = 2131362671;

	public static final int transition_layout_save = 2131362672;

	public static final int transition_position = 2131362673;

	public static final int transition_scene_layoutid_cache = 2131362674;

	public static final int transition_transform = 2131362675;

	public static final int triangle = 2131362676;

	public static final int tvBio = 2131362677;

	public static final int tvLocation = 2131362678;

	public static final int tvMatchSubtitle = 2131362679;

	public static final int tvNameAndAge = 2131362680;

	public static final int txtPromotionalCardSubtitle = 2131362681;

	public static final int txtPromotionalCardTitle = 2131362682;

	public static final int txtPurchaseSuperLikesSubtitle = 2131362683;

	public static final int txtPurchaseSuperLikesTitle = 2131362684;

	public static final int txtVwPurchaseSuperLikesConfirmationMessage = 2131362685;

	public static final int unchecked = 2131362686;

	public static final int uniform = 2131362687;

	public static final int unknown = 2131362688;

	public static final int unlabeled = 2131362689;

	public static final int unpressed = 2131362690;

	public static final int up = 2131362691;

	public static final int usage_today_received = 2131362692;

	public static final int usage_today_sent = 2131362693;

	public static final int useLogo = 2131362694;

	public static final int username = 2131362695;

	public static final int validation_input_and_spinner_layout = 2131362696;

	public static final int validation_loader = 2131362697;

	public static final int validation_result = 2131362698;

	public static final int validation_text_container = 2131362699;

	public static final int validation_text_input_status = 2131362700;

	public static final int validation_text_input_text = 2131362701;

	public static final int validation_text_message_text = 2131362702;

	public static final int view = 2131362703;

	public static final int view_divider = 2131362704;

	public static final int view_offset_helper = 2131362705;

	public static final int view_tree_lifecycle_owner = 2131362706;

	public static final int view_tree_saved_state_registry_owner = 2131362707;

	public static final int view_tree_view_model_store_owner = 2131362708;

	public static final int visible = 2131362709;

	public static final int visible_removing_fragment_view_tag = 2131362710;

	public static final int voiceIntroProgressView = 2131362711;

	public static final int voiceNote = 2131362712;

	/**
	 * Seven voice_note_validation_ ids from 2131362713 to 2131362719. This group has
	 * chevronImageView and no inlineContentView, so its suffix positions differ from the city and
	 * date groups'.
	 */
	public static final int voice_note_validation_chevronImageView = 2131362713;

	public static final int voice_note_validation_errorStateImageView = 2131362714;

	public static final int voice_note_validation_progressBar = 2131362715;

	public static final int voice_note_validation_validating_bubble_layout = 2131362716;

	public static final int voice_note_validation_validating_inlineTitleView = 2131362717;

	public static final int voice_note_validation_validating_progress_layout = 2131362718;

	public static final int voice_note_validation_validationInformationTextView = 2131362719;

	public static final int vpCardProfile = 2131362720;

	public static final int vpProfilePhotos = 2131362721;

	public static final int waveFormView = 2131362722;

	public static final int webview = 2131362723;

	public static final int wide = 2131362724;

	public static final int withText = 2131362725;

	public static final int withinBounds = 2131362726;

	public static final int work = 2131362727;

	public static final int wrap = 2131362728;

	public static final int wrap_content = 2131362729;

	/**
	 * Highest value here, 2131362730. It stays below Integer.MAX_VALUE, 2147483647, by 16120917,
	 * so every value is a positive int and adding a small offset to one cannot overflow.
	 */
	public static final int zero_corner_chip = 2131362730;

	static {
		// The block runs once, when the class is initialized, and is the only place the six blank
		// finals get values. Each value repeats its field's slot in the one-step sequence:
		// 2131361865 here is the slot just after 2131361864.
		activityFacebookLoginCanceledFeedback_doNotWantFacebookLogin = 2131361865;
		// 2131361867 sits between the in-place constant 2131361866 and 2131361868, which the next
		// line assigns.
		activityFacebookLoginCanceledFeedback_facebookError = 2131361867;
		// 2131361868 continues the run of slots that belong to the blank finals, which here are
		// consecutive for three fields.
		activityFacebookLoginCanceledFeedback_noFacebookAccount = 2131361868;
		// The order of these assignments does not matter to other threads: class initialization
		// finishes the whole block before another thread can read the fields, because such a
		// thread waits until initialization completes.
		activityFacebookLoginCanceledFeedback_other = 2131361869;
		// 2131361870 is the last blank-final slot before the in-place constant 2131361871.
		activityFacebookLoginCanceledFeedback_otherInputText = 2131361870;
		// This assignment skips 2131361871, which the radio-group field already holds as an
		// in-place constant; writing that number here would give two fields the same value.
		activityFacebookLoginCanceledFeedback_submitButton = 2131361872;
	}
}
