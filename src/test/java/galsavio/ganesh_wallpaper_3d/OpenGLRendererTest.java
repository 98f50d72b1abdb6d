/*
 * Drives the renderer directly on the test thread, one onDrawFrame at a time, so each call's
 * change in constants.angle can be checked exactly. A real engine is built only to take
 * preferences and touch events, which set the static flags the renderer reads.
 */
package galsavio.ganesh_wallpaper_3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.Gpu;

/** The renderer's rules for the angle, one frame at a time on the test thread. */
@RunWith(Gpu.Runner.class)
public class OpenGLRendererTest {

    private GLExample service;
    private GLExample.CubeEngine engine;
    private OpenGLRenderer renderer;

    @Before
    public void setUp() {
        service = Robolectric.buildService(GLExample.class).create().get();
        engine = (GLExample.CubeEngine) service.onCreateEngine();
        renderer = new OpenGLRenderer(service);
        // Has to come before any onDrawFrame, since this is where the model is built.
        renderer.onSurfaceCreated(Gpu.gl(), null);
        renderer.onSurfaceChanged(Gpu.gl(), 480, 800);
        // advance moves the angle only while the wallpaper is visible.
        GLExample.mVisible = true;
        constants.checkFingerTouch = false;
    }

    private void mode(String tl) {
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("tl", tl).commit();
    }

    private float turn() {
        float before = constants.angle;
        renderer.onDrawFrame(Gpu.gl());
        return constants.angle - before;
    }

    private void drag(float from, float to) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 0f, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 0f, 0));
    }

    @Test
    public void rotationModes() {
        mode("0");
        constants.angle = 359.5f;
        turn();
        // In round mode, 359.5 plus the one-degree idle step is 360.5, which % 360 brings to 0.5.
        assertTrue(constants.angle >= 0f && constants.angle < 1f);

        mode("1");
        float min = 0f, max = 0f;
        // 250 one-degree frames are enough to climb to 50, bounce and fall to minus 50.
        for (int i = 0; i < 250; i++) {
            turn();
            min = Math.min(min, constants.angle);
            max = Math.max(max, constants.angle);
        }
        assertEquals(-50f, min, 0f);
        assertEquals(50f, max, 0f);

        mode("2");
        assertEquals(0f, turn(), 0f);
        assertEquals(0f, constants.angle, 0f);

        mode("0");
        GLExample.mVisible = false;
        assertEquals(0f, turn(), 0f);
    }

    @Test
    public void dragSpeedFadesAndANewTouchRestartsIt() {
        mode("0");
        drag(100f, 200f);
        // A fresh drag adds 4 × (60 − 1) / 60, about 3.93, to the one-degree step on its first
        // frame, about 4.93 in all.
        assertTrue(turn() > 4f);
        for (int i = 0; i < 60; i++) turn();
        // After 60 counted frames the drag branch no longer applies, leaving only the idle step of
        // 1.
        assertEquals(1f, turn(), 0.001f);
        assertEquals(0f, GLExample.increaseSpeedClockWise, 0f);

        drag(100f, 200f);
        assertTrue(turn() > 4f);
        drag(200f, 100f);
        assertTrue(turn() < -4f);
        // Destroying the engine is expected to clear both drag speeds.
        engine.onDestroy();
        assertEquals(0f, GLExample.increaseSpeedAntiClockWise, 0f);
    }
}
