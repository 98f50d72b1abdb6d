/*
 * Pairs EGLContext creation for a display and config with destruction of a context on that
 * display, both through EGL10.
 */
package galsavio.ganesh_wallpaper_3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLContextFactory {
  EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);
  void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
