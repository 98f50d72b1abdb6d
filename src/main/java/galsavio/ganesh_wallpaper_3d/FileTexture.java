/*
 * Decodes a raw resource into a bitmap, uploads it as a 2D GL texture, and binds that texture
 * again on later draws. The texture name sits in textures at index constants.textureNumber, so
 * loadTexture and setTexture must see the same textureNumber. A load makes a new name, sets
 * nearest magnification, linear minification and repeat wrapping on both axes, uploads the bitmap
 * and then recycles it.
 */
package galsavio.ganesh_wallpaper_3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one GL texture built from a raw resource. Binding uses the texture slot selected by
 * constants.textureNumber.
 */
public class FileTexture {

    private GL10 gl;
    private Bitmap bitmap;
    public Context context;
    public int[] textures;

    int bitmapFormat;
    private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    public FileTexture(GL10 gl,String file)
    {
        // With a null gl the constructor returns before setting any field, and loadTexture and
        // setTexture rely on gl, textures and context.
        if (gl == null) return;
        this.gl = gl;
        // Seven slots let textureNumber values 1 to 6 index the array directly.
        textures = new int[7];
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // This static is set in GLExample.onCreate, so the wallpaper service must be created
        // before a texture loads.
        context =GLExample.context;
    }
    public void loadTexture(int resourceId)
    {
        try (InputStream stream = context.getResources().openRawResource(resourceId)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (NullPointerException | IOException e) {

        }
        // createTexture recycles the bitmap after uploading it, so each load needs a fresh decode.
        createTexture();
    }

    private void createTexture() {
        // The new name is written at offset textureNumber, the same slot that setTexture binds.
        gl.glGenTextures(1, textures, constants.textureNumber);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[constants.textureNumber]);
        // No mipmaps are generated, so minification uses plain linear filtering on level 0.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                GL10.GL_MODULATE);
        // GLUtils derives the format and type from the bitmap and uploads it as level 0 of the
        // bound texture.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // GL holds its own copy after the upload, so the pixel memory is freed here and the bitmap
        // cannot be used again.
        bitmap.recycle();

        // A GL error is only logged, under an empty tag, and the method returns normally.
        int error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            Log.w("", error+"");
        }

    }

    public void setTexture()
    {
        // Binds whichever name sits at the current textureNumber, so if that number has changed
        // since the last load, a different slot is bound.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[constants.textureNumber]);
    }
}
