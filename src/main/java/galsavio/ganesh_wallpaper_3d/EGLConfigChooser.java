/*
 * Selects the single EGLConfig to use for an EGL10 instance on a given display.
 */
package galsavio.ganesh_wallpaper_3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLConfigChooser {
  EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
