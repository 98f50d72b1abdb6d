/*
 * Stand-in for the Android wallpaper system, and the README's start. Robolectric builds the
 * service but never attaches an engine; this does that part as the system would: it builds
 * GLExample, takes its engine, gives the engine a 480x800 surface and shows it, lets frames draw
 * and prints what the GPU stand-in was asked to draw in each.
 */
package standin;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import galsavio.ganesh_wallpaper_3d.GLExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(Gpu.Runner.class)
public class WallpaperHost {

    public static WallpaperService.Engine start() {
        GLExample service = Robolectric.buildService(GLExample.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        engine.onVisibilityChanged(true);
        return engine;
    }

    public static void stop(WallpaperService.Engine engine) {
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }

    @Test
    public void show() {
        Gpu.reset();
        WallpaperService.Engine engine = start();
        Gpu.awaitFrames(20);
        stop(engine);
        int n = 0;
        for (Gpu.Frame frame : Gpu.frames()) System.out.println("frame " + ++n + ": " + frame);
    }
}
