/*
 * Builds a bounding sphere around a mesh's vertices, which can first be moved by a transform. The
 * sphere is the box around the points: its center is the box center and its radius is half the box
 * diagonal. This encloses every vertex but is not the smallest sphere that does.
 */
package com.talriro.minigolfcommon.engine3D;

public class DC3DBoundingSphere 
{
    private final static float DEG2RAD = 0.01745f;
	public float mX, mY, mZ;       // center position
	/**
	 * Stays -1 until calculateFromMesh has run.
	 */
	public float mRadius = -1;

	public DC3DBoundingSphere()
	{
		
	}

	/**
	 * Vertices are read as packed x, y, z triples. With an empty mesh, the bounds stay at
	 * ±Float.MAX_VALUE, so the center becomes 0 and the radius becomes infinity.
	 */
	public void calculateFromMesh(DC3DMesh mesh, DC3DTransform tr) {
		final float[] vertices = mesh.getVertices();
		
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		float minZ = Float.MAX_VALUE;
		float maxZ = -Float.MAX_VALUE;
		for (int i = 0; i < mesh.getNumVertices() * 3; i += 3) {
			float x = vertices[i];
			float y = vertices[i+1];
			float z = vertices[i+2];
			if (tr != null) {
				final float[] m = tr.getMatrix();
				// The matrix is applied column-major, with m[12], m[13] and m[14] as the
				// translation, as OpenGL lays it out.
				float x2 = x * m[0] + y * m[4] + z * m[8] + m[12];
				float y2 = x * m[1] + y * m[5] + z * m[9] + m[13];
				float z2 = x * m[2] + y * m[6] + z * m[10] + m[14];
				x = x2;
				y = y2;
				z = z2;
			}
			minX = Math.min(x, minX);
			maxX = Math.max(x, maxX);
			minY = Math.min(y, minY);
			maxY = Math.max(y, maxY);
			minZ = Math.min(z, minZ);
			maxZ = Math.max(z, maxZ);
		}
		
		mX = (minX + maxX) * 0.5f;
		mY = (minY + maxY) * 0.5f;
		mZ = (minZ + maxZ) * 0.5f;
		
		// Half the box diagonal. A 2×4×1 box gives a radius of about 2.29.
		mRadius = 0.5f * (float) Math.sqrt((maxX - minX) * (maxX - minX)
				+ (maxY - minY) * (maxY - minY) + (maxZ - minZ) * (maxZ - minZ));
	}

    public static void DrawSphere(float posX, float posY, float posZ, float radius)
    {
    }
}
