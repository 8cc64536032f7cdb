/*
 * Computes one unit face normal and one plane offset per triangle of a mesh's indexed triangle
 * list, so each triangle's plane satisfies n · p + d = 0. The mesh is read once in
 * setMeshAndCalculateNormals; the getters return the stored arrays and are null until then.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;

public class MeshNormals {
    
    private DC3DMesh mMesh;
    private float[] mNormalsBuf;
    private float[] mOriginDistanceBuf;

    public float[] getNormals() {
        return mNormalsBuf;
    }

    public float[] getOriginDistance() {
        return mOriginDistanceBuf;
    }

    DC3DMesh getMesh() {
        return mMesh;
    }
    public void setMeshAndCalculateNormals(DC3DMesh mesh) {
        mMesh = mesh;
        int indexCount = mMesh.getNumIndices();
        short[] indexBuf = mMesh.getIndices();
        float[] vertexBuf = mMesh.getVertices();
        int totalTriangles = indexCount / 3;

        // Three floats per triangle, so indexCount floats hold every normal at index i * 3;
        // vertices are read as packed x, y, z.
        mNormalsBuf = new float[indexCount];
        mOriginDistanceBuf = new float[totalTriangles];

        for(int i = 0; i < totalTriangles; i++) {
            int index0 = indexBuf[i * 3];
            int index1 = indexBuf[i * 3 + 1];
            int index2 = indexBuf[i * 3 + 2];

            float x0 = vertexBuf[index0 * 3];
            float y0 = vertexBuf[index0 * 3 + 1];
            float z0 = vertexBuf[index0 * 3 + 2];
            
            float x1 = vertexBuf[index1 * 3];
            float y1 = vertexBuf[index1 * 3 + 1];
            float z1 = vertexBuf[index1 * 3 + 2];

            float x2 = vertexBuf[index2 * 3];
            float y2 = vertexBuf[index2 * 3 + 1];
            float z2 = vertexBuf[index2 * 3 + 2];

            // vect1 = p1 - p0
            float ux = x1 - x0;
            float uy = y1 - y0;
            float uz = z1 - z0;
            // vect2 = p2 - p0
            float vx = x2 - x0;
            float vy = y2 - y0;
            float vz = z2 - z0;

            // Cross product u × v: for (0,0,0), (1,0,0), (0,1,0) it gives (0, 0, 1), so the
            // winding order decides which side the normal faces.
            float wx = uy * vz - uz * vy;
            float wy = uz * vx - ux * vz;
            float wz = ux * vy - uy * vx;
            
            float wLength = (float)Math.sqrt(wx*wx + wy*wy + wz*wz);
            float scale = 1f / wLength;

            float normalizedWX = wx * scale;
            float normalizedWY = wy * scale;
            float normalizedWZ = wz * scale;

            mNormalsBuf[i * 3] = normalizedWX;
            mNormalsBuf[i * 3 + 1] = normalizedWY;
            mNormalsBuf[i * 3 + 2] = normalizedWZ;

            // d = -(n · p0): for that triangle d is 0; lifted to z = 2 it would be -2.
            mOriginDistanceBuf[i] = -(normalizedWX * x0 + normalizedWY * y0 + normalizedWZ * z0);
        }

    }

}
