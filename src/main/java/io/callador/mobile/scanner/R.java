package io.callador.mobile.scanner;

public final class R {
  private R() {}

  public static final class array {
    public static int restriction_orientation_entries = 0x7f030005;

    public static int restriction_orientation_values = 0x7f030006;

    private array() {}
  }

  public static final class drawable {
    public static int ic_scanner = 0x7f08044f;

    public static int query_mascot = 0x7f0806b8;

    private drawable() {}
  }

  public static final class raw {
    public static int aboutlibraries = 0x7f0f0000;

    private raw() {}
  }

  public static final class string {
    public static int restriction_orientation_description = 0x7f1000fa;

    public static int restriction_orientation_title = 0x7f1000fb;

    public static int restriction_server_url_description = 0x7f1000fc;

    public static int restriction_server_url_title = 0x7f1000fd;

    public static int status_wallpaper_description = 0x7f100109;

    public static int status_wallpaper_label = 0x7f10010a;

    private string() {}
  }

  public static final class xml {
    public static int app_restrictions = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int photo_paths = 0x7f130003;

    public static int status_wallpaper = 0x7f130004;

    private xml() {}
  }
}
