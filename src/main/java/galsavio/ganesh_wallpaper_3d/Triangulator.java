package galsavio.ganesh_wallpaper_3d;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one polygon face into a fan of triangles around its first corner. Each call replaces the
 * list it fills, so after the three calls for one face the lists line up entry for entry.
 */
class Triangulator {

    static List<Short> vertexTriangles = new ArrayList<Short>();
    static List<Short> textureTriangles = new ArrayList<Short>();
    static List<Short> normalTriangles = new ArrayList<Short>();

    static void triangulateVertices(List<Short> face) {
        vertexTriangles = fan(face);
    }

    static void triangulateTextures(List<Short> face) {
        textureTriangles = fan(face);
    }

    static void triangulateNormals(List<Short> face) {
        normalTriangles = fan(face);
    }

    // A face of n corners gives n - 2 triangles: (0, 1, 2), (0, 2, 3), ...
    private static List<Short> fan(List<Short> face) {
        List<Short> result = new ArrayList<Short>();
        for (int i = 1; i + 1 < face.size(); i++) {
            result.add(face.get(0));
            result.add(face.get(i));
            result.add(face.get(i + 1));
        }
        return result;
    }
}
