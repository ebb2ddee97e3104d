package nl.telvevel.ibabsandroid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "nl.telvevel.ibabsandroid.sector";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sector";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "";
}
