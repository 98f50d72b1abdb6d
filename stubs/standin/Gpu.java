/*
 * Stand-in for the GPU and its EGL driver: EGL10 and GL10/GL11 that accept every call, hand out
 * names for gen calls, report no error and render nothing. It keeps what each frame was asked to
 * draw: the triangles, the bound texture and the centre colour uploaded to it, the angle turned
 * and the camera's eye. eglSwapBuffers waits a display frame, as vsync would.
 */
package standin;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;

public final class Gpu {

    /** What one swapped frame drew. */
    public record Frame(int triangles, int texture, int colour, float angle, float eyeY, float eyeZ) {
        @Override
        public String toString() {
            return String.format("triangles %d, texture %d (#%06X), angle %.1f, camera height %.0f distance %.0f",
                    triangles, texture, colour & 0xFFFFFF, angle, eyeY, eyeZ);
        }
    }

    private static final List<Frame> frames = new ArrayList<>();
    private static final Map<Integer, Integer> uploads = new HashMap<>();
    private static int names, bound, triangles, drawnTexture, contexts;
    private static float angle, eyeY, eyeZ;

    private static final GL11 gl = proxy(GL11.class, Gpu::gl);
    private static final EGL10 egl = proxy(EGL10.class, Gpu::egl);

    public static GL11 gl() {
        return gl;
    }

    public static synchronized void reset() {
        frames.clear();
        uploads.clear();
        triangles = 0;
    }

    public static synchronized List<Frame> frames() {
        return new ArrayList<>(frames);
    }

    /** Contexts created and not yet destroyed. */
    public static synchronized int contexts() {
        return contexts;
    }

    /** Waits for n frames after those swapped so far, and returns the last. */
    public static synchronized Frame awaitFrames(int n) {
        int want = frames.size() + n;
        long end = System.currentTimeMillis() + 10000;
        try {
            while (frames.size() < want && System.currentTimeMillis() < end) Gpu.class.wait(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (frames.size() < want) throw new IllegalStateException("no frames drawn");
        return frames.get(frames.size() - 1);
    }

    private static synchronized Object gl(Method m, Object[] a) {
        switch (m.getName()) {
            case "glGenBuffers":
            case "glGenTextures":
                for (int i = 0; i < (int) a[0]; i++) ((int[]) a[1])[(int) a[2] + i] = ++names;
                break;
            case "glBindTexture":
                bound = (int) a[1];
                break;
            case "glRotatef":
                angle = (float) a[0];
                break;
            case "glMultMatrixf":
                // A look-at matrix R * T(-eye): eye = -R^T t, t being the last column.
                float[] v = (float[]) a[0];
                eyeY = 0f - (v[4] * v[12] + v[5] * v[13] + v[6] * v[14]);
                eyeZ = -(v[8] * v[12] + v[9] * v[13] + v[10] * v[14]);
                break;
            case "glDrawElements":
                triangles += (int) a[1] / 3;
                drawnTexture = bound;
                break;
        }
        return null;
    }

    private static synchronized Object egl(Method m, Object[] a) {
        switch (m.getName()) {
            case "eglGetDisplay":
                return new EGLDisplay() {};
            // Gives one new config and a count of one whatever attributes are asked for, unlike
            // EGL, which returns only configs that match the attribute list.
            case "eglChooseConfig":
                ((EGLConfig[]) a[2])[0] = new EGLConfig() {};
                ((int[]) a[4])[0] = 1;
                break;
            case "eglCreateWindowSurface":
                return new EGLSurface() {};
            case "eglCreateContext":
                contexts++;
                return new EGLContext() {
                    public GL getGL() {
                        return gl;
                    }
                };
            case "eglDestroyContext":
                contexts--;
                break;
            case "eglSwapBuffers":
                Integer colour = uploads.get(drawnTexture);
                frames.add(new Frame(triangles, drawnTexture, colour == null ? 0 : colour, angle, eyeY, eyeZ));
                triangles = 0;
                Gpu.class.notifyAll();
                break;
        }
        return null;
    }

    private static synchronized void upload(Bitmap bitmap) {
        uploads.put(bound, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private interface Calls {
        Object call(Method m, Object[] a);
    }

    private static <T> T proxy(Class<T> type, Calls calls) {
        InvocationHandler handler = (p, m, a) -> {
            if (m.getName().equals("equals")) return p == a[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            if (m.getName().equals("toString")) return "GPU stand-in " + type.getSimpleName();
            Object result = calls.call(m, a);
            if (m.getName().equals("eglSwapBuffers")) Thread.sleep(16);
            Class<?> r = m.getReturnType();
            if (result != null || r == void.class || !r.isPrimitive()) return result;
            // Calls the switches do not handle do nothing here. Primitive results come back as
            // zero and booleans as true, so glGetError gives 0 and every EGL call reports success,
            // whatever a real driver would return.
            return r == boolean.class ? Boolean.TRUE : Array.get(Array.newInstance(r, 1), 0);
        };
        return type.cast(Proxy.newProxyInstance(Gpu.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    /** Hands the EGL stand-in out in place of the native driver. */
    @Implements(EGLContext.class)
    public static class ShadowEGLContext {
        @Implementation
        protected static EGL getEGL() {
            return egl;
        }
    }

    /** Keeps what the native texture upload was given. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Records the bitmap's centre pixel and uploads nothing, unlike GLUtils, which loads
            // the bitmap into the bound texture.
            upload(bitmap);
        }
    }

    /**
     * Robolectric's runner, letting its sandbox load the EGL and GL classes so that the shadow
     * above applies to them. Every test class runs with it.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws Exception {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
                    super.createClassLoaderConfig(method));
            b.addInstrumentedPackage("javax.microedition.khronos.");
            b.addInstrumentedPackage("com.google.android.gles_jni.");
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                    b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
                    b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                    b.classesToNotInstrumentRegex) {
                @Override
                public boolean shouldAcquire(String name) {
                    return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
                }
            };
        }
    }
}
