package top.bravelix.app.iplay;

public final class R {
  private R() {}

  public static final class anim {
    public static int dialog_enter = 0x7f01001c;

    public static int dialog_exit = 0x7f01001d;

    public static int fade_in = 0x7f01001e;

    public static int fade_out = 0x7f01001f;

    public static int no_animation = 0x7f010030;

    public static int slide_in = 0x7f010031;

    public static int slide_in_left = 0x7f010032;

    public static int slide_out = 0x7f010033;

    public static int slide_out_left = 0x7f010034;

    public static int slide_up = 0x7f010035;

    private anim() {}
  }

  public static final class attr {
    public static int blurOverlayColor = 0x7f04008b;

    public static int blur_border_color = 0x7f04008c;

    public static int blur_border_width = 0x7f04008d;

    public static int blur_corner_radius = 0x7f04008e;

    public static int blur_corner_radius_bottom_left = 0x7f04008f;

    public static int blur_corner_radius_bottom_right = 0x7f040090;

    public static int blur_corner_radius_top_left = 0x7f040091;

    public static int blur_corner_radius_top_right = 0x7f040092;

    public static int blur_down_sample = 0x7f040093;

    public static int blur_mode = 0x7f040094;

    public static int blur_overlay_color = 0x7f040095;

    public static int blur_radius = 0x7f040096;

    public static int cornerRadius = 0x7f040194;

    public static int ios = 0x7f0402da;

    public static int leftSwipe = 0x7f040367;

    public static int size = 0x7f040514;

    public static int src = 0x7f04052f;

    public static int swipeEnable = 0x7f040564;

    public static int tagColor = 0x7f04058c;

    public static int tagText = 0x7f04058d;

    private attr() {}
  }

  public static final class color {
    public static int background = 0x7f06001d;

    public static int background_alpha_50 = 0x7f06001e;

    public static int background_highContrast = 0x7f060021;

    public static int background_mediumContrast = 0x7f060024;

    public static int black = 0x7f060025;

    public static int blue_1 = 0x7f060026;

    public static int blue_400 = 0x7f060027;

    public static int blue_5 = 0x7f060028;

    public static int colorAccent = 0x7f060037;

    public static int colorPrimary = 0x7f060038;

    public static int colorPrimaryDark = 0x7f060039;

    public static int error = 0x7f060064;

    public static int errorContainer = 0x7f060065;

    public static int errorContainer_highContrast = 0x7f060066;

    public static int errorContainer_mediumContrast = 0x7f060067;

    public static int error_highContrast = 0x7f06006a;

    public static int error_mediumContrast = 0x7f06006b;

    public static int focus_light = 0x7f060074;

    public static int green_400 = 0x7f060077;

    public static int inverseOnSurface = 0x7f06007a;

    public static int inverseOnSurface_highContrast = 0x7f06007b;

    public static int inverseOnSurface_mediumContrast = 0x7f06007c;

    public static int inversePrimary = 0x7f06007d;

    public static int inversePrimary_highContrast = 0x7f06007e;

    public static int inversePrimary_mediumContrast = 0x7f06007f;

    public static int inverseSurface = 0x7f060080;

    public static int inverseSurface_highContrast = 0x7f060081;

    public static int inverseSurface_mediumContrast = 0x7f060082;

    public static int menu_tint = 0x7f060388;

    public static int onBackground = 0x7f0603c3;

    public static int onBackground_highContrast = 0x7f0603c4;

    public static int onBackground_lowContrast = 0x7f0603c5;

    public static int onBackground_mediumContrast = 0x7f0603c6;

    public static int onError = 0x7f0603c7;

    public static int onErrorContainer = 0x7f0603c8;

    public static int onErrorContainer_highContrast = 0x7f0603c9;

    public static int onErrorContainer_mediumContrast = 0x7f0603ca;

    public static int onError_highContrast = 0x7f0603cb;

    public static int onError_mediumContrast = 0x7f0603cc;

    public static int onPrimary = 0x7f0603cd;

    public static int onPrimaryContainer = 0x7f0603ce;

    public static int onPrimaryContainer_highContrast = 0x7f0603cf;

    public static int onPrimaryContainer_mediumContrast = 0x7f0603d0;

    public static int onPrimaryFixed = 0x7f0603d1;

    public static int onPrimaryFixedVariant = 0x7f0603d2;

    public static int onPrimaryFixedVariant_highContrast = 0x7f0603d3;

    public static int onPrimaryFixedVariant_mediumContrast = 0x7f0603d4;

    public static int onPrimaryFixed_highContrast = 0x7f0603d5;

    public static int onPrimaryFixed_mediumContrast = 0x7f0603d6;

    public static int onPrimary_highContrast = 0x7f0603d7;

    public static int onPrimary_mediumContrast = 0x7f0603d8;

    public static int onSecondary = 0x7f0603d9;

    public static int onSecondaryContainer = 0x7f0603da;

    public static int onSecondaryContainer_highContrast = 0x7f0603db;

    public static int onSecondaryContainer_mediumContrast = 0x7f0603dc;

    public static int onSecondaryFixed = 0x7f0603dd;

    public static int onSecondaryFixedVariant = 0x7f0603de;

    public static int onSecondaryFixedVariant_highContrast = 0x7f0603df;

    public static int onSecondaryFixedVariant_mediumContrast = 0x7f0603e0;

    public static int onSecondaryFixed_highContrast = 0x7f0603e1;

    public static int onSecondaryFixed_mediumContrast = 0x7f0603e2;

    public static int onSecondary_highContrast = 0x7f0603e3;

    public static int onSecondary_mediumContrast = 0x7f0603e4;

    public static int onSurface = 0x7f0603e5;

    public static int onSurfaceVariant = 0x7f0603e6;

    public static int onSurfaceVariant_highContrast = 0x7f0603e7;

    public static int onSurfaceVariant_mediumContrast = 0x7f0603e8;

    public static int onSurface_highContrast = 0x7f0603e9;

    public static int onSurface_mediumContrast = 0x7f0603ea;

    public static int onTertiary = 0x7f0603eb;

    public static int onTertiaryContainer = 0x7f0603ec;

    public static int onTertiaryContainer_highContrast = 0x7f0603ed;

    public static int onTertiaryContainer_mediumContrast = 0x7f0603ee;

    public static int onTertiaryFixed = 0x7f0603ef;

    public static int onTertiaryFixedVariant = 0x7f0603f0;

    public static int onTertiaryFixedVariant_highContrast = 0x7f0603f1;

    public static int onTertiaryFixedVariant_mediumContrast = 0x7f0603f2;

    public static int onTertiaryFixed_highContrast = 0x7f0603f3;

    public static int onTertiaryFixed_mediumContrast = 0x7f0603f4;

    public static int onTertiary_highContrast = 0x7f0603f5;

    public static int onTertiary_mediumContrast = 0x7f0603f6;

    public static int orange_400 = 0x7f0603f7;

    public static int outline = 0x7f0603f8;

    public static int outlineVariant = 0x7f0603f9;

    public static int outlineVariant_highContrast = 0x7f0603fa;

    public static int outlineVariant_mediumContrast = 0x7f0603fb;

    public static int outline_highContrast = 0x7f0603fc;

    public static int outline_mediumContrast = 0x7f0603fd;

    public static int pink_400 = 0x7f0603fe;

    public static int primary = 0x7f060400;

    public static int primaryContainer = 0x7f060401;

    public static int primaryContainer_highContrast = 0x7f060402;

    public static int primaryContainer_mediumContrast = 0x7f060403;

    public static int primaryFixed = 0x7f060404;

    public static int primaryFixedDim = 0x7f060405;

    public static int primaryFixedDim_highContrast = 0x7f060406;

    public static int primaryFixedDim_mediumContrast = 0x7f060407;

    public static int primaryFixed_highContrast = 0x7f060408;

    public static int primaryFixed_mediumContrast = 0x7f060409;

    public static int primary_highContrast = 0x7f06040c;

    public static int primary_mediumContrast = 0x7f06040f;

    public static int purple_200 = 0x7f060414;

    public static int purple_400 = 0x7f060415;

    public static int purple_500 = 0x7f060416;

    public static int purple_700 = 0x7f060417;

    public static int red_400 = 0x7f060418;

    public static int scrim = 0x7f06041b;

    public static int scrim_highContrast = 0x7f06041c;

    public static int scrim_mediumContrast = 0x7f06041d;

    public static int secondary = 0x7f06041e;

    public static int secondaryContainer = 0x7f06041f;

    public static int secondaryContainer_highContrast = 0x7f060420;

    public static int secondaryContainer_mediumContrast = 0x7f060421;

    public static int secondaryFixed = 0x7f060422;

    public static int secondaryFixedDim = 0x7f060423;

