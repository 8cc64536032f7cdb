/*
 * Draws a vertex list as GL lines in one colour and width. The caller chooses type, colour and
 * width through the setters before calling renderPrimitive. Each call copies the vertices into a
 * new direct buffer and enables the vertex array only for that draw.
 */
package com.talriro.minigolfcommon.engine3D;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DC3DPrimitiveRenderer
{	
	public static final int PRIMITIVE_LINE = 0;
	
	private float mColorR, mColorG, mColorB, mColorA;
	
	private int mPrimitiveType;
	
	private float mLineWidth;
		
	public void setRenderedType(int type)
	{
		mPrimitiveType = type;
	}
	
	public void setColor(float red, float green, float blue, float alpha)
	{
		mColorR = red;
		mColorG = green;
		mColorB = blue;
		mColorA = alpha;
	}
	
	public void setLineWidth(float width)
	{
		mLineWidth = width;
	}
	
	/**
	 * vertices holds three floats per vertex and must not exceed numVertices*3 elements, or put
	 * throws BufferOverflowException. With GL_LINES each pair forms one segment: 4 vertices draw 2
	 * segments.
	 */
	public void renderPrimitive(GL10 gl10, float[] vertices, int numVertices)
	{
		FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(numVertices * 3);
		vertexBuffer.put(vertices);
		vertexBuffer.flip();
		
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		
		gl10.glLineWidth(mLineWidth);
		gl10.glColor4f(mColorR, mColorG, mColorB, mColorA);
		
		int mode = -1;
		// Any type other than PRIMITIVE_LINE prints a message and leaves mode at -1 for
		// glDrawArrays.
		switch(mPrimitiveType)
		{
		case PRIMITIVE_LINE:
			mode = GL10.GL_LINES;
			break;
		default:
			System.out.println("Error: Wrong primitive type");
		}
		
		gl10.glDrawArrays(mode, 0 , numVertices);
		
		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
