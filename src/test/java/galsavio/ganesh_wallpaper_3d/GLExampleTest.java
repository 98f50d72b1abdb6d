/*
 * Tests the wallpaper end to end. WallpaperHost starts and stops the engine as the system would,
 * and Gpu records each swapped frame, so the tests check what was drawn: the triangle count, the
 * texture's colour, the angle and the camera eye. Frames come from the engine's own GL thread, so
 * each check first waits for a number of new frames. Static state in constants and GLExample
 * carries over between tests in one JVM, so it is reset before each test.
 */
package galsavio.ganesh_wallpaper_3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Gpu;
import standin.WallpaperHost;

/** The four jobs, through the running engine and the GPU stand-in. */
@RunWith(Gpu.Runner.class)
public class GLExampleTest {

    private WallpaperService.Engine engine;

    @Before
    public void reset() {
        Gpu.reset();
        GLExample.tapCount = 0;
        constants.angle = 0f;
        constants.checkFingerTouch = false;
    }

    @After
    public void stop() {
        // Skipped when a test has already stopped its engine and set the field to null.
        if (engine != null) WallpaperHost.stop(engine);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int centre(int drawable) {
        Bitmap b = BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getResources().openRawResource(drawable));
        // Reads the centre pixel, the same point Gpu records when a bitmap is uploaded, so the two
        // values compare directly.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every event uses y 400 and the same down and event time; only the action and x vary.
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, 400f, 0));
    }

    // The change in angle between the last two frames once n more have drawn.
    private static float turnAfter(int n) {
        Gpu.awaitFrames(n);
        List<Gpu.Frame> frames = Gpu.frames();
        // Takes the last frame's angle minus the one before it, so a positive result means the
        // angle rose.
        return frames.get(frames.size() - 1).angle() - frames.get(frames.size() - 2).angle();
    }

    @Test
    public void showsTheModelTurningAndStopsWithTheSurface() {
        engine = WallpaperHost.start();
        Gpu.Frame last = Gpu.awaitFrames(5);
        // Gpu counts each glDrawElements call's index count divided by three, so this is the
        // model's triangle total for one frame.
        assertEquals(12, last.triangles());
        assertEquals(centre(R.drawable.ganesh1), last.colour());
        assertTrue(last.texture() != 0);
        assertTrue(turnAfter(1) != 0f);
        // Swing is the default mode, and it keeps the angle within plus or minus 50 degrees.
        assertTrue(Math.abs(last.angle()) <= 50f);

        WallpaperHost.stop(engine);
        engine = null;
        // Every context that was created has been destroyed, so stopping the engine released EGL.
        assertEquals(0, Gpu.contexts());
    }

    @Test
    public void settingsReachTheRunningWallpaper() {
        engine = WallpaperHost.start();
        Gpu.awaitFrames(2);
        // Texture 3, zoom 40, camera 1 and rotation mode 2 are expected to show as ganesh3's
        // colour, a camera distance of 40, a height of 10 and a fixed angle of 0.
        prefs().edit().putString("ganesh", "3").putString("cube2_bg", "40")
                .putString("cube2_bg_camera", "1").putString("tl", "2").commit();
        // Four frames give the new settings time to reach the GL thread before the frame is read.
        Gpu.Frame frame = Gpu.awaitFrames(4);
        assertEquals(centre(R.drawable.ganesh3), frame.colour());
        assertEquals(40f, frame.eyeZ(), 0.01f);
        assertEquals(10f, frame.eyeY(), 0.01f);
        assertEquals(0f, frame.angle(), 0f);

        // An unknown zoom leaves the previous one.
        prefs().edit().putString("cube2_bg", "25").commit();
        assertEquals(40f, Gpu.awaitFrames(3).eyeZ(), 0.01f);
    }

    @Test
    public void settingsScreenListsThePreferences() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        String keys = "";
        for (int i = 0; i < screen.getPreferenceCount(); i++) keys += screen.getPreference(i).getKey() + " ";
        // Lists the keys in screen order, each followed by a space, so the check also proves there
        // are exactly five.
        assertEquals("soundonoff ganesh cube2_bg cube2_bg_camera tl ", keys);
    }

    @Test
    public void storedRoundModeSurvivesANewEngine() {
        // Stored before start, so the engine reads mode 0 when it is created.
        prefs().edit().putString("tl", "0").commit();
        engine = WallpaperHost.start();
        assertTrue(constants.round);
        assertFalse(constants.noRotation);
    }

    @Test
    public void dragTurnsTheModelAndAStillFingerHoldsIt() {
        prefs().edit().putString("tl", "0").commit();
        engine = WallpaperHost.start();
        touch(MotionEvent.ACTION_DOWN, 100f);
        touch(MotionEvent.ACTION_MOVE, 200f);
        // A rightward drag turns the angle up by more than the idle step of one degree.
        assertTrue(turnAfter(3) > 1f);

        touch(MotionEvent.ACTION_DOWN, 200f);
        touch(MotionEvent.ACTION_MOVE, 100f);
        assertTrue(turnAfter(3) < -1f);

        touch(MotionEvent.ACTION_DOWN, 100f);
        touch(MotionEvent.ACTION_MOVE, 100f);
        touch(MotionEvent.ACTION_MOVE, 100f);
        // A move back to the same x holds the model, so the angle does not change between frames.
        assertEquals(0f, turnAfter(3), 0f);
    }

    @Test
    public void doubleTapOpensSettings() {
        engine = WallpaperHost.start();
        touch(MotionEvent.ACTION_DOWN, 100f);
        touch(MotionEvent.ACTION_UP, 100f);
        touch(MotionEvent.ACTION_DOWN, 100f);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The second down opens the settings screen and resets the tap count.
        assertEquals(0, GLExample.tapCount);
    }

    @Test
    public void withTouchOffTouchesDoNothing() {
        // With soundonoff false, drags and double taps are both expected to have no effect.
        prefs().edit().putBoolean("soundonoff", false).commit();
        engine = WallpaperHost.start();
        touch(MotionEvent.ACTION_DOWN, 100f);
        touch(MotionEvent.ACTION_MOVE, 200f);
        touch(MotionEvent.ACTION_DOWN, 200f);
        touch(MotionEvent.ACTION_DOWN, 200f);
        assertFalse(GLExample.checkMovingFlagClockWise);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