    public static int secondaryFixedDim_highContrast = 0x7f060424;

    public static int secondaryFixedDim_mediumContrast = 0x7f060425;

    public static int secondaryFixed_highContrast = 0x7f060426;

    public static int secondaryFixed_mediumContrast = 0x7f060427;

    public static int secondary_highContrast = 0x7f060428;

    public static int secondary_mediumContrast = 0x7f060429;

    public static int splash_background = 0x7f06042e;

    public static int surface = 0x7f06042f;

    public static int surfaceBright = 0x7f060430;

    public static int surfaceBright_highContrast = 0x7f060431;

    public static int surfaceBright_mediumContrast = 0x7f060432;

    public static int surfaceContainer = 0x7f060433;

    public static int surfaceContainerHigh = 0x7f060434;

    public static int surfaceContainerHigh_highContrast = 0x7f060435;

    public static int surfaceContainerHigh_mediumContrast = 0x7f060436;

    public static int surfaceContainerHighest = 0x7f060437;

    public static int surfaceContainerHighest_highContrast = 0x7f060438;

    public static int surfaceContainerHighest_mediumContrast = 0x7f060439;

    public static int surfaceContainerLow = 0x7f06043a;

    public static int surfaceContainerLow_highContrast = 0x7f06043b;

    public static int surfaceContainerLow_mediumContrast = 0x7f06043c;

    public static int surfaceContainerLowest = 0x7f06043d;

    public static int surfaceContainerLowest_highContrast = 0x7f06043e;

    public static int surfaceContainerLowest_mediumContrast = 0x7f06043f;

    public static int surfaceContainer_highContrast = 0x7f060440;

    public static int surfaceContainer_mediumContrast = 0x7f060441;

    public static int surfaceDim = 0x7f060442;

    public static int surfaceDim_highContrast = 0x7f060443;

    public static int surfaceDim_mediumContrast = 0x7f060444;

    public static int surfaceVariant = 0x7f060445;

    public static int surfaceVariant_highContrast = 0x7f060446;

    public static int surfaceVariant_mediumContrast = 0x7f060447;

    public static int surface_highContrast = 0x7f060448;

    public static int surface_mediumContrast = 0x7f060449;

    public static int teal_200 = 0x7f060450;

    public static int teal_400 = 0x7f060451;

    public static int teal_700 = 0x7f060452;

    public static int tertiary = 0x7f060453;

    public static int tertiaryContainer = 0x7f060454;

    public static int tertiaryContainer_highContrast = 0x7f060455;

    public static int tertiaryContainer_mediumContrast = 0x7f060456;

    public static int tertiaryFixed = 0x7f060457;

    public static int tertiaryFixedDim = 0x7f060458;

    public static int tertiaryFixedDim_highContrast = 0x7f060459;

    public static int tertiaryFixedDim_mediumContrast = 0x7f06045a;

    public static int tertiaryFixed_highContrast = 0x7f06045b;

    public static int tertiaryFixed_mediumContrast = 0x7f06045c;

    public static int tertiary_highContrast = 0x7f06045d;

    public static int tertiary_mediumContrast = 0x7f06045e;

    public static int white = 0x7f060463;

    private color() {}
  }

  public static final class dimen {
    public static int actor_card_width = 0x7f070051;

    public static int album_title_margin_top = 0x7f070052;

    public static int file_icon_width = 0x7f0700ba;

    public static int media_overview_text_size = 0x7f070361;

    private dimen() {}
  }

  public static final class drawable {
    public static int about = 0x7f080090;

    public static int abstract_3 = 0x7f080091;

    public static int actor_avatar = 0x7f080092;

    public static int actor_avatar_corner = 0x7f080093;

    public static int anim_play_to_pause = 0x7f080094;

    public static int arrow_clockwise = 0x7f080099;

    public static int arrow_left_arrow_right = 0x7f08009a;

    public static int arrow_up_right_and_arrow_down_left = 0x7f08009b;

    public static int audio = 0x7f08009c;

    public static int avatar = 0x7f08009d;

    public static int avatar_border = 0x7f08009e;

    public static int avatar_border_24 = 0x7f08009f;

    public static int avd_splash_animated = 0x7f0800a2;

    public static int avd_splash_icon = 0x7f0800a3;

    public static int baseline_pause_24 = 0x7f0800a4;

    public static int baseline_play_arrow_24 = 0x7f0800a5;

    public static int battery_75percent = 0x7f0800a6;

    public static int bg = 0x7f0800a7;

    public static int bg_spinner = 0x7f0800a8;

    public static int button_border = 0x7f0800b1;

    public static int button_focus = 0x7f0800b2;

    public static int button_normal = 0x7f0800b3;

    public static int button_state = 0x7f0800b4;

    public static int cache = 0x7f0800b5;

    public static int captions_bubble = 0x7f0800b6;

    public static int card_focus = 0x7f0800b7;

    public static int card_normal = 0x7f0800b8;

    public static int card_state = 0x7f0800b9;

    public static int cellular = 0x7f0800ba;

    public static int checkmark = 0x7f0800bb;

    public static int cloud = 0x7f0800bc;

    public static int corner_12_border = 0x7f0800bf;

    public static int dialog_alpha_bg = 0x7f0800c5;

    public static int dialog_bg = 0x7f0800c6;

    public static int doc = 0x7f0800c7;

    public static int doc_icon = 0x7f0800c8;

    public static int doc_inactive = 0x7f0800c9;

    public static int expansion_card = 0x7f08011b;

    public static int favorite_off = 0x7f08011c;

    public static int favorite_on = 0x7f08011d;

    public static int file = 0x7f08011e;

    public static int folder = 0x7f08011f;

    public static int gobackward_15 = 0x7f080120;

    public static int gobackward_minus = 0x7f080121;

    public static int goforward_15 = 0x7f080122;

    public static int goforward_plus = 0x7f080123;

    public static int gradient_overlay = 0x7f080124;

    public static int gradient_overlay_bottom = 0x7f080125;

    public static int hand_drawn_3 = 0x7f080126;

    public static int home = 0x7f080127;

    public static int home_icon = 0x7f080128;

    public static int home_inactive = 0x7f080129;

    public static int ic_launcher_background = 0x7f0860dd;

    public static int ic_launcher_foreground = 0x7f0860de;

    public static int ic_launcher_monochrome = 0x7f0860df;

    public static int ic_play_circle = 0x7f0860e8;

    public static int ic_play_seek_triangle = 0x7f0860e9;

    public static int ic_splash_logo = 0x7f0860eb;

    public static int imdb = 0x7f0860ee;

    public static int input_border = 0x7f0860ef;

    public static int iplay_icon = 0x7f0860f0;

    public static int lightbulb_min = 0x7f0860f1;

    public static int logo_emby = 0x7f0860f2;

    public static int logo_jellyfin = 0x7f0860f3;

    public static int media_border = 0x7f086130;

    public static int menu_checked = 0x7f086131;

    public static int menu_focus = 0x7f086132;

    public static int menu_normal = 0x7f086133;

    public static int menu_state = 0x7f086134;

    public static int menucard = 0x7f086135;

    public static int message = 0x7f086136;

    public static int message_icon = 0x7f086137;

    public static int message_inactive = 0x7f086138;

    public static int metascore = 0x7f086139;

    public static int music_poster_border = 0x7f08615f;

    public static int option_active_item = 0x7f08616e;

    public static int option_item = 0x7f08616f;

    public static int outline_brand_family_24 = 0x7f086170;

    public static int pause = 0x7f086171;

    public static int picture = 0x7f086172;

    public static int pip_enter = 0x7f086173;

    public static int placeholder_backdrop = 0x7f086174;

    public static int play = 0x7f086175;

    public static int play_square = 0x7f086176;

    public static int playlist_panel_bg = 0x7f086177;

    public static int plus = 0x7f086178;

    public static int reset_iso_24px = 0x7f08617a;

    public static int right_arrow = 0x7f08617b;

    public static int rn_edit_text_material = 0x7f08617c;

    public static int round_background = 0x7f08617d;

    public static int rt = 0x7f08617e;

    public static int search = 0x7f08617f;

    public static int search_box = 0x7f086180;

    public static int search_icon = 0x7f086181;

    public static int search_inactive = 0x7f086182;

    public static int selected_border = 0x7f086183;

    public static int selector_thumb = 0x7f086184;

    public static int selector_track = 0x7f086185;

    public static int setting = 0x7f086186;

    public static int setting_icon = 0x7f086187;

    public static int setting_inactive = 0x7f086188;

    public static int sharp_shadow_24 = 0x7f086189;

    public static int site = 0x7f08618a;

    public static int site_cell_normal = 0x7f08618b;

    public static int site_cell_selected = 0x7f08618c;

    public static int site_cell_state = 0x7f08618d;

