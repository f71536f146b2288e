package uni.dcloud.io.abc_module;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "uni.dcloud.io.abc_module";
  public static final String BUILD_TYPE = "debug";
}
