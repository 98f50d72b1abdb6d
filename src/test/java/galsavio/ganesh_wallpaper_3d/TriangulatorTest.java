/*
 * Checks the fan triangulation: a five-corner face gives three triangles around corner 0, a
 * triangle passes through unchanged, and each call replaces only its own list.
 */
package galsavio.ganesh_wallpaper_3d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TriangulatorTest {

    private static List<Short> face(int... corners) {
        Short[] s = new Short[corners.length];
        for (int i = 0; i < corners.length; i++) s[i] = (short) corners[i];
        return Arrays.asList(s);
    }

    @Test
    public void fansEachFaceAroundItsFirstCornerReplacingTheLastFace() {
        Triangulator.triangulateVertices(face(0, 1, 2, 3, 4));
        assertEquals(face(0, 1, 2, 0, 2, 3, 0, 3, 4), Triangulator.vertexTriangles);
        // The second call replaces the list rather than adding to it.
        Triangulator.triangulateVertices(face(7, 8, 9));
        assertEquals(face(7, 8, 9), Triangulator.vertexTriangles);
        Triangulator.triangulateTextures(face(4, 5, 6, 7));
        Triangulator.triangulateNormals(face(1, 2, 3, 4));
        assertEquals(face(4, 5, 6, 4, 6, 7), Triangulator.textureTriangles);
        assertEquals(face(1, 2, 3, 1, 3, 4), Triangulator.normalTriangles);
    }
}