    public static int splash_icon = 0x7f08618e;

    public static int star = 0x7f08618f;

    public static int star_icon = 0x7f086190;

    public static int star_inactive = 0x7f086191;

    public static int theme = 0x7f086193;

    public static int tmdb = 0x7f086194;

    public static int tracktv = 0x7f086197;

    public static int unplayed_count = 0x7f086198;

    public static int unselected_border = 0x7f086199;

    public static int video = 0x7f08619a;

    public static int video_progress_bar = 0x7f08619b;

    public static int viewfinder = 0x7f08619c;

    public static int waveform = 0x7f08619d;

    public static int wifi = 0x7f08619e;

    public static int xmark = 0x7f08619f;

    private drawable() {}
    public static int ic_vertical_align_top_24px = 0x7f08f500;
    public static int ic_app_info = 0x7f08f600;
    public static int ic_back = 0x7f08f601;
    public static int ic_baseline_arrow_ = 0x7f08f602;
    public static int ic_folder = 0x7f08f603;
    public static int ic_pref_advanced = 0x7f08f604;
    public static int ic_pref_appearance = 0x7f08f605;
    public static int ic_pref_audio = 0x7f08f606;
    public static int ic_pref_format = 0x7f08f607;
    public static int ic_pref_preview = 0x7f08f608;
    public static int ic_pref_sync = 0x7f08f609;
    public static int ic_settings = 0x7f08f60a;
    public static int ic_subtitle = 0x7f08f60b;
    public static int ic_system_navbar = 0x7f08f60c;
  }

  public static final class font {
    public static int lxgw_wen_kai_screen = 0x7f090000;

    public static int twemoji_mozilla = 0x7f090002;

    private font() {}
  }

  public static final class id {
    public static int aboutPage = 0x7f0a000e;

    public static int actor_avatar = 0x7f0a0049;

    public static int actor_name = 0x7f0a004a;

    public static int actor_role = 0x7f0a004b;

    public static int add = 0x7f0a004c;

    public static int add_drive = 0x7f0a004d;

    public static int add_line_button = 0x7f0a004e;

    public static int add_script = 0x7f0a004f;

    public static int advance_config = 0x7f0a0052;

    public static int airDateLabel = 0x7f0a0053;

    public static int albumPage = 0x7f0a0054;

    public static int audioPage = 0x7f0a0065;

    public static int audio_label = 0x7f0a0066;

    public static int audio_source = 0x7f0a0067;

    public static int backdrop_image = 0x7f0a0072;

    public static int background_image = 0x7f0a0073;

    public static int backward = 0x7f0a0074;

    public static int battery = 0x7f0a0077;

    public static int battery_icon = 0x7f0a0078;

    public static int bottomBar = 0x7f0a007f;

    public static int cachePage = 0x7f0a0087;

    public static int caption = 0x7f0a008c;

    public static int card_view = 0x7f0a008d;

    public static int circle = 0x7f0a009a;

    public static int cloudPage = 0x7f0a00a1;

    public static int comment = 0x7f0a00a6;

    public static int composeMediaPage = 0x7f0a00a7;

    public static int content = 0x7f0a00af;

    public static int content_layout = 0x7f0a00b1;

    public static int controls = 0x7f0a00b4;

    public static int countLabel = 0x7f0a00b7;

    public static int coverImage = 0x7f0a00b9;

    public static int datetime = 0x7f0a00c1;

    public static int delete = 0x7f0a00c6;

    public static int description_text = 0x7f0a00c9;

    public static int duration_label = 0x7f0a00e2;

    public static int elapse_label = 0x7f0a00ea;

    public static int empty_tip = 0x7f0a00ed;

    public static int episodePage = 0x7f0a00f5;

    public static int exit = 0x7f0a00f7;

    public static int filePage = 0x7f0a0130;

    public static int file_icon = 0x7f0a0131;

    public static int file_name = 0x7f0a0132;

    public static int forward = 0x7f0a0145;

    public static int gradient_overlay = 0x7f0a014d;

    public static int homePage = 0x7f0a015d;

    public static int icon = 0x7f0a0162;

    public static int indicator = 0x7f0a016c;

    public static int indicator_layout = 0x7f0a016d;

    public static int item_icon = 0x7f0a0174;

    public static int label = 0x7f0a017a;

    public static int line_manage = 0x7f0a0183;

    public static int list_container = 0x7f0a0186;

    public static int list_view = 0x7f0a0188;

    public static int loading = 0x7f0a0189;

    public static int loginPage = 0x7f0a018b;

    public static int logo = 0x7f0a018c;

    public static int mediaPage = 0x7f0a01a9;

    public static int menu_icon = 0x7f0a01ad;

    public static int menu_title = 0x7f0a01ae;

    public static int messagePage = 0x7f0a01b0;

    public static int modify = 0x7f0a01b3;

    public static int musicPage = 0x7f0a01d5;

    public static int musicPlayerPage = 0x7f0a01d6;

    public static int music_poster = 0x7f0a01d7;

    public static int nameLabel = 0x7f0a01d8;

    public static int name_label = 0x7f0a01d9;

    public static int network_icon = 0x7f0a01e5;

    public static int network_speed = 0x7f0a01e6;

    public static int order_indicator = 0x7f0a020b;

    public static int orientation = 0x7f0a020c;

    public static int oval = 0x7f0a020f;

    public static int overviewLabel = 0x7f0a0212;

    public static int page_home = 0x7f0a0214;

    public static int page_message = 0x7f0a0215;

    public static int page_search = 0x7f0a0216;

    public static int page_setting = 0x7f0a0217;

    public static int page_star = 0x7f0a0218;

    public static int picturePage = 0x7f0a0223;

    public static int pip_enter = 0x7f0a0225;

    public static int play = 0x7f0a0226;

    public static int play_button = 0x7f0a0227;

    public static int play_icon = 0x7f0a0228;

    public static int player = 0x7f0a0229;

    public static int playerPage = 0x7f0a022a;

    public static int playlist = 0x7f0a022c;

    public static int poster_image = 0x7f0a0230;

    public static int rectangle = 0x7f0a023a;

    public static int recycler_view = 0x7f0a023c;

    public static int refresh = 0x7f0a023d;

    public static int remark_input = 0x7f0a023e;

    public static int remark_label = 0x7f0a023f;

    public static int right_arrow = 0x7f0a024a;

    public static int save_button = 0x7f0a0252;

    public static int searchPage = 0x7f0a025d;

    public static int selection_border = 0x7f0a026c;

    public static int server_input = 0x7f0a026e;

    public static int server_label = 0x7f0a026f;

    public static int settingPage = 0x7f0a0270;

    public static int setting_button = 0x7f0a0271;

    public static int setting_container = 0x7f0a0272;

    public static int setting_icon = 0x7f0a0273;

    public static int setting_indicator = 0x7f0a0274;

    public static int setting_switch = 0x7f0a0275;

    public static int sitePage = 0x7f0a027d;

    public static int site_delay = 0x7f0a027e;

    public static int site_image = 0x7f0a027f;

    public static int site_region = 0x7f0a0280;

    public static int site_remark = 0x7f0a0281;

    public static int site_url = 0x7f0a0282;

    public static int site_username = 0x7f0a0283;

    public static int slider = 0x7f0a0287;

    public static int sort_by_date_add = 0x7f0a028d;

    public static int sort_by_date_release = 0x7f0a028e;

    public static int sort_by_name = 0x7f0a028f;

    public static int speed = 0x7f0a0296;

    public static int speedLabel = 0x7f0a0297;

    public static int speed_0_5x = 0x7f0a0298;

    public static int speed_1_2x = 0x7f0a0299;

    public static int speed_1_5x = 0x7f0a029a;

    public static int speed_1_8x = 0x7f0a029b;

    public static int speed_1x = 0x7f0a029c;

    public static int speed_2x = 0x7f0a029d;

    public static int speed_label = 0x7f0a029e;

    public static int starPage = 0x7f0a02ac;

    public static int statusBar = 0x7f0a02b4;

    public static int sub_delay = 0x7f0a02b8;

    public static int sub_pos = 0x7f0a02b9;

    public static int sub_pos_label = 0x7f0a02ba;

    public static int subtitle_label = 0x7f0a02bd;

    public static int subtitle_source = 0x7f0a02be;

    public static int subtitle_text = 0x7f0a02bf;

    public static int switch_drive = 0x7f0a02c7;

    public static int switch_site = 0x7f0a02c8;

    public static int text_area = 0x7f0a02e2;

    public static int text_layout = 0x7f0a02e6;

    public static int themePage = 0x7f0a02f0;

    public static int timeLabel = 0x7f0a02f2;

    public static int titleLabel = 0x7f0a02f5;

    public static int title_text = 0x7f0a02f7;

