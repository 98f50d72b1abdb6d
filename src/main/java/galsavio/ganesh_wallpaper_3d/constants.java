package galsavio.ganesh_wallpaper_3d;

/**
 * Settings and touch state shared between the engine, which writes them, and the renderer, which
 * reads them each frame.
 */
public class constants {

    public static boolean touch = true;
    public static boolean touchEnableDisableDoubleTap = false;
    public static boolean checkFingerTouch = false;
    public static int rotatever = 0;

    // Selects the drawable ganesh1 to ganesh6, 1-based.
    public static int textureNumber = 1;

    // Rotation mode: exactly one is set. angle is in degrees about the vertical axis.
    public static boolean round = false;
    public static boolean swing = true;
    public static boolean noRotation = false;
    public static float angle = 0f;

    public static boolean smallZoomFlag = false;
    public static boolean mediumZoomFlag = true;
    public static boolean largeZoomFlag = false;

    public static boolean topCameraFlag = false;
    public static boolean bottomCameraFlag = false;
    public static boolean normalCameraFlag = true;
}
