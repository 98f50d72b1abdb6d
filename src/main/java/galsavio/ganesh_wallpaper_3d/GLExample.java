/*
 * Runs a live wallpaper whose engine turns shared preferences and touch gestures into static flags
 * in constants and in this class, and hands drawing to an OpenGLRenderer. The engine applies every
 * preference once in its constructor, reads some again in onCreate, and applies them all again on
 * each change through the registered listener. Horizontal drags pick a clockwise or anticlockwise
 * direction relative to where the finger went down, and repeated presses with no horizontal drag
 * between them open the Settings activity. Texture loading reads the static context set in
 * onCreate.
 */
package galsavio.ganesh_wallpaper_3d;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class GLExample extends GLWallpaperService {

    /**
     * These fields are static, so every CubeEngine this service creates shares them, and they
     * outlive any one engine.
     */
    public static boolean mVisible;
    public static boolean textureChanged=false;
    static boolean checkMovingFlagClockWise=false;
    static boolean checkMovingFlagAntiClockWise=false;
    public static float increaseSpeedClockWise=0.0f;
    public static float increaseSpeedAntiClockWise=0.0f;
    /**
     * Holds the application context from onCreate; FileTexture reads it to open raw resources.
     */
    static Context context;
    GLWallpaperService gv;
    Intent settingsIntent;
    GL10 gl;
    public static final String SHARED_PREFS_NAME = "flicker";
    public static int tapCount=0;
    Canvas canvas;
    public static boolean check = false;
    public static boolean checkFingerTouch=false;

    public Bitmap mImage;
    private GLModel model;

    public GLExample()
    {
        gv = new GLWallpaperService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() { 

        return new CubeEngine();
    }

    class CubeEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

        String ganesh,viewValue;
        boolean checkDoubleTapOnOff;
        float downX,downY;
        float a,stillMoves;

        /**
         * pref is inherited from the engine base class, so it must be assigned before the listener
         * is registered on it.
         */
        CubeEngine() {
            super();
            pref = PreferenceManager.getDefaultSharedPreferences(GLExample.this);
            pref.registerOnSharedPreferenceChangeListener(this);
            // Calling the listener directly with a null key applies every current preference
            // before the renderer is set, since the listener ignores the key.
            onSharedPreferenceChanged(pref, null);
            setRenderer(new OpenGLRenderer(GLExample.this));
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // The touch flag is set from soundonoff here and set again below from the same key,
            // with the same result.
            constants.touch = pref.getBoolean("soundonoff", true);

            ganesh = pref.getString("ganesh", "1");
            viewValue=pref.getString("cube2_bg", "30");
            // onCreate applies the zoom, texture and rotation preferences but not the camera
            // preference, which only the listener applies.
            setZoomOption(viewValue);
            updateTexture(ganesh);

            if(pref.getBoolean("soundonoff", true))
                constants.touch=true;
            else
                constants.touch = false;

            // "1" selects swing and "0" keeps round as the constructor set it; every other
            // value sets noRotation.
            if( pref.getString("tl", "1").equals("1")){                         //default 
                constants.swing = true;
                constants.round = false;
                constants.noRotation = false;    
            }else if(!pref.getString("tl", "1").equals("0")){
                constants.noRotation = true;
                constants.swing=false;
                constants.round = false;
            }

            setTouchEventsEnabled(true);
        }

        /**
         * Maps "1" to "6" onto textureNumber 1 to 6. GLModel uses textureNumber as a 1-based index
         * into its six drawables. Other values keep the previous textureNumber, but textureChanged
         * is set in every case.
         */
        private void updateTexture(String value)
        {
            textureChanged=true;
            if(value.equals("1"))
            {
                constants.textureNumber = 1;
            }
            else if(value.equals("2"))
            {
                constants.textureNumber = 2;
            }
            else if(value.equals("3"))
            {
                constants.textureNumber = 3;
            }
            else if(value.equals("4"))
            {
                constants.textureNumber = 4;
            }
            else if(value.equals("5"))
            {
                constants.textureNumber = 5;
            }
            else if(value.equals("6"))
            {
                constants.textureNumber = 6;
            }

        }

        /**
         * The speed and direction fields are static, so they are cleared here; otherwise the next
         * engine would start with the previous spin state.
         */
        public void onDestroy() {
            super.onDestroy();
            pref.unregisterOnSharedPreferenceChangeListener(this);
            GLExample.increaseSpeedClockWise=0.0f;
            GLExample.increaseSpeedAntiClockWise=0.0f;
            GLExample.checkMovingFlagClockWise=false;
            GLExample.checkMovingFlagAntiClockWise=false;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {

            super.onSurfaceCreated(holder);

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) { 
            super.onSurfaceDestroyed(holder);
            // Raises textureChanged, the same flag updateTexture sets, when the surface goes away.
            GLExample.textureChanged=true;
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            // constants.touch comes from the soundonoff preference, so when that preference is off
            // every gesture is ignored.
            if (constants.touch) { 

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // No time limit is checked, so two presses, however far apart, count as a
                        // double tap as long as no horizontal drag clears tapCount in between.
                        tapCount++;


                        downX = event.getX();
                        downY = event.getY();
                        // Opening settings needs tapCount to be at least 2 and either double-tap
                        // switch on. Here tapCount is cleared on launch and on any horizontal move.
                        if(tapCount >= 2 )  
                            if(constants.touchEnableDisableDoubleTap||checkDoubleTapOnOff)
                            {
                                settingsIntent = new Intent(getApplicationContext(),Settings.class);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(settingsIntent);
                                tapCount = 0;
                            }
                        // A new press resets the renderer's frame counter for whichever direction
                        // is active.
                        if(checkMovingFlagClockWise)
                            OpenGLRenderer.clockWiseFrames=0.0f;
                        if(checkMovingFlagAntiClockWise)
                            OpenGLRenderer.antiClockWiseFrames=0;

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // stillMoves also counts moves that turn out to be horizontal, but both
                        // horizontal branches reset it to 0.
                        stillMoves++;
                        float x=event.getX();    
                        // Direction is measured against downX from the press, not the previous
                        // move, so a drag that goes right of the start and then comes back only
                        // changes direction once it crosses downX.
                        if(x>downX)
                        {
                            tapCount = 0;
                            stillMoves=0;
                            constants.checkFingerTouch=false;
                            checkMovingFlagAntiClockWise=false;
                            checkMovingFlagClockWise=true;
                            constants.rotatever = 0;    
                            break;    
                        }

                        else if(x<downX)
                        {
                            tapCount = 0;
                            stillMoves=0;
                            constants.checkFingerTouch=false;
                            checkMovingFlagClockWise=false;
                            checkMovingFlagAntiClockWise=true;
                            constants.rotatever = 0;    
                            break;    
                        }
                        else
                        {
                            // On the first move in a row with x equal to downX, stillMoves is 1,
                            // which is below 1.01. On the second it is 2, which sets
                            // checkFingerTouch and restarts the count.
                            if(stillMoves>=1.01)
                            {
                                constants.checkFingerTouch=true;
                                stillMoves=0;
                            }
                            constants.rotatever = 0;
                            break;    
                        }

                    // Every ACTION_MOVE branch breaks, so a move never falls through to this case.
                    case MotionEvent.ACTION_UP:
                        constants.rotatever = 0;
                        stillMoves=0;
                        break;
                }

            }
        } 

        /**
         * The key is ignored, so any change reapplies every setting. Because updateTexture always
         * sets textureChanged, even an unrelated key raises it.
         */
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            constants.touch = sp.getBoolean("soundonoff", true);
            checkDoubleTapOnOff=sp.getBoolean("soundonoff", true);
            setCameraOption(sp.getString("cube2_bg_camera", "3"));
            setZoomOption(sp.getString("cube2_bg", "30"));
            setRotationOption(sp.getString("tl", "1"));

            ganesh = sp.getString("ganesh", "1");
            updateTexture(ganesh);

        }

        /**
         * "0", "1" and "2" select round, swing or noRotation; other values leave the mode
         * unchanged. Swing keeps angle within -50 to 50, so 72 becomes 50. The other two modes
         * end with angle 0.
         */
        private void setRotationOption(String value) {

            if (value.equals("0")) {

                constants.round = true;
                constants.noRotation = false;
                constants.swing=false;
                if (constants.angle >= 50f || constants.angle<=-50f) {
                    constants.angle = 50f;
                }
                constants.angle=0f;
            }
            else if (value.equals("1") ) {
                constants.swing = true;
                constants.round = false;
                constants.noRotation = false;
                if (constants.angle > 50f) {
                    constants.angle = 50f;
                }
                if (constants.angle <  -50f) {
                    constants.angle = -50f;
                }
            }
            else if (value.equals("2")) {
                constants.noRotation = true;
                constants.swing=false;
                constants.round = false;
                constants.angle=0f;
            }

        }

        /**
         * "20", "30" and "40" each set exactly one of the three zoom flags; for example "40"
         * leaves only largeZoomFlag true. Any other value leaves all three as they were.
         */
        protected void setZoomOption(String value) {

            if (value.equals("20")) {
                constants.smallZoomFlag = true;
                constants.mediumZoomFlag = false;
                constants.largeZoomFlag = false;

            }
            else if (value.equals("30") ) {
                constants.mediumZoomFlag = true;
                constants.smallZoomFlag = false;
                constants.largeZoomFlag = false;

            }
            else if (value.equals("40")) {
                constants.largeZoomFlag = true;
                constants.smallZoomFlag = false;
                constants.mediumZoomFlag = false;

            }

        }

        /**
         * "1", "2" and "3" select the top, bottom or normal camera. The listener passes "3" when
         * the key is absent, and other values leave the flags unchanged.
         */
        public void setCameraOption(String value) {

            if (value.equals("1")) {
                constants.topCameraFlag = true;
                constants.bottomCameraFlag = false;
                constants.normalCameraFlag = false;

            }
            else if (value.equals("2") ) {
                constants.topCameraFlag = false;
                constants.bottomCameraFlag = true;
                constants.normalCameraFlag = false;

            }
            else if (value.equals("3")) {
                constants.topCameraFlag = false;
                constants.bottomCameraFlag = false;
                constants.normalCameraFlag = true;

            }
        }
    }
}