    public static int toggle_favorite = 0x7f0a02f9;

    public static int toggle_suggestion = 0x7f0a02fa;

    public static int topBar = 0x7f0a02fc;

    public static int type_text = 0x7f0a030f;

    public static int video = 0x7f0a0317;

    public static int videoPage = 0x7f0a0318;

    public static int video_label = 0x7f0a031a;

    public static int video_source = 0x7f0a031b;

    public static int view_pager = 0x7f0a031d;

    public static int voice = 0x7f0a0327;

    public static int warning_label = 0x7f0a0328;

    public static int webPage = 0x7f0a0329;

    public static int web_page = 0x7f0a032a;

    private id() {}
  }

  public static final class layout {
    public static int actor_cell = 0x7f0d001c;

    public static int carousel_item = 0x7f0d001e;

    public static int carousel_view = 0x7f0d001f;

    public static int drive_cell = 0x7f0d0030;

    public static int episode_cell = 0x7f0d0031;

    public static int file_item_cell = 0x7f0d003d;

    public static int home_tab_edit_cell = 0x7f0d003e;

    public static int list_view = 0x7f0d0042;

    public static int media_backdrop_item = 0x7f0d005c;

    public static int media_backdrop_list = 0x7f0d005d;

    public static int media_cell = 0x7f0d005e;

    public static int menu_loading = 0x7f0d005f;

    public static int music_item_cell = 0x7f0d0080;

    public static int music_player_control = 0x7f0d0081;

    public static int player_advance_config = 0x7f0d0091;

    public static int player_config_panel = 0x7f0d0092;

    public static int player_control = 0x7f0d0093;

    public static int player_control_item = 0x7f0d0094;

    public static int player_event = 0x7f0d0095;

    public static int player_layout = 0x7f0d0096;

    public static int player_number_value_view = 0x7f0d0097;

    public static int player_select_item = 0x7f0d0099;

    public static int player_select_view = 0x7f0d009a;

    public static int player_speedup_tip_view = 0x7f0d009b;

    public static int recommendation_item = 0x7f0d00ac;

    public static int script_manage = 0x7f0d00ad;

    public static int setting_cell = 0x7f0d00b1;

    public static int setting_menu_cell = 0x7f0d00b2;

    public static int site_cell = 0x7f0d00b3;

    public static int site_line_cell = 0x7f0d00b4;

    public static int site_line_manage = 0x7f0d00b5;

    public static int tag_view = 0x7f0d00b9;

    private layout() {}
  }

  public static final class menu {
    public static int album_menu = 0x7f0f0000;

    public static int bottom_menu = 0x7f0f0001;

    public static int drive_left_menu = 0x7f0f0002;

    public static int drive_menu = 0x7f0f0003;

    public static int home_left_menu = 0x7f0f0004;

    public static int home_menu = 0x7f0f0005;

    public static int media_menu = 0x7f0f0006;

    public static int search_left_menu = 0x7f0f0007;

    public static int search_menu = 0x7f0f0008;

    public static int site_menu = 0x7f0f0009;

    public static int speed_menu = 0x7f0f000a;

    public static int star_left_menu = 0x7f0f000b;

    public static int web_left_menu = 0x7f0f000c;

    public static int web_menu = 0x7f0f000d;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_banner = 0x7f100000;

    public static int ic_banner_background = 0x7f100001;

    public static int ic_banner_foreground = 0x7f100002;

    public static int ic_launcher = 0x7f100006;

    public static int ic_launcher_foreground = 0x7f100007;

    public static int ic_launcher_round = 0x7f100008;

    private mipmap() {}
  }

  public static final class plurals {
    public static int seconds = 0x7f110003;

    private plurals() {}
  }

  public static final class raw {
    public static int a1 = 0x7f120000;

    public static int a2 = 0x7f120001;

    public static int a3 = 0x7f120002;

    public static int a4 = 0x7f120003;

    public static int a5 = 0x7f120004;

    public static int empty_tip = 0x7f120005;

    public static int loading_small = 0x7f120016;

    public static int speed_clock = 0x7f120017;

    private raw() {}
  }

  public static final class string {
    public static int account_add_first_site = 0x7f13001b;

    public static int account_add_site_button = 0x7f13001c;

    public static int account_add_site_content_description = 0x7f13001d;

    public static int account_confirm_delete = 0x7f13001e;

    public static int account_delete_button = 0x7f13001f;

    public static int account_delete_site_message = 0x7f130020;

    public static int account_dismiss = 0x7f130021;

    public static int account_edit_button = 0x7f130022;

    public static int account_edit_site = 0x7f130023;

    public static int account_error_cannot_delete_current = 0x7f130024;

    public static int account_error_delete_site = 0x7f130025;

    public static int account_error_failed_to_update_site = 0x7f130026;

    public static int account_error_load_sites = 0x7f130027;

    public static int account_error_refresh_sites = 0x7f130028;

    public static int account_error_switch_site = 0x7f130029;

    public static int account_error_title = 0x7f13002a;

    public static int account_error_update_site = 0x7f13002b;

    public static int account_keep_current_password = 0x7f13002c;

    public static int account_management = 0x7f13002d;

    public static int account_more_options = 0x7f13002e;

    public static int account_new_password_optional = 0x7f13002f;

    public static int account_no_sites_configured = 0x7f130030;

    public static int account_retry = 0x7f130031;

    public static int account_server_type = 0x7f130032;

    public static int account_server_url = 0x7f130033;

    public static int account_server_url_placeholder = 0x7f130034;

    public static int account_settings_description = 0x7f130035;

    public static int account_settings_page = 0x7f130036;

    public static int account_site_info_backup_lines = 0x7f130037;

    public static int account_site_info_cached_album_count = 0x7f130038;

    public static int account_site_info_cached_episode_count = 0x7f130039;

    public static int account_site_info_cached_media_count = 0x7f13003a;

    public static int account_site_info_cached_season_count = 0x7f13003b;

    public static int account_site_info_library_count = 0x7f13003c;

    public static int account_site_info_loading_remote = 0x7f13003d;

    public static int account_site_info_main_line = 0x7f13003e;

    public static int account_site_info_media_summary = 0x7f13003f;

    public static int account_site_info_media_unavailable = 0x7f130040;

    public static int account_site_info_menu = 0x7f130041;

    public static int account_site_info_missing_endpoint = 0x7f130042;

    public static int account_site_info_not_loaded = 0x7f130043;

    public static int account_site_info_remote_empty = 0x7f130044;

    public static int account_site_info_remote_error = 0x7f130045;

    public static int account_site_info_remote_media_count = 0x7f130046;

    public static int account_site_info_remote_unsupported = 0x7f130047;

    public static int account_site_info_resume_count = 0x7f130048;

    public static int account_site_info_server_id = 0x7f130049;

    public static int account_site_info_server_name = 0x7f13004a;

    public static int account_site_info_server_version = 0x7f13004b;

    public static int account_site_info_status = 0x7f13004c;

    public static int account_site_info_status_configured = 0x7f13004d;

    public static int account_site_info_status_current = 0x7f13004e;

    public static int account_site_info_title = 0x7f13004f;

    public static int account_site_info_unknown = 0x7f130050;

    public static int account_site_info_username = 0x7f130051;

    public static int account_site_name = 0x7f130052;

    public static int account_update_site = 0x7f130053;

    public static int actor_title = 0x7f13005d;

    public static int add_drive = 0x7f13005e;

    public static int add_folder = 0x7f13005f;

    public static int add_folder_success = 0x7f130060;

    public static int add_site = 0x7f130061;

    public static int advance_config_warning = 0x7f130062;

    public static int alist = 0x7f130064;

    public static int app_debug_name = 0x7f130068;

    public static int app_description = 0x7f130069;

    public static int app_logo = 0x7f13006a;

    public static int app_name = 0x7f13006b;

    public static int app_note = 0x7f13006c;

    public static int app_note_html = 0x7f13006d;

    public static int audio_source = 0x7f13007e;

    public static int audio_turn_off = 0x7f13007f;

    public static int auto_play_next_episode = 0x7f130080;

    public static int autoupgrade_turn_off = 0x7f130081;

    public static int autoupgrade_turn_on = 0x7f130082;

    public static int autoupgrade_turn_on_summary = 0x7f130083;

    public static int back = 0x7f130084;

    public static int backdrop_image = 0x7f130085;

    public static int background_playback_title = 0x7f130086;

    public static int can_remove_current_drive = 0x7f13009d;

    public static int can_remove_current_site = 0x7f13009e;

    public static int cancel = 0x7f13009f;

    public static int check_update = 0x7f1300a4;

    public static int clear = 0x7f1300a5;

    public static int clear_font_directory = 0x7f1300a6;

    public static int close = 0x7f1300a8;

    public static int cloud189 = 0x7f1300ab;

