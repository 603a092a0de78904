package cz.valnovia.letosdeckem;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.valnovia.letosdeckem";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 127;
  public static final String VERSION_NAME = "2.1.3";
  public static final String ENVIROMENT_URL = "https://portal.example/";
}
