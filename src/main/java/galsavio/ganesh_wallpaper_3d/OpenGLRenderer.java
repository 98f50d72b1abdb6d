package galsavio.ganesh_wallpaper_3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws GLModel at the camera, zoom and angle kept in constants, and advances the angle each
 * frame for the rotation mode and the last drag.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {

    // Frames since a clockwise / anti-clockwise drag; CubeEngine restarts the active one on touch.
    public static float clockWiseFrames = 0.0f;
    public static int antiClockWiseFrames = 0;

    private static final float STEP = 1f;
    // A drag adds DRAG_SPEED degrees a frame, falling to nothing over DRAG_FRAMES frames.
    private static final float DRAG_SPEED = 4f;
    private static final int DRAG_FRAMES = 60;

    private final Context context;
    private GLModel model;
    // The undragged turn a frame; its sign follows the last drag and the swing's bounces.
    private float idleTurn = STEP;

    public OpenGLRenderer(Context context) {
        this.context = context;
        // The engine's destroy clears the drag flags, so a new engine starts its counts afresh.
        clockWiseFrames = 0.0f;
        antiClockWiseFrames = 0;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // The parsed model outlives the surface; only its GL buffers and texture go with the
        // context, so a new surface uploads them again without reading the file again.
        if (model == null) model = new GLModel(context);
        // Init loads the texture for the current textureNumber, so no frame needs to load it
        // again.
        GLExample.textureChanged = false;
        model.Init(gl);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45f, (float) width / height, 1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    public void onDrawFrame(GL10 gl) {
        if (GLExample.textureChanged) {
            GLExample.textureChanged = false;
            model.mUpdateTex.run();
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        float distance = constants.smallZoomFlag ? 20f : constants.largeZoomFlag ? 40f : 30f;
        float height = constants.topCameraFlag ? 10f : constants.bottomCameraFlag ? -10f : 0f;
        GLU.gluLookAt(gl, 0f, height, distance, 0f, 0f, 0f, 0f, 1f, 0f);
        gl.glRotatef(constants.angle, 0f, 1f, 0f);
        model.draw(gl);
        if (GLExample.mVisible) advance();
    }

    private void advance() {
        if (constants.noRotation) {
            constants.angle = 0f;
            return;
        }
        if (constants.checkFingerTouch) return;
        constants.angle += turn();
        if (constants.round) {
            constants.angle %= 360f;
        } else if (constants.swing) {
            if (constants.angle >= 50f) {
                constants.angle = 50f;
                idleTurn = -STEP;
            } else if (constants.angle <= -50f) {
                constants.angle = -50f;
                idleTurn = STEP;
            }
        }
    }

    // Clockwise turns the angle up, anti-clockwise down.
    private float turn() {
        if (GLExample.checkMovingFlagClockWise && clockWiseFrames < DRAG_FRAMES) {
            clockWiseFrames++;
            GLExample.increaseSpeedClockWise = DRAG_SPEED * (DRAG_FRAMES - clockWiseFrames) / DRAG_FRAMES;
            idleTurn = STEP;
            return STEP + GLExample.increaseSpeedClockWise;
        }
        if (GLExample.checkMovingFlagAntiClockWise && antiClockWiseFrames < DRAG_FRAMES) {
            antiClockWiseFrames++;
            GLExample.increaseSpeedAntiClockWise = DRAG_SPEED * (DRAG_FRAMES - antiClockWiseFrames) / DRAG_FRAMES;
            idleTurn = -STEP;
            return -STEP - GLExample.increaseSpeedAntiClockWise;
        }
        return idleTurn;
    }
}