    public static int conf_appearance_backdropmode_image = 0x7f1300ac;

    public static int conf_appearance_backdropmode_none = 0x7f1300ad;

    public static int conf_appearance_backdropmode_pure = 0x7f1300ae;

    public static int conf_kv_impl_mmkv = 0x7f1300af;

    public static int conf_kv_impl_sqlite = 0x7f1300b0;

    public static int continue_watch = 0x7f1300b1;

    public static int crash_screen_database_deleted = 0x7f1300b4;

    public static int crash_screen_database_hint = 0x7f1300b5;

    public static int crash_screen_fix_crash = 0x7f1300b6;

    public static int crash_screen_logs_title = 0x7f1300b7;

    public static int crash_screen_restart = 0x7f1300b8;

    public static int crash_screen_share = 0x7f1300b9;

    public static int crash_screen_subtitle = 0x7f1300ba;

    public static int crash_screen_title = 0x7f1300bb;

    public static int delete = 0x7f1300be;

    public static int deselect_all = 0x7f1300bf;

    public static int emby = 0x7f1300c9;

    public static int emby_password_hint = 0x7f1300ca;

    public static int emby_remark_hint = 0x7f1300cb;

    public static int emby_server_hint = 0x7f1300cc;

    public static int emby_username_hint = 0x7f1300cd;

    public static int enter_language_codes = 0x7f1300ce;

    public static int episode_loading_tip = 0x7f1300cf;

    public static int episode_overview = 0x7f1300d0;

    public static int episode_title = 0x7f1300d1;

    public static int episodes_not_found = 0x7f1300d2;

    public static int exit_after_crash = 0x7f1300d6;

    public static int export_log = 0x7f13010d;

    public static int export_log_failed = 0x7f13010e;

    public static int export_log_success = 0x7f13010f;

    public static int export_log_test = 0x7f130110;

    public static int file = 0x7f130114;

    public static int fonts_loaded = 0x7f130116;

    public static int from_local = 0x7f130118;

    public static int from_webdav = 0x7f130119;

    public static int general = 0x7f13011b;

    public static int generic_cancel = 0x7f13011c;

    public static int generic_confirm = 0x7f13011d;

    public static int generic_disabled = 0x7f13011e;

    public static int generic_ok = 0x7f13011f;

    public static int generic_reset = 0x7f130120;

    public static int generic_share = 0x7f130121;

    public static int generic_unit_ms = 0x7f130122;

    public static int github_repo_url = 0x7f130123;

    public static int got_it = 0x7f130124;

    public static int home_add_site_to_get_started = 0x7f130126;

    public static int home_allow_tabs = 0x7f130127;

    public static int home_allow_tabs_modify = 0x7f130128;

    public static int home_no_content_available = 0x7f130129;

    public static int home_no_site_configured = 0x7f13012a;

    public static int home_pull_to_refresh = 0x7f13012b;

    public static int home_switch_site = 0x7f13012c;

    public static int home_switch_site_description = 0x7f13012d;

    public static int info = 0x7f130140;

    public static int inject_js = 0x7f130141;

    public static int invert_selection = 0x7f130144;

    public static int iplay = 0x7f130145;

    public static int iptv = 0x7f130146;

    public static int jellyfin = 0x7f130148;

    public static int language_codes_placeholder = 0x7f13014a;

    public static int layout_type_phone = 0x7f13014b;

    public static int layout_type_tv = 0x7f13014c;

    public static int line_manage = 0x7f13014d;

    public static int loading = 0x7f13014e;

    public static int local_file = 0x7f13014f;

    public static int local_sync_success = 0x7f130150;

    public static int login = 0x7f130151;

    public static int login_failed = 0x7f130152;

    public static int login_ing = 0x7f130153;

    public static int login_onedrive = 0x7f130154;

    public static int login_onedrive_tip = 0x7f130155;

    public static int login_success = 0x7f130156;

    public static int menu_account = 0x7f1301ca;

    public static int menu_file = 0x7f1301cb;

    public static int menu_home = 0x7f1301cc;

    public static int menu_hub = 0x7f1301cd;

    public static int menu_message = 0x7f1301ce;

    public static int menu_search = 0x7f1301cf;

    public static int menu_setting = 0x7f1301d0;

    public static int menu_star = 0x7f1301d1;

    public static int menu_suggestion = 0x7f1301d2;

    public static int menu_unknown = 0x7f1301d3;

    public static int modify = 0x7f1301d4;

    public static int modify_at_site_page = 0x7f1301d5;

    public static int movie_post = 0x7f1301d6;

    public static int mpv_conf = 0x7f1301d8;

    public static int music_player_clear_queue = 0x7f13021c;

    public static int music_player_close_player = 0x7f13021d;

    public static int not_implementation = 0x7f130223;

    public static int not_set_system_fonts = 0x7f130226;

    public static int not_set_video_default = 0x7f130227;

    public static int notification_channel_description = 0x7f13022b;

    public static int notification_channel_name = 0x7f13022c;

    public static int notification_playing = 0x7f13022d;

    public static int numeric_chooser_value_too_big = 0x7f13022e;

    public static int numeric_chooser_value_too_small = 0x7f13022f;

    public static int onedrive = 0x7f130230;

    public static int page_about = 0x7f130234;

    public static int page_cloud = 0x7f130235;

    public static int page_source_js_engine_auto = 0x7f130236;

    public static int page_source_js_engine_quickjs = 0x7f130237;

    public static int page_source_js_engine_v8 = 0x7f130238;

    public static int page_test = 0x7f130239;

    public static int page_title_folders = 0x7f13023a;

    public static int page_title_local_files = 0x7f13023b;

    public static int page_title_network = 0x7f13023c;

    public static int page_title_playlists = 0x7f13023d;

    public static int page_title_recent_played = 0x7f13023e;

    public static int password = 0x7f13023f;

    public static int pic_quality_auto = 0x7f130245;

    public static int pic_quality_high = 0x7f130246;

    public static int pic_quality_low = 0x7f130247;

    public static int pic_quality_medium = 0x7f130248;

    public static int picture_quality = 0x7f130249;

    public static int picture_use_multi_thread = 0x7f13024a;

    public static int play = 0x7f13024b;

    public static int player_aspect_crop = 0x7f13024c;

    public static int player_aspect_fit = 0x7f13024d;

    public static int player_aspect_stretch = 0x7f13024e;

    public static int player_exo = 0x7f13024f;

    public static int player_gesture_seek_indicator = 0x7f130250;

    public static int player_gesture_speed_locked = 0x7f130251;

    public static int player_gesture_speed_release_to_lock = 0x7f130252;

    public static int player_gesture_speed_swipe_up_to_lock = 0x7f130253;

    public static int player_kernel_short = 0x7f130254;

    public static int player_mpv = 0x7f130255;

    public static int player_sheets_add_ext_audio = 0x7f130256;

    public static int player_sheets_add_ext_sub = 0x7f130257;

    public static int player_sheets_audio_delay_card_title = 0x7f130258;

    public static int player_sheets_chapter_title_substitute_subtitle = 0x7f130259;

    public static int player_sheets_deband_cpu = 0x7f13025a;

    public static int player_sheets_deband_gpu = 0x7f13025b;

    public static int player_sheets_deband_grain = 0x7f13025c;

    public static int player_sheets_deband_iterations = 0x7f13025d;

    public static int player_sheets_deband_none = 0x7f13025e;

    public static int player_sheets_deband_range = 0x7f13025f;

    public static int player_sheets_deband_threshold = 0x7f130260;

    public static int player_sheets_deband_title = 0x7f130261;

    public static int player_sheets_decoder_formatted = 0x7f130262;

    public static int player_sheets_delay_set_as_default = 0x7f130263;

    public static int player_sheets_filters_Saturation = 0x7f130264;

    public static int player_sheets_filters_brightness = 0x7f130265;

    public static int player_sheets_filters_contrast = 0x7f130266;

    public static int player_sheets_filters_gamma = 0x7f130267;

    public static int player_sheets_filters_hue = 0x7f130268;

    public static int player_sheets_filters_title = 0x7f130269;

    public static int player_sheets_filters_warning = 0x7f13026a;

    public static int player_sheets_frame_navigation_include_subtitles = 0x7f13026b;

    public static int player_sheets_frame_navigation_snapshot_saved = 0x7f13026c;

    public static int player_sheets_frame_navigation_title = 0x7f13026d;

    public static int player_sheets_more_title = 0x7f13026e;

    public static int player_sheets_speed_make_default = 0x7f13026f;

    public static int player_sheets_speed_slider_label = 0x7f130270;

    public static int player_sheets_stats_page_chip = 0x7f130271;

    public static int player_sheets_stats_page_title = 0x7f130272;

