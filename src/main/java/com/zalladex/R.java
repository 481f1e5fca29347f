package com.zalladex;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int primary_dark = 2131034743;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int assets_img_complete = 2131165303;
    public static int assets_img_lockeropen = 2131165304;
    public static int assets_img_splashlogo = 2131165305;
    public static int assets_img_towerconnecting = 2131165306;
    public static int launch_screen = 2131165363;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165423;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165424;
    public static int rn_edit_text_material = 2131165439;
  }

  public static final class integer {
    private integer() {
    }

    public static int react_native_dev_server_port = 2131296317;
  }

  public static final class layout {
    private layout() {
    }

    public static int launch_screen = 2131427377;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131558400;
    public static int ic_launcher_foreground = 2131558401;
    public static int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {
    }

    public static int API_URL = 2131689472;
    public static int DEEPLINK_ENV = 2131689473;
    public static int DEFAULT_RETURN_URL = 2131689474;
    public static int ENV = 2131689475;
    public static int FLAG_DUMMY_DROPOFF = 2131689476;
    public static int PRIVACY_POLICY = 2131689477;
    public static int app_name = 2131689507;
    public static int build_config_package = 2131689515;
  }

  public static final class style {
    private style() {
    }

    public static int AppTheme = 2131755019;
  }
}
