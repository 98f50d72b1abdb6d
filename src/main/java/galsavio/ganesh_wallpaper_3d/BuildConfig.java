package galsavio.ganesh_wallpaper_3d;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