    public static int player_sheets_sub_color_alpha = 0x7f130273;

    public static int player_sheets_sub_color_blue = 0x7f130274;

    public static int player_sheets_sub_color_green = 0x7f130275;

    public static int player_sheets_sub_color_red = 0x7f130276;

    public static int player_sheets_sub_colors_card_title = 0x7f130277;

    public static int player_sheets_sub_delay_audio_sound_heard = 0x7f130278;

    public static int player_sheets_sub_delay_card_delay = 0x7f130279;

    public static int player_sheets_sub_delay_card_speed = 0x7f13027a;

    public static int player_sheets_sub_delay_card_title = 0x7f13027b;

    public static int player_sheets_sub_delay_sound_sound_spotted = 0x7f13027c;

    public static int player_sheets_sub_delay_subtitle_text_seen = 0x7f13027d;

    public static int player_sheets_sub_delay_subtitle_type_primary = 0x7f13027e;

    public static int player_sheets_sub_delay_subtitle_type_primary_and_secondary = 0x7f13027f;

    public static int player_sheets_sub_delay_subtitle_type_secondary = 0x7f130280;

    public static int player_sheets_sub_delay_subtitle_voice_heard = 0x7f130281;

    public static int player_sheets_sub_misc_card_title = 0x7f130282;

    public static int player_sheets_sub_override_ass = 0x7f130283;

    public static int player_sheets_sub_position = 0x7f130284;

    public static int player_sheets_sub_scale = 0x7f130285;

    public static int player_sheets_sub_typography_border_size = 0x7f130286;

    public static int player_sheets_sub_typography_card_title = 0x7f130287;

    public static int player_sheets_sub_typography_font = 0x7f130288;

    public static int player_sheets_sub_typography_font_size = 0x7f130289;

    public static int player_sheets_subtitles_border_style = 0x7f13028a;

    public static int player_sheets_subtitles_border_style_opaque_box = 0x7f13028b;

    public static int player_sheets_subtitles_border_style_outline_and_shadow = 0x7f13028c;

    public static int player_sheets_subtitles_color_background = 0x7f13028d;

    public static int player_sheets_subtitles_color_border = 0x7f13028e;

    public static int player_sheets_subtitles_color_text = 0x7f13028f;

    public static int player_sheets_subtitles_settings_title = 0x7f130290;

    public static int player_sheets_subtitles_shadow_offset = 0x7f130291;

    public static int player_sheets_track_lang_wo_title = 0x7f130292;

    public static int player_sheets_track_title_w_lang = 0x7f130293;

    public static int player_sheets_track_title_wo_lang = 0x7f130294;

    public static int player_sheets_tracks_off = 0x7f130295;

    public static int player_sheets_video_settings_title = 0x7f130296;

    public static int player_sheets_zoom_slider_label = 0x7f130297;

    public static int player_speed = 0x7f130298;

    public static int player_vlc = 0x7f130299;

    public static int plex = 0x7f13029a;

    public static int pref_about_donate_kofi = 0x7f13029b;

    public static int pref_about_donate_kofi_summary = 0x7f13029c;

    public static int pref_about_donate_kofi_url = 0x7f13029d;

    public static int pref_about_donate_paypal = 0x7f13029e;

    public static int pref_about_donate_paypal_summary = 0x7f13029f;

    public static int pref_about_donate_paypal_url = 0x7f1302a0;

    public static int pref_about_donate_title = 0x7f1302a1;

    public static int pref_about_donate_upi = 0x7f1302a2;

    public static int pref_about_donate_upi_id = 0x7f1302a3;

    public static int pref_about_oss_libraries = 0x7f1302a4;

    public static int pref_about_summary = 0x7f1302a5;

    public static int pref_about_title = 0x7f1302a6;

    public static int pref_advanced = 0x7f1302a7;

    public static int pref_advanced_clear_fonts_cache = 0x7f1302a8;

    public static int pref_advanced_clear_playback_history = 0x7f1302a9;

    public static int pref_advanced_clear_playback_history_confirm_subtitle = 0x7f1302aa;

    public static int pref_advanced_clear_playback_history_confirm_title = 0x7f1302ab;

    public static int pref_advanced_cleared_fonts_cache = 0x7f1302ac;

    public static int pref_advanced_cleared_playback_history = 0x7f1302ad;

    public static int pref_advanced_dump_logs_summary = 0x7f1302ae;

    public static int pref_advanced_dump_logs_title = 0x7f1302af;

    public static int pref_advanced_input_conf = 0x7f1302b0;

    public static int pref_advanced_mpv_conf = 0x7f1302b1;

    public static int pref_advanced_mpv_conf_storage_location = 0x7f1302b2;

    public static int pref_advanced_page_source_js_engine = 0x7f1302b3;

    public static int pref_advanced_page_source_js_engine_summary = 0x7f1302b4;

    public static int pref_advanced_summary = 0x7f1302b5;

    public static int pref_advanced_verbose_logging_summary = 0x7f1302b6;

    public static int pref_advanced_verbose_logging_title = 0x7f1302b7;

    public static int pref_appearance_amoled_mode_summary = 0x7f1302b8;

    public static int pref_appearance_amoled_mode_title = 0x7f1302b9;

    public static int pref_appearance_artwork_card_colors_summary = 0x7f1302ba;

    public static int pref_appearance_artwork_card_colors_title = 0x7f1302bb;

    public static int pref_appearance_category_backdrop = 0x7f1302bc;

    public static int pref_appearance_category_file_browser = 0x7f1302bd;

    public static int pref_appearance_category_theme = 0x7f1302be;

    public static int pref_appearance_darkmode_dark = 0x7f1302bf;

    public static int pref_appearance_darkmode_light = 0x7f1302c0;

    public static int pref_appearance_darkmode_system = 0x7f1302c1;

    public static int pref_appearance_hide_player_buttons_background_summary = 0x7f1302c2;

    public static int pref_appearance_hide_player_buttons_background_title = 0x7f1302c3;

    public static int pref_appearance_material_you_summary = 0x7f1302c4;

    public static int pref_appearance_material_you_summary_disabled = 0x7f1302c5;

    public static int pref_appearance_material_you_title = 0x7f1302c6;

    public static int pref_appearance_show_hidden_files_summary = 0x7f1302c7;

    public static int pref_appearance_show_hidden_files_title = 0x7f1302c8;

    public static int pref_appearance_show_unplayed_old_video_label_summary = 0x7f1302c9;

    public static int pref_appearance_show_unplayed_old_video_label_title = 0x7f1302ca;

    public static int pref_appearance_summary = 0x7f1302cb;

    public static int pref_appearance_title = 0x7f1302cc;

    public static int pref_appearance_unlimited_name_lines_summary = 0x7f1302cd;

    public static int pref_appearance_unlimited_name_lines_title = 0x7f1302ce;

    public static int pref_appearance_unplayed_old_video_days_summary = 0x7f1302cf;

    public static int pref_appearance_unplayed_old_video_days_title = 0x7f1302d0;

    public static int pref_audio = 0x7f1302d1;

    public static int pref_audio_channels = 0x7f1302d2;

    public static int pref_audio_channels_auto = 0x7f1302d3;

    public static int pref_audio_channels_auto_safe = 0x7f1302d4;

    public static int pref_audio_channels_mono = 0x7f1302d5;

    public static int pref_audio_channels_stereo = 0x7f1302d6;

    public static int pref_audio_channels_stereo_reversed = 0x7f1302d7;

    public static int pref_audio_pitch_correction_summary = 0x7f1302d8;

    public static int pref_audio_pitch_correction_title = 0x7f1302d9;

    public static int pref_audio_preferred_language = 0x7f1302da;

    public static int pref_audio_summary = 0x7f1302db;

    public static int pref_audio_volume_boost_cap = 0x7f1302dc;

    public static int pref_decoder = 0x7f1302e2;

    public static int pref_decoder_debanding_title = 0x7f1302e3;

    public static int pref_decoder_gpu_next_summary = 0x7f1302e4;

    public static int pref_decoder_gpu_next_title = 0x7f1302e5;

    public static int pref_decoder_summary = 0x7f1302e6;

    public static int pref_decoder_try_hw_dec_title = 0x7f1302e7;

    public static int pref_decoder_yuv420p_summary = 0x7f1302e8;

    public static int pref_decoder_yuv420p_title = 0x7f1302e9;

    public static int pref_folders_add_folder = 0x7f1302f5;

    public static int pref_folders_clear_all = 0x7f1302f6;

    public static int pref_folders_clear_all_confirm_message = 0x7f1302f7;

    public static int pref_folders_clear_all_confirm_title = 0x7f1302f8;

    public static int pref_folders_empty_message = 0x7f1302f9;

    public static int pref_folders_empty_title = 0x7f1302fa;

