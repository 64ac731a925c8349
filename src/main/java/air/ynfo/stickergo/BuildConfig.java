package air.ynfo.stickergo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.ynfo.stickergo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1008085;
  public static final String VERSION_NAME = "1.8.85";
}
