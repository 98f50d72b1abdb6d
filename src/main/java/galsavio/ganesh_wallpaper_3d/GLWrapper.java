/*
 * Takes a GL object and returns a GL object to use in its place.
 */
package galsavio.ganesh_wallpaper_3d;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper {
  GL wrap(GL gl);
}