    public static int pref_folders_loading = 0x7f1302fb;

    public static int pref_folders_no_folders = 0x7f1302fc;

    public static int pref_folders_select_folders = 0x7f1302fd;

    public static int pref_folders_summary = 0x7f1302fe;

    public static int pref_folders_title = 0x7f1302ff;

    public static int pref_gesture = 0x7f130300;

    public static int pref_gesture_double_tap_center_title = 0x7f130302;

    public static int pref_gesture_double_tap_custom = 0x7f130303;

    public static int pref_gesture_double_tap_custom_info = 0x7f130304;

    public static int pref_gesture_double_tap_left_title = 0x7f130305;

    public static int pref_gesture_double_tap_none = 0x7f130306;

    public static int pref_gesture_double_tap_play = 0x7f130307;

    public static int pref_gesture_double_tap_right_title = 0x7f130308;

    public static int pref_gesture_double_tap_seek = 0x7f130309;

    public static int pref_gesture_double_tap_title = 0x7f13030a;

    public static int pref_gesture_media_custom_info = 0x7f13030c;

    public static int pref_gesture_media_next = 0x7f13030d;

    public static int pref_gesture_media_play = 0x7f13030e;

    public static int pref_gesture_media_previous = 0x7f13030f;

    public static int pref_gesture_media_title = 0x7f130310;

    public static int pref_gesture_single_tap_center_title = 0x7f130311;

    public static int pref_gesture_summary = 0x7f130312;

    public static int pref_gesture_tap_thumbnail_to_select_summary = 0x7f130316;

    public static int pref_gesture_tap_thumbnail_to_select_title = 0x7f130317;

    public static int pref_gesture_use_single_tap_for_center_summary = 0x7f130318;

    public static int pref_gesture_use_single_tap_for_center_title = 0x7f130319;

    public static int pref_gesture_view_title = 0x7f13031c;

    public static int pref_kv_impl = 0x7f130332;

    public static int pref_layout_bottom_left_controls = 0x7f130333;

    public static int pref_layout_bottom_right_controls = 0x7f130334;

    public static int pref_layout_portrait_bottom_controls = 0x7f130335;

    public static int pref_layout_preview = 0x7f130336;

    public static int pref_layout_reset_default = 0x7f130337;

    public static int pref_layout_reset_summary = 0x7f130338;

    public static int pref_layout_reset_title = 0x7f130339;

    public static int pref_layout_summary = 0x7f13033a;

    public static int pref_layout_title = 0x7f13033b;

    public static int pref_layout_top_right_controls = 0x7f13033c;

    public static int pref_nearby_devices_connected = 0x7f13033f;

    public static int pref_nearby_devices_dlna = 0x7f130340;

    public static int pref_nearby_devices_empty = 0x7f130341;

    public static int pref_nearby_devices_scan = 0x7f130342;

    public static int pref_nearby_devices_scanning = 0x7f130343;

    public static int pref_nearby_devices_summary = 0x7f130344;

    public static int pref_nearby_playback_link_mode_direct = 0x7f130345;

    public static int pref_nearby_playback_link_mode_proxy = 0x7f130346;

    public static int pref_nearby_playback_link_mode_title = 0x7f130347;

    public static int pref_nearby_playback_play_first_summary = 0x7f130348;

    public static int pref_nearby_playback_play_first_title = 0x7f130349;

    public static int pref_nearby_playback_title = 0x7f13034a;

    public static int pref_player = 0x7f13034d;

    public static int pref_player_close_after_eof = 0x7f13034e;

    public static int pref_player_controls = 0x7f13034f;

    public static int pref_player_controls_allow_gestures_in_panels = 0x7f130350;

    public static int pref_player_controls_display_volume_as_percentage = 0x7f130351;

    public static int pref_player_controls_show_loading_circle = 0x7f130352;

    public static int pref_player_display = 0x7f130353;

    public static int pref_player_display_hide_player_control_time = 0x7f130354;

    public static int pref_player_display_panel_opacity = 0x7f130355;

    public static int pref_player_display_panel_transparency_summary = 0x7f130356;

    public static int pref_player_display_reduce_player_animation = 0x7f130357;

    public static int pref_player_display_show_status_bar = 0x7f130358;

    public static int pref_player_double_tap_seek_duration = 0x7f130359;

    public static int pref_player_gestures = 0x7f13035a;

    public static int pref_player_gestures_brightness = 0x7f13035b;

    public static int pref_player_gestures_hold_for_multiple_speed = 0x7f13035c;

    public static int pref_player_gestures_pinch_to_zoom = 0x7f13035d;

    public static int pref_player_gestures_seek = 0x7f13035e;

    public static int pref_player_gestures_volume = 0x7f13035f;

    public static int pref_player_orientation = 0x7f130360;

    public static int pref_player_orientation_free = 0x7f130361;

    public static int pref_player_orientation_landscape = 0x7f130362;

    public static int pref_player_orientation_portrait = 0x7f130363;

    public static int pref_player_orientation_reverse_landscape = 0x7f130364;

    public static int pref_player_orientation_reverse_portrait = 0x7f130365;

    public static int pref_player_orientation_sensor_landscape = 0x7f130366;

    public static int pref_player_orientation_sensor_portrait = 0x7f130367;

    public static int pref_player_orientation_video = 0x7f130368;

    public static int pref_player_remember_brightness = 0x7f130369;

    public static int pref_player_save_position_on_quit = 0x7f13036a;

    public static int pref_player_seeking_title = 0x7f13036b;

    public static int pref_player_show_seekbar_when_seeking = 0x7f13036c;

    public static int pref_player_summary = 0x7f13036d;

    public static int pref_player_use_precise_seeking = 0x7f13036e;

    public static int pref_preferences = 0x7f130371;

    public static int pref_preferred_languages = 0x7f130372;

    public static int pref_subtitles = 0x7f130378;

    public static int pref_subtitles_autoload_summary = 0x7f130379;

    public static int pref_subtitles_autoload_title = 0x7f13037a;

    public static int pref_subtitles_fonts_dir = 0x7f13037b;

    public static int pref_subtitles_summary = 0x7f13037c;

    public static int refresh = 0x7f13038c;

    public static int reload_fonts = 0x7f13038d;

    public static int remark = 0x7f13038e;

    public static int rename = 0x7f13038f;

    public static int reset_to_default_font = 0x7f130390;

    public static int save = 0x7f130393;

    public static int search = 0x7f130397;

    public static int search_hint = 0x7f130398;

    public static int search_no_results = 0x7f13039a;

    public static int season_title = 0x7f13039e;

    public static int select_all = 0x7f13039f;

    public static int select_player_kernel = 0x7f1303a0;

    public static int selected_items = 0x7f1303a2;

    public static int selection_options = 0x7f1303a3;

    public static int server = 0x7f1303a4;

    public static int set_as_default = 0x7f1303a5;

    public static int setting_item_about = 0x7f1303a6;

    public static int setting_item_audio = 0x7f1303a7;

    public static int setting_item_cache = 0x7f1303a8;

    public static int setting_item_cloud = 0x7f1303a9;

    public static int setting_item_picture = 0x7f1303aa;

    public static int setting_item_site = 0x7f1303ab;

    public static int setting_item_theme = 0x7f1303ac;

    public static int setting_item_video = 0x7f1303ad;

    public static int settings = 0x7f1303ae;

    public static int shared_player_backward = 0x7f1303af;

    public static int shared_player_close = 0x7f1303b0;

    public static int shared_player_forward = 0x7f1303b1;

    public static int shared_player_pause = 0x7f1303b2;

    public static int shared_player_play = 0x7f1303b3;

    public static int shared_player_rotate = 0x7f1303b4;

    public static int shared_player_waiting = 0x7f1303b5;

    public static int show_splash_ovals_on_double_tap_to_seek = 0x7f1303b6;

    public static int show_time_on_double_tap_to_seek = 0x7f1303b7;

    public static int similar_title = 0x7f1303ba;

    public static int site_allow_sync = 0x7f1303bb;

    public static int site_login_add_new_site = 0x7f1303bc;

    public static int site_login_add_site = 0x7f1303bd;

    public static int site_login_additional_settings = 0x7f1303be;

    public static int site_login_allow_sync = 0x7f1303bf;

    public static int site_login_cancel = 0x7f1303c0;

    public static int site_login_hide_password = 0x7f1303c1;

    public static int site_login_password = 0x7f1303c2;

    public static int site_login_remark_optional = 0x7f1303c3;

    public static int site_login_server_type = 0x7f1303c4;

    public static int site_login_server_url = 0x7f1303c5;

    public static int site_login_server_url_placeholder = 0x7f1303c6;

    public static int site_login_show_password = 0x7f1303c7;

    public static int site_login_show_sensitive_content = 0x7f1303c8;

