package com.android.databinding.library;

public final class R {

  private R() {}

  public static final class bool {

    public static final int abc_action_bar_embed_tabs = 2131034112;

    private bool() {}
  }

  public static final class color {

    public static final int notification_action_color_filter = 2131099802;

    public static final int notification_icon_bg_color = 2131099803;

    public static final int ripple_material_light = 2131099821;

    public static final int secondary_text_default_material_light = 2131099824;

    private color() {}
  }

  public static final class dimen {

    public static final int compat_button_inset_horizontal_material = 2131165280;

    public static final int compat_button_inset_vertical_material = 2131165281;

    public static final int compat_button_padding_horizontal_material = 2131165282;

    public static final int compat_button_padding_vertical_material = 2131165283;

    public static final int compat_control_corner_material = 2131165284;

    public static final int notification_action_icon_size = 2131165434;

    public static final int notification_action_text_size = 2131165435;

    public static final int notification_big_circle_margin = 2131165436;

    public static final int notification_content_margin_start = 2131165437;

    public static final int notification_large_icon_height = 2131165438;

    public static final int notification_large_icon_width = 2131165439;

    public static final int notification_main_column_padding_top = 2131165440;

    public static final int notification_media_narrow_margin = 2131165441;

    public static final int notification_right_icon_size = 2131165442;

    public static final int notification_right_side_padding_top = 2131165443;

    public static final int notification_small_icon_background_padding = 2131165444;

    public static final int notification_small_icon_size_as_large = 2131165445;

    public static final int notification_subtext_size = 2131165446;

    public static final int notification_top_pad = 2131165447;

    public static final int notification_top_pad_large_text = 2131165448;

    private dimen() {}
  }

  public static final class drawable {

    public static final int notification_action_background = 2131231108;

    public static final int notification_bg = 2131231109;

    public static final int notification_bg_low = 2131231110;

    public static final int notification_bg_low_normal = 2131231111;

    public static final int notification_bg_low_pressed = 2131231112;

    public static final int notification_bg_normal = 2131231113;

    public static final int notification_bg_normal_pressed = 2131231114;

    public static final int notification_icon_background = 2131231115;

    public static final int notification_template_icon_bg = 2131231116;

    public static final int notification_template_icon_low_bg = 2131231117;

    public static final int notification_tile_bg = 2131231118;

    public static final int notify_panel_notification_icon_bg = 2131231119;

    private drawable() {}
  }

  public static final class id {

    public static final int dataBinding;

    public static final int action_container = 2131361811;

    public static final int action_divider = 2131361824;

    public static final int action_image = 2131361827;

    public static final int action_text = 2131361837;

    public static final int actions = 2131361840;

    public static final int async = 2131361858;

    public static final int blocking = 2131361865;

    public static final int chronometer = 2131361944;

    public static final int forever = 2131362123;

    public static final int icon = 2131362139;

    public static final int icon_group = 2131362141;

    public static final int info = 2131362157;

    public static final int italic = 2131362170;

    public static final int line1 = 2131362222;

    public static final int line3 = 2131362223;

    public static final int normal = 2131362259;

    public static final int notification_background = 2131362265;

    public static final int notification_main_column = 2131362266;

    public static final int notification_main_column_container = 2131362267;

    public static final int right_icon = 2131362340;

    public static final int right_side = 2131362341;

    public static final int text = 2131362440;

    public static final int text2 = 2131362441;

    public static final int time = 2131362455;

    public static final int title = 2131362456;

    static {
      dataBinding = 2131362062;
    }

    private id() {}
  }

  public static final class integer {

    public static final int status_bar_notification_info_maxnum = 2131427342;

    private integer() {}
  }

  public static final class layout {

    public static final int notification_action = 2131558518;

    public static final int notification_action_tombstone = 2131558519;

    public static final int notification_template_custom_big = 2131558520;

    public static final int notification_template_icon_group = 2131558521;

    public static final int notification_template_part_chronometer = 2131558522;

    public static final int notification_template_part_time = 2131558523;

    private layout() {}
  }

  public static final class string {

    public static final int status_bar_notification_info_overflow = 2131755910;

    private string() {}
  }

  public static final class style {

    public static final int TextAppearance_Compat_Notification = 2131820836;

    public static final int TextAppearance_Compat_Notification_Info = 2131820837;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131820838;

    public static final int TextAppearance_Compat_Notification_Time = 2131820839;

    public static final int TextAppearance_Compat_Notification_Title = 2131820840;

    public static final int Widget_Compat_NotificationActionContainer = 2131821014;

    public static final int Widget_Compat_NotificationActionText = 2131821015;

    private style() {}
  }

  public static final class attr {

    public static final int font = 2130968818;

    public static final int fontProviderAuthority = 2130968820;

    public static final int fontProviderCerts = 2130968821;

    public static final int fontProviderFetchStrategy = 2130968822;

    public static final int fontProviderFetchTimeout = 2130968823;

    public static final int fontProviderPackage = 2130968824;

    public static final int fontProviderQuery = 2130968825;

    public static final int fontStyle = 2130968826;

    public static final int fontWeight = 2130968828;

    private attr() {}
  }

  public static final class styleable {

    public static final int[] FontFamily = {
      2130968820,
      2130968821,
      2130968822,
      2130968823,
      2130968824,
      2130968825
    };

    public static final int[] FontFamilyFont = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130968818,
      2130968826,
      2130968827,
      2130968828,
      2130969122
    };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    private styleable() {}
  }
}
