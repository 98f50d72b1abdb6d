/*
 * Runs a wallpaper engine that draws with OpenGL ES on a thread of its own. onSurfaceCreated
 * starts a GLThread, which sets EGL up on the holder's surface and hands the GL to the renderer
 * given by setRenderer. onSurfaceChanged passes each size to that thread, and surface destruction
 * or engine destroy stops it and waits for it to release EGL. The engine's callbacks and the GL
 * thread share only the size and the done and sizeChanged flags, all guarded by the thread's
 * monitor. setRenderer has to be called before the surface is created, since run calls the
 * renderer with no null check.
 */
package galsavio.ganesh_wallpaper_3d;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES. Each engine runs one GL thread from
 * surface creation to surface destruction, and calls its renderer back on that thread.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    /** Asks for a depth buffer and takes the first config that has one. */
    static class DefaultConfigChooser implements EGLConfigChooser {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig[] configs = new EGLConfig[1];
            // EGL treats 16 as the smallest depth size accepted, and the attribute list has to end
            // with EGL_NONE.
            egl.eglChooseConfig(display, new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE},
                    configs, 1, new int[1]);
            return configs[0];
        }
    }

    static class DefaultContextFactory implements EGLContextFactory {
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // EGL_NO_CONTEXT means the new context shares objects with no other, and the null
            // attribute list leaves the client version at EGL's default of ES 1.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    public class GLEngine extends Engine {

        SharedPreferences pref;
        /**
         * May be null; when set, run wraps the context's GL with it before the renderer sees it.
         */
        GLWrapper glWrapper;
        private final EGLConfigChooser configChooser = new DefaultConfigChooser();
        private final EGLContextFactory contextFactory = new DefaultContextFactory();
        private GLSurfaceView.Renderer renderer;
        private GLThread glThread;

        public void setRenderer(GLSurfaceView.Renderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Each new surface gets a new thread, which does its own EGL setup, so EGL objects are
            // made and released on one thread.
            glThread = new GLThread(holder);
            glThread.start();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // glThread is null before a surface exists and after it has been stopped, so a size
            // given then is dropped.
            if (glThread != null) glThread.resize(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Stops and joins the thread before calling super, so EGL has let go of the surface
            // before the holder's surface goes away.
            stopGLThread();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            // Also stops here in case the engine is destroyed with a thread still running;
            // stopGLThread returns at once if the thread is already gone.
            stopGLThread();
            super.onDestroy();
        }

        private void stopGLThread() {
            if (glThread == null) return;
            glThread.finish();
            // Clearing the field makes a second stop do nothing and makes onSurfaceChanged ignore
            // sizes until the next surface.
            glThread = null;
        }

        /**
         * Sets EGL up on its own thread, then draws a frame and swaps for as long as the surface
         * lives. Frames wait until the surface has a size.
         */
        private class GLThread extends Thread {
            private final SurfaceHolder holder;
            /**
             * Written from the engine's callbacks and read by the GL thread, always under this
             * thread's monitor.
             */
            private boolean done, sizeChanged;
            private int width, height;

            GLThread(SurfaceHolder holder) {
                this.holder = holder;
            }

            /**
             * sizeChanged makes the next frame call renderer.onSurfaceChanged once; notifyAll
             * wakes the loop if it is still waiting for a non-zero width.
             */
            synchronized void resize(int w, int h) {
                width = w;
                height = h;
                sizeChanged = true;
                notifyAll();
            }

            /**
             * Sets done under the lock so the loop sees it at its next check, then waits for run's
             * EGL cleanup. If the calling thread is interrupted, join returns early and the
             * interrupt flag is restored, so cleanup may still be running on return.
             */
            void finish() {
                synchronized (this) {
                    done = true;
                    notifyAll();
                }
                try {
                    join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void run() {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                EGLConfig config = configChooser.chooseConfig(egl, display);
                EGLContext context = contextFactory.createContext(egl, display, config);
                EGLSurface surface = egl.eglCreateWindowSurface(display, config, holder, null);
                // The context has to be current on this thread before any GL call, and every later
                // GL call comes from this thread.
                egl.eglMakeCurrent(display, surface, surface, context);
                // glWrapper is read once, here, so setting it later does not affect this surface.
                GL10 gl = (GL10) (glWrapper != null ? glWrapper.wrap(context.getGL()) : context.getGL());
                // Called once per surface, before any size is known, so the renderer can load
                // buffers and textures into the new context.
                renderer.onSurfaceCreated(gl, config);
                try {
                    while (true) {
                        int w, h;
                        boolean changed;
                        // Waits until the first resize gives a non-zero width or finish is called.
                        // After that the loop draws without waiting, paced only by eglSwapBuffers.
                        // For example, resize(480, 800) ends the wait, and changed is true for
                        // that one frame and false after it.
                        synchronized (this) {
                            while (!done && width == 0) wait();
                            if (done) break;
                            w = width;
                            h = height;
                            changed = sizeChanged;
                            sizeChanged = false;
                        }
                        // Called outside the lock, so resize never waits for a frame to finish
                        // drawing.
                        if (changed) renderer.onSurfaceChanged(gl, w, h);
                        renderer.onDrawFrame(gl);
                        egl.eglSwapBuffers(display, surface);
                    }
                } catch (InterruptedException e) {
                    // Stop drawing, and release EGL below.
                } finally {
                    // The context is unbound before the surface and context are destroyed. The
                    // finally block runs on a break, an interrupt or an exception from the
                    // renderer.
                    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT);
                    egl.eglDestroySurface(display, surface);
                    contextFactory.destroyContext(egl, display, context);
                    egl.eglTerminate(display);
                }
            }
        }
    }
}
