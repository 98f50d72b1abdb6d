/*
 * Loads a Wavefront OBJ model from assets and draws it textured with OpenGL ES 1.1 vertex buffers.
 * The constructor parses the v, vt, vn and f lines and triangulates each face through
 * Triangulator. It then expands every triangle corner into flat, native-order float buffers with a
 * sequential index buffer. Init uploads those buffers to GL, stores the GL11 handle and loads the
 * texture; draw binds them and draws; freeHardwareBuffers deletes them. All buffers, ids and the
 * texture are static, so construction must come before Init, and Init before draw.
 */
package galsavio.ganesh_wallpaper_3d;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class GLModel implements Serializable{


    /**
     * Every field here is static, so all GLModel instances share one set of buffers, ids and
     * texture, and a new model reloads them.
     */
    public static GL11 gl11;
    private static FileTexture filetexture; 
    private static FloatBuffer mNormBuffer;
    private static int mNormBufferIndex;
    private static Context mContext;
    private static FloatBuffer mTexBuffer;
    private static int mTexBufferIndex;
    private static FloatBuffer mVertexBuffer;
    private static int mVertBufferIndex;
    private static CharBuffer mIndexBuffer;
    private static int mIndexBufferIndex;
    public static boolean useshading = false;
    public static float shadowcolor = .5f;
    /**
     * One triangle corner, holding zero-based indices into the v, vt and vn lists; a short limits
     * each index to 32767.
     */
    private class FacePoint
    {
        public short vertexIndex;
        public short textureIndex;
        public short normalIndex;
        public FacePoint(short vertexIndex, short textureIndex,short normalIndex)
        {
            this.vertexIndex = vertexIndex;
            this.textureIndex = textureIndex;
            this.normalIndex = normalIndex;
        }
    }
    /**
     * Number of expanded corners, set in Init and passed as the element count to glDrawElements.
     */
    private int indexCount;
    int[] drawables;


    /**
     * loadObj reads the static mContext, so it must be assigned first.
     */
    public GLModel(Context context) {
        mContext = context;
        loadObj();
        Log.e("Model", "LOADED");

    }
    /**
     * Each call builds a new FileTexture around the current gl11, so it must run after Init has
     * set gl11 and on the thread that owns the GL context.
     */
    public void InitTex() {
        drawables = new int [] {
                R.drawable.ganesh1,
                R.drawable.ganesh2,
                R.drawable.ganesh3,
                R.drawable.ganesh4,
                R.drawable.ganesh5,
                R.drawable.ganesh6

        };

        // FileTexture does not read the file argument; the image comes from the drawable id given
        // to loadTexture.
        filetexture = new FileTexture(gl11,"null");
        // textureNumber is 1-based, so values 1 to 6 map to drawables slots 0 to 5.
        filetexture.loadTexture(drawables[constants.textureNumber - 1]);
    }

    public static void setTexture(int t){
    }

    /**
     * A null gl returns before any upload, leaving gl11, the buffer ids and the texture as they
     * were.
     */
    public void Init(GL10 gl) {
        if(gl == null) return;

        // The cast requires a GL11 implementation, because vertex buffer objects are an OpenGL ES
        // 1.1 feature.
        gl11 = (GL11)gl;
        int[] buffer = new int[1];
        gl11.glGenBuffers(1, buffer, 0);
        mVertBufferIndex = buffer[0];
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
        // Sizes are in bytes, at four per float; 300 corners give a 900-float vertex buffer, or
        // 3600 bytes.
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mVertexBuffer.capacity() * 4, mVertexBuffer, GL11.GL_STATIC_DRAW);

        gl11.glGenBuffers(1, buffer, 0);
        mNormBufferIndex = buffer[0];
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mNormBufferIndex);
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mNormBuffer.capacity() * 4, mNormBuffer, GL11.GL_STATIC_DRAW);

        gl11.glGenBuffers(1, buffer, 0);
        mTexBufferIndex = buffer[0];
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTexBufferIndex);
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mTexBuffer.capacity() * 4, mTexBuffer, GL11.GL_STATIC_DRAW);
        // Unbinding leaves no array buffer bound once the three float uploads are done.
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

        gl11.glGenBuffers(1, buffer, 0);
        mIndexBufferIndex = buffer[0];
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIndex);
        // The size is two bytes per char, which matches the GL_UNSIGNED_SHORT index type that draw
        // uses.
        gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer.capacity() * 2, mIndexBuffer, GL11.GL_STATIC_DRAW);
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        indexCount = mIndexBuffer.capacity();

        // The texture loads last, after gl11 has been assigned, because FileTexture is built
        // around it.
        InitTex();

    }


    /**
     * OBJ indices are 1-based, and faces must use the v/vt/vn form. The whole file is read before
     * expansion, so a face may appear before the vertices it names.
     */
    public void loadObj()   {

        final String ModelFilename = "ganesh.obj";

        AssetManager am = mContext.getAssets();
        // If reading fails before the loop ends, the static buffers keep their previous values,
        // which are null on the first load.
        try (BufferedReader inb = new BufferedReader(new InputStreamReader(am.open(ModelFilename)),1024)) {
            ArrayList<Float> vlist = new ArrayList<Float>();
            ArrayList<Float> tlist = new ArrayList<Float>();
            ArrayList<Float> nlist = new ArrayList<Float>();
            ArrayList<FacePoint> facePoints = new ArrayList<FacePoint>();
            String str = "";

            while ((str = inb.readLine()) != null) {
                // tokens[0] is the OBJ keyword. Lines with any other keyword match none of the
                // tests below and are skipped.
                String[] tokens = str.split(" ");
                if (tokens[0].equalsIgnoreCase("f")){
                    Vector<Short> vertexIndices = new Vector<Short>();
                    Vector<Short> textureIndices = new Vector<Short>();
                    Vector<Short> normalIndices = new Vector<Short>();
                    for(int i=1;i<tokens.length;i++){

                        // Each corner token splits on "/"; for example "5/2/7" gives vertex 4,
                        // texture 1 and normal 6 after the 1-based shift.
                        vertexIndices.add((short) (Short.valueOf(tokens[i].split("/")[0]) - 1));
                        textureIndices.add((short) (Short.valueOf(tokens[i].split("/")[1]) - 1));
                        normalIndices.add((short) (Short.valueOf(tokens[i].split("/")[2]) - 1));

                    }
                    // The three index lists are triangulated separately and then read back by
                    // position, so vertexTriangles, textureTriangles and normalTriangles must line
                    // up entry for entry.
                    Triangulator.triangulateVertices(vertexIndices);
                    Triangulator.triangulateTextures(textureIndices);
                    Triangulator.triangulateNormals(normalIndices);
                    // Each output position pairs one vertex, texture and normal index into a
                    // FacePoint, so a face with n corners adds 3(n-2) points if triangulated as a
                    // fan.
                    for(int i=0;i<Triangulator.vertexTriangles.size();i++)
                    {
                        facePoints.add(new FacePoint(Triangulator.vertexTriangles.get(i),
                                Triangulator.textureTriangles.get(i),
                                Triangulator.normalTriangles.get(i)));
                    }
                }
                // Only x, y and z are kept, so a fourth w value is ignored.
                if (tokens[0].equalsIgnoreCase("v")) {
                    for (int i = 1; i < 4; i++)
                        vlist.add(Float.parseFloat(tokens[i]));
                }
                if (tokens[0].equalsIgnoreCase("vn")) {
                    for (int i = 1; i < 4; i++)
                        nlist.add(Float.parseFloat(tokens[i]));
                }
                // Only u and v are kept, matching the two-component texture pointer in draw.
                if (tokens[0].equalsIgnoreCase("vt")) {
                    for (int i = 1; i < 3; i++) {
                        tlist.add(Float.parseFloat(tokens[i]));

                    }
                }

            }


            // Capacity is corners × 4 bytes × 3 floats. Direct, native-order buffers are what GL
            // reads from.
            ByteBuffer vbb = ByteBuffer.allocateDirect(facePoints.size() * 4 * 3);
            vbb.order(ByteOrder.nativeOrder());
            mVertexBuffer = vbb.asFloatBuffer();

            ByteBuffer vtbb = ByteBuffer.allocateDirect(facePoints.size() * 4 * 2);
            vtbb.order(ByteOrder.nativeOrder());
            mTexBuffer = vtbb.asFloatBuffer();

            ByteBuffer nbb = ByteBuffer.allocateDirect(facePoints.size() * 4 * 3);
            nbb.order(ByteOrder.nativeOrder());
            mNormBuffer = nbb.asFloatBuffer();

            int i;
            for (i = 0; i < facePoints.size(); i++)
            {
                // Faces are expanded, so a shared vertex is copied once per corner. For example,
                // vertexIndex 5 reads vlist entries 15 to 17.
                mVertexBuffer.put(vlist.get(facePoints.get(i).vertexIndex*3));
                mVertexBuffer.put(vlist.get(facePoints.get(i).vertexIndex*3+1));
                mVertexBuffer.put(vlist.get(facePoints.get(i).vertexIndex*3+2));

                // Two floats per texture coordinate, so textureIndex 5 reads tlist entries 10 and
                // 11.
                mTexBuffer.put(tlist.get(facePoints.get(i).textureIndex*2));
                mTexBuffer.put(tlist.get(facePoints.get(i).textureIndex*2+1));

                mNormBuffer.put(nlist.get(facePoints.get(i).normalIndex*3));
                mNormBuffer.put(nlist.get(facePoints.get(i).normalIndex*3+1));
                mNormBuffer.put(nlist.get(facePoints.get(i).normalIndex*3+2));
            }

            // Corners are already expanded, so indices are simply 0, 1, 2 and so on in order. The
            // char cast wraps after 65535 corners.
            mIndexBuffer = CharBuffer.allocate (facePoints.size());
            for (i = 0; i < facePoints.size(); i++)
            {
                mIndexBuffer.put((char)i);
            }

            // Rewinding to 0 lets glBufferData read each buffer from its start.
            mVertexBuffer.position(0);
            mTexBuffer.position(0);
            mNormBuffer.position(0);
            mIndexBuffer.position(0);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Draws through the static gl11 from Init rather than the gl argument. Texture coordinates,
     * vertices and normals each come from their own bound buffer at offset 0.
     */
    public void draw(GL10 gl) {

        gl11.glPushMatrix();

        gl11.glColor4f(1,1,1,1);
        gl11.glEnable(GL11.GL_TEXTURE_2D);
        gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl11.glEnableClientState(GL11.GL_NORMAL_ARRAY);

        // Binds the texture at the current textureNumber, which is the slot the last InitTex
        // filled only if textureNumber has not changed since then.
        filetexture.setTexture();

        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTexBufferIndex);
        // With an array buffer bound, the last argument is a byte offset into that buffer, not a
        // client-side pointer.
        gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);


        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
        gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);


        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mNormBufferIndex);
        gl11.glNormalPointer(GL11.GL_FLOAT, 0, 0);


        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIndex);
        // Every three consecutive indices form one triangle, covering all indexCount expanded
        // corners.
        gl11.glDrawElements(GL11.GL_TRIANGLES,indexCount, GL11.GL_UNSIGNED_SHORT, 0);

        gl11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl11.glDisableClientState(GL11.GL_NORMAL_ARRAY);


        gl11.glPopMatrix();
    }
    /**
     * Reloads the texture for the current textureNumber. It issues GL calls, so it must run on the
     * thread that owns the context.
     */
    public final Runnable mUpdateTex = new Runnable() {
        public void run() {
            InitTex();  
        }
    };
    /**
     * Deletes all four buffers and zeroes their ids, so Init must run again before the next draw.
     * The texture is not deleted here.
     */
    public void freeHardwareBuffers() {
        int[] buffer = new int[4];
        buffer[0] = mVertBufferIndex;
        buffer[1] = mTexBufferIndex;
        buffer[2] = mNormBufferIndex;
        buffer[3] = mIndexBufferIndex;
        gl11.glDeleteBuffers(4, buffer, 0);
        mVertBufferIndex = 0;
        mIndexBufferIndex = 0;
        mTexBufferIndex = 0;
        mNormBufferIndex = 0;
        Log.d("Log", "hardware buffer freed");
    }
}