    public static int site_login_username = 0x7f1303c9;

    public static int site_show_sensitive = 0x7f1303ca;

    public static int sort = 0x7f1303cc;

    public static int sort_by_date_add = 0x7f1303cd;

    public static int sort_by_date_release = 0x7f1303ce;

    public static int sort_by_name = 0x7f1303cf;

    public static int speed_up_tip = 0x7f1303d0;

    public static int star_type_episode = 0x7f1303d1;

    public static int star_type_series = 0x7f1303d2;

    public static int star_type_unknown = 0x7f1303d3;

    public static int start_type_movie = 0x7f1303d4;

    public static int subtitle_delay = 0x7f1303db;

    public static int subtitle_position = 0x7f1303dc;

    public static int subtitle_source = 0x7f1303dd;

    public static int swap_the_volume_and_brightness_slider = 0x7f1303df;

    public static int switch_drive = 0x7f1303e0;

    public static int switch_site = 0x7f1303e3;

    public static int sync_cloud = 0x7f1303e4;

    public static int sync_local_file = 0x7f1303e5;

    public static int sync_onedrive_switch = 0x7f1303e6;

    public static int sync_onedrive_title = 0x7f1303e7;

    public static int sync_webdav = 0x7f1303e8;

    public static int tag_color = 0x7f1303ea;

    public static int tag_color_desc = 0x7f1303eb;

    public static int theme_appearance = 0x7f1303ed;

    public static int theme_color_gradient = 0x7f1303ee;

    public static int theme_color_pure = 0x7f1303ef;

    public static int theme_color_scheme = 0x7f1303f0;

    public static int theme_dark_mode = 0x7f1303f1;

    public static int theme_follow_system = 0x7f1303f2;

    public static int theme_font = 0x7f1303f3;

    public static int theme_layout_mode = 0x7f1303f4;

    public static int theme_light_mode = 0x7f1303f5;

    public static int theme_page = 0x7f1303f6;

    public static int timer_picker_enter_timer = 0x7f1303f7;

    public static int timer_picker_pick_time = 0x7f1303f8;

    public static int timer_remaining = 0x7f1303f9;

    public static int timer_title = 0x7f1303fa;

    public static int to_local = 0x7f1303fd;

    public static int to_webdav = 0x7f1303fe;

    public static int toast_sleep_timer_ended = 0x7f1303ff;

    public static int toggle_suggestions = 0x7f130401;

    public static int turn_off = 0x7f130409;

    public static int turn_on = 0x7f13040a;

    public static int unhandled_exception = 0x7f130415;

    public static int use_exo_player = 0x7f130417;

    public static int username = 0x7f130418;

    public static int value_percentage_int = 0x7f13041b;

    public static int version = 0x7f13041c;

    public static int video_decode = 0x7f13041e;

    public static int video_decode_auto = 0x7f13041f;

    public static int video_decode_hw = 0x7f130420;

    public static int video_decode_sw = 0x7f130421;

    public static int video_label_new = 0x7f130422;

    public static int video_player_fullscreen = 0x7f130423;

    public static int video_source = 0x7f130424;

    public static int video_use_strm_first = 0x7f130425;

    public static int view_mode = 0x7f130426;

    public static int volume_slider_absolute_value = 0x7f130427;

    public static int watch_button = 0x7f130428;

    public static int web_homepage = 0x7f130429;

    public static int webdav = 0x7f13042a;

    public static int webdav_password_hint = 0x7f13042b;

    public static int webdav_server_hint = 0x7f13042c;

    public static int webdav_sync_failed = 0x7f13042d;

    public static int webdav_sync_success = 0x7f13042e;

    public static int webdav_sync_tutorial = 0x7f13042f;

    public static int webdav_sync_tutorial_html = 0x7f130430;

    public static int webdav_username_hint = 0x7f130431;

    private string() {}
    public static int account_cancel = 0x7f13f100;

    public static int account_clear_error = 0x7f13f101;

    public static int account_delete_confirm = 0x7f13f102;

    public static int account_delete_site_title = 0x7f13f103;

    public static int account_page = 0x7f13f104;

    public static int btn_close = 0x7f13f105;

    public static int player_dialog_cancel = 0x7f13f106;

    public static int site_login_base_url = 0x7f13f107;

    public static int site_login_base_url_hint = 0x7f13f108;

    public static int site_login_password_hint = 0x7f13f109;


    public static int site_login_site_name = 0x7f13f000;
    public static int retry = 0x7f13f500;

    public static int dismiss = 0x7f13f501;

    public static int scroll_to_top = 0x7f13f502;

    public static int about = 0x7f13f600;
    public static int about_summary = 0x7f13f601;
    public static int confirm = 0x7f13f602;
    public static int player_page = 0x7f13f603;
    public static int pref_advanced_title = 0x7f13f604;
    public static int pref_audio_title = 0x7f13f605;
    public static int pref_cloud_sync_summary = 0x7f13f606;
    public static int pref_cloud_sync_title = 0x7f13f607;
    public static int pref_decoder_title = 0x7f13f608;
    public static int pref_gesture_title = 0x7f13f609;
    public static int pref_player_controls_summary = 0x7f13f60a;
    public static int pref_player_controls_title = 0x7f13f60b;
    public static int pref_player_title = 0x7f13f60c;
    public static int pref_subtitle_setting_summary = 0x7f13f60d;
    public static int pref_subtitle_setting_title = 0x7f13f60e;
    public static int setting_libraries = 0x7f13f60f;
    public static int pref_nearby_ssdp_address = 0x7f13fd00;
    public static int pref_nearby_ssdp_port = 0x7f13fd01;
    public static int pref_nearby_ssdp_interface = 0x7f13fd02;
  }

  public static final class style {
    public static int BottomSheetDialog = 0x7f140135;

    public static int BottomSheetStyle = 0x7f140136;

    public static int DialogAnimation = 0x7f14013a;

    public static int LeftSlideAnimation = 0x7f14015f;

    public static int NoActivityAnimation = 0x7f14017f;

    public static int PlayerAdvanceConfigDialog = 0x7f14018e;

    public static int SeasonTabStyle = 0x7f1401bf;

    public static int SettingItemDialog = 0x7f1401c0;

    public static int SiteBottomSheetDialog = 0x7f140221;

    public static int SiteBottomSheetStyle = 0x7f140222;

    public static int Theme_IPlayX = 0x7f140302;

    public static int Theme_SharedPlayer = 0x7f140365;

    public static int Theme_iplay = 0x7f14036b;

    public static int Theme_iplay_Splash = 0x7f14036c;

    public static int Theme_iplay_TransparentRouter = 0x7f14036d;

    public static int ToolbarCustomStyle = 0x7f140405;

    public static int VideoLoading = 0x7f140406;

    private style() {}
  }

  public static final class styleable {
    public static int BlurView_blurOverlayColor;

    public static int PlayerControlItem_cornerRadius;

    public static int PlayerControlItem_size = 1;

    public static int PlayerControlItem_src = 2;

    public static int ShapeBlurView_blur_border_color;

    public static int ShapeBlurView_blur_border_width = 1;

    public static int ShapeBlurView_blur_corner_radius = 2;

    public static int ShapeBlurView_blur_corner_radius_bottom_left = 3;

    public static int ShapeBlurView_blur_corner_radius_bottom_right = 4;

    public static int ShapeBlurView_blur_corner_radius_top_left = 5;

    public static int ShapeBlurView_blur_corner_radius_top_right = 6;

    public static int ShapeBlurView_blur_down_sample = 7;

    public static int ShapeBlurView_blur_mode = 8;

    public static int ShapeBlurView_blur_overlay_color = 9;

    public static int ShapeBlurView_blur_radius = 10;

    public static int SwipeMenuLayout_ios;

    public static int SwipeMenuLayout_leftSwipe = 1;

    public static int SwipeMenuLayout_swipeEnable = 2;

    public static int TagViewStyle_tagColor;

    public static int TagViewStyle_tagText = 1;

    public static int[] BlurView = {
      0x7f04008b
    };

    public static int[] PlayerControlItem = {
      0x7f040194, 0x7f040514, 0x7f04052f
    };

    public static int[] ShapeBlurView = {
      0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090, 0x7f040091, 0x7f040092, 0x7f040093, 0x7f040094, 0x7f040095,
      0x7f040096
    };

    public static int[] SwipeMenuLayout = {
      0x7f0402da, 0x7f040367, 0x7f040564
    };

    public static int[] TagViewStyle = {
      0x7f04058c, 0x7f04058d
    };

    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f160001;

    public static int data_extraction_rules = 0x7f160002;

    public static int locales_config = 0x7f160003;

    public static int network_security_config = 0x7f160009;

    public static int provider_paths = 0x7f16000a;

    private xml() {}
  }
}
