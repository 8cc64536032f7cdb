/*
 * Holds a triangle mesh as Java float and short arrays and draws it with OpenGL ES 1.x. Each
 * create method first calls reset, which releases whatever the mesh held. It then fills positions,
 * plus optional texture coordinates, optional RGBA colours and, for file and indexed input,
 * indices. renderMesh draws these in one of two ways. With static VBOs on, generateHardwareBuffers
 * uploads the arrays once into GL buffer objects. With them off, the arrays are copied into direct
 * buffers on every draw. The Java arrays are kept after upload so onReload can rebuild the GL
 * buffers, and reset queues the GL ids and texture for release through GLRenderer.
 */
package com.talriro.minigolfcommon.engine3D;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.RendererResource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class DC3DMesh implements RendererResource
{
	protected static final boolean USE_FLIPPED_Y_Z = true;

    protected float[] mVertexBuf;
    protected float[] mTextureBuf;
    protected float[] mColorBuf;
    protected short[] mIndexBuf;
	/**
	 * One material id per face, filled only when the file sets its materials flag.
	 */
	protected byte[] mMaterialBuf;
    /**
     * Number of vertices, so mVertexBuf holds three floats per vertex, mTextureBuf two and
     * mColorBuf four.
     */
    protected int mVertexCount;
    /**
     * Number of indices used by the client-side draw path; from a file it is faces times three,
     * and setNumIndices can lower it to draw only a prefix of the triangles.
     */
    protected int mIndexCount;
    protected boolean mHasTextureCoords;
    protected boolean mHasColorCoords;
	protected boolean mHasFaceMaterials;
    DC3DTexture mTexture;

    protected float[] _modelView;
    
    // Hardware buffer object ids (0 = not generated)
    protected int vertexBufferIndex = 0;
    protected int texcoordBufferIndex = 0;
    protected int colorBufferIndex = 0;
    protected int indexBufferIndex = 0;
    
	// Our vertex buffer.
  	protected FloatBuffer vertexFloatBuffer = null;
    /**
     * Like the vertex buffer, these direct buffers are allocated by the create methods and
     * refilled on each draw when static VBOs are off; generateHardwareBuffers sets each one to
     * null once its data is in a GL buffer.
     */
    protected FloatBuffer textureFloatBuffer = null;
    protected FloatBuffer colorFloatBuffer = null;
    // Our index buffer.
  	protected ShortBuffer indexShortBuffer = null;
  	
  	/**
  	 * When true, renderMesh uploads the arrays once into GL buffer objects and draws from them;
  	 * when false it copies the arrays into the direct buffers on every draw.
  	 */
  	protected boolean _useStaticVBO = true;
  	
  	public void useStaticVBO(boolean value) {
  		_useStaticVBO = value;
  	}
    
	public void setModelView(float[] mv) {
		_modelView = mv;
	}
	
	// De-serialize the mesh from a byte array.
    // Note: mesh file format (ints are little endian):
    // vertex count (int)
    // face count (int)
    // hasTexture (byte)
    // hasColor (byte)
    // hasMaterials (byte)
    //
    // for each vertex:
    //   x, z, y => 3 ints (fixed point, / 128)
    //   [only if hasTexture] u, v => 2 ints (fixed point, / 1024)
    //   [only if hasColor] color (ARGB) => 1 int
    //
    // for each face:
    //   3 indices => 3 ints
    //   [only if hasMaterials] material id => 1 byte
    public boolean createFromFile( byte[] resourceBytes)
    {
    	// Cleanup
    	reset();
    	
    	boolean hasTextures = false;
        boolean hasColors = false;
        int origVtxArrayCount = 0;
        int origIdxArrayCount = 0;
        // reset above sets the static smDis to null, so the bytes are assigned only after it;
        // readInt, readByte and readFloat then advance smOffset from byte 0.
        smDis = resourceBytes;
        smOffset = 0;

        origVtxArrayCount = readInt();
        origIdxArrayCount = readInt();
        // A flag counts as set only when its byte is exactly 1; any other value, such as 2, reads
        // as absent.
        hasTextures = readByte() == 1;
        hasColors = readByte() == 1;
        boolean hasMaterials = readByte() == 1;
        
        // The direct buffer is sized here but stays empty until a draw copies into it or
        // generateHardwareBuffers replaces it.
        mVertexBuf = new float[origVtxArrayCount * 3];
        vertexFloatBuffer = BufferUtils.newFloatBuffer(mVertexBuf.length); 
      
        if (hasTextures)
        {
            mTextureBuf = new float[origVtxArrayCount * 2];
            textureFloatBuffer = BufferUtils.newFloatBuffer(mTextureBuf.length); 
        }
        if (hasColors)
        {
            mColorBuf = new float[origVtxArrayCount * 4];
            colorFloatBuffer = BufferUtils.newFloatBuffer(mColorBuf.length);
        }
        
        mVertexCount = origVtxArrayCount;
        for (int i = 0; i < origVtxArrayCount; i++)
        {
        	// Positions are 1/128 fixed point: a stored 256 becomes 2.0f and -64 becomes -0.5f.
        	// The three reads must stay in stream order, since each one advances smOffset.
        	mVertexBuf[i * 3 + 0] = readInt() / 128.0f;
            // Y and Z are swapped, Z is negated
            mVertexBuf[i * 3 + 2] = -readInt() / 128.0f;
            mVertexBuf[i * 3 + 1] = readInt() / 128.0f;
            if (hasTextures)
            {
                // Texture coordinates are 1/1024 fixed point and v is flipped: stored u=512, v=256
                // give u=0.5 and v=1-0.25=0.75.
                mTextureBuf[i * 2 + 0] = readInt() / 1024.0f;
                mTextureBuf[i * 2 + 1] = 1 - (readInt() / 1024.0f);
            }
            if (hasColors)
            {
                // Channels are unpacked from ARGB order and stored as RGBA in 0..1; 0x80FF0000
                // gives r=1.0, g=0, b=0, a=128/255≈0.502. The & 0xff mask removes the sign bits
                // that >> copies down from the alpha byte.
                int colour = readInt();
                int a = (colour >> 24) & 0xff;
                int r = (colour >> 16) & 0xff;
                int g = (colour >> 8) & 0xff;
                int b = (colour >> 0) & 0xff;

                mColorBuf[i * 4 + 0] = r / 255.0f;
                mColorBuf[i * 4 + 1] = g / 255.0f;
                mColorBuf[i * 4 + 2] = b / 255.0f;
                mColorBuf[i * 4 + 3] = a / 255.0f;
            }
        }
        mHasTextureCoords = hasTextures;
        mHasColorCoords = hasColors;

        // Each face contributes three indices, so 10 faces give 30 entries in mIndexBuf and 10
        // bytes in mMaterialBuf.
        int idxArrayCount = origIdxArrayCount * 3;
        mIndexBuf = new short[idxArrayCount];
        indexShortBuffer = BufferUtils.newShortBuffer(mIndexBuf.length); 
       
        mIndexCount = idxArrayCount;
        if (hasMaterials) {
        	mMaterialBuf = new byte[origIdxArrayCount];
        	mHasFaceMaterials = true;
        }
        for (int i = 0, f = 0; i < idxArrayCount; i+=3, f++)
        {
        	// The cast keeps the low 16 bits; renderMesh draws with GL_UNSIGNED_SHORT, which reads
        	// them unsigned, so index 40000 is stored as a negative short but still selects vertex
        	// 40000.
        	mIndexBuf[i + 0] = (short)readInt();
            mIndexBuf[i+1] = (short)readInt();
            mIndexBuf[i+2] = (short)readInt();
            if (hasMaterials) {
            	// The material byte follows its face's three indices in the stream, so it is read
            	// in the same iteration.
            	mMaterialBuf[f] = readByte();
            }
        }
        
        
        return true;
    }
    
    /**
     * Builds an unindexed mesh: reset leaves mIndexBuf null, so renderMesh uses glDrawArrays and
     * every three vertices form a triangle. The inputs are copied, and each must hold at least
     * numVertices times 3, 2 or 4 floats or the loop throws ArrayIndexOutOfBoundsException; a null
     * textures or colors array turns that channel off.
     */
    public boolean createFromArrays(float[] vertices, float[] textures, float[] colors, int numVertices) {
    	
    	// Cleanup
    	reset();
    	
        mVertexBuf = new float[numVertices * 3];
        vertexFloatBuffer = BufferUtils.newFloatBuffer(mVertexBuf.length); 
        
        mVertexCount = numVertices;
        for (int i = 0; i < numVertices * 3; i++)
        {
        	mVertexBuf[i] = vertices[i];
        }
 
        if (textures != null)
        {
        	mTextureBuf = new float[numVertices * 2];
            textureFloatBuffer = BufferUtils.newFloatBuffer(mTextureBuf.length); 

            for (int i = 0; i < numVertices * 2; i++)
            	mTextureBuf[i] = textures[i];
        	
            mHasTextureCoords = true;
        } else {
        	mHasTextureCoords = false;
        }
        	
        
        if (colors != null)
        {
            mColorBuf = new float[numVertices * 4];
            colorFloatBuffer = BufferUtils.newFloatBuffer(mColorBuf.length);
            for (int i = 0; i < numVertices * 4; i++) {
                mColorBuf[i] = colors[i];
            }
            mHasColorCoords = true;
        } else {
        	mHasColorCoords = false;
        }
               
      //No support for materials when creating from arrays
        mHasFaceMaterials = false;
        
        return true;
    }
    
/**
 * Same as createFromArrays plus a copied list of numIndices shorts, which makes renderMesh use
 * glDrawElements; mIndexCount starts at numIndices.
 */
public boolean createFromIndexedArrays(float[] vertices, float[] textures, float[] colors, int numVertices, short[] indices, int numIndices) {
    	
    	// Cleanup
    	reset();
    	
        mVertexBuf = new float[numVertices * 3];
        vertexFloatBuffer = BufferUtils.newFloatBuffer(mVertexBuf.length); 
        
        mVertexCount = numVertices;
        for (int i = 0; i < numVertices * 3; i++)
        {
        	mVertexBuf[i] = vertices[i];
        }
 
        if (textures != null)
        {
        	mTextureBuf = new float[numVertices * 2];
            textureFloatBuffer = BufferUtils.newFloatBuffer(mTextureBuf.length); 

            for (int i = 0; i < numVertices * 2; i++)
            	mTextureBuf[i] = textures[i];
           
            mHasTextureCoords = true;
        } else {
        	mHasTextureCoords = false;
        }
        	
        
        if (colors != null)
        {
            mColorBuf = new float[numVertices * 4];
            colorFloatBuffer = BufferUtils.newFloatBuffer(mColorBuf.length);
            for (int i = 0; i < numVertices * 4; i++) {
                mColorBuf[i] = colors[i];
            }
            mHasColorCoords = true;
        } else {
        	mHasColorCoords = false;
        }
        mIndexBuf = new short[numIndices];
        indexShortBuffer = BufferUtils.newShortBuffer(mIndexBuf.length); 
        
        mIndexCount = numIndices;
        
        for (int i = 0; i < numIndices; i++)
        {
            mIndexBuf[i] = indices[i];
        }
              
      //No support for materials when creating from arrays
        mHasFaceMaterials = false;
        
        return true;
    }
    
	/**
	 * Uploads each present array to a new GL buffer object with GL_STATIC_DRAW. It runs when the
	 * vertex id is 0, or when indices or texture coordinates exist without an id; colours are not
	 * part of this check. After each upload the direct buffer reference is dropped while the Java
	 * array stays, and GL errors are only printed.
	 */
	protected void generateHardwareBuffers(GL10 gl) {
		if(vertexBufferIndex == 0 || (mIndexBuf != null && indexBufferIndex == 0) || (mTextureBuf != null && texcoordBufferIndex == 0))
		{
			// The cast needs a GL11 context, since buffer objects are not part of GL10.
			GL11 gl11 = (GL11) gl;
			int[] buffer = new int[1];
			int error;
			
			// Upload vertex positions
			ByteBuffer vbb = ByteBuffer.allocateDirect(mVertexBuf.length * 4);
            // Native byte order is needed because GL reads the bytes as platform floats; the size
            // is 4 bytes per float.
            vbb.order(ByteOrder.nativeOrder());
            vertexFloatBuffer = vbb.asFloatBuffer();
            vertexFloatBuffer.put(mVertexBuf);
            // position(0) rewinds after put so glBufferData reads from the first element.
            vertexFloatBuffer.position(0);
	        gl11.glGenBuffers(1, buffer, 0);
	        vertexBufferIndex = buffer[0];
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex);
            // The size is in bytes: 100 vertices are 300 floats and 1200 bytes.
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mVertexBuf.length * 4, vertexFloatBuffer, GL11.GL_STATIC_DRAW);
            vertexFloatBuffer = null;
            vbb.clear();
            vbb.compact();
            
            error = gl11.glGetError();
            if (error != 0) {
    			System.err.println("Error generating hardware vertex buffer");
    		}
            
            // Upload indices
            if (mIndexBuf != null) {
            ByteBuffer ibb = ByteBuffer.allocateDirect(mIndexBuf.length * 2);
            ibb.order(ByteOrder.nativeOrder());
            indexShortBuffer = ibb.asShortBuffer();
            indexShortBuffer.put(mIndexBuf);
            indexShortBuffer.position(0);
            gl11.glGenBuffers(1, buffer, 0);
    		indexBufferIndex = buffer[0];
    		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);
    		// Indices take 2 bytes each, so 30 indices upload 60 bytes.
    		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBuf.length * 2, indexShortBuffer, GL11.GL_STATIC_DRAW);
    		indexShortBuffer = null;
			ibb.clear();
			ibb.compact();
            
    		if (gl11.glGetError() != 0) {
    			System.err.println("Error generating hardware index buffer");
    		}
            }
    		
            // Upload texture coords if present
            if (mTextureBuf != null)
            {
    			ByteBuffer tbb = ByteBuffer.allocateDirect(mTextureBuf.length * 4);
	            tbb.order(ByteOrder.nativeOrder());
	            textureFloatBuffer = tbb.asFloatBuffer();
	            textureFloatBuffer.put(mTextureBuf);
	            textureFloatBuffer.position(0);
		        gl11.glGenBuffers(1, buffer, 0);
		        texcoordBufferIndex = buffer[0];
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
	            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mTextureBuf.length * 4, textureFloatBuffer, GL11.GL_STATIC_DRAW);
	            textureFloatBuffer = null;
	            tbb.clear();
	            tbb.compact();
    			if (gl11.glGetError() != 0) {
    				System.err.println("Error generating hardware texcoord buffer");
    			}
            }
            
          	// Upload Color Buffers if present
            if (mColorBuf != null)
            {
            	ByteBuffer cbb = ByteBuffer.allocateDirect(mColorBuf.length * 4);
	            cbb.order(ByteOrder.nativeOrder());
	            colorFloatBuffer = cbb.asFloatBuffer();
	            colorFloatBuffer.put(mColorBuf);
	            colorFloatBuffer.position(0);
		        gl11.glGenBuffers(1, buffer, 0);
		        colorBufferIndex = buffer[0];
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex);
	            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mColorBuf.length * 4, colorFloatBuffer, GL11.GL_STATIC_DRAW);
	            colorFloatBuffer = null;
	            cbb.clear();
	            cbb.compact();
	            
	            if (gl11.glGetError() != 0) {
					System.err.println("Error generating hardware colour buffer");
				}
            }
            
            GLRenderer.registerResource(this);
		}
	}

    /**
     * Static, so one array is shared by every DC3DMesh; createFromFile sets it, and reset on any
     * mesh sets it to null.
     */
    protected static byte[] smDis;
    protected int smOffset;

	/**
	 * Assembles a little-endian int from four bytes: 0x01 0x02 0x00 0x00 gives 0x0201 = 513.
	 * Masking with 255 stops negative bytes from sign-extending into the upper bits.
	 */
	protected int readInt()
    {
        int tmp = (smDis[smOffset + 0] & 255) |
                ((smDis[smOffset + 1] & 255) << 8) |
                ((smDis[smOffset + 2] & 255) << 16) |
                ((smDis[smOffset + 3] & 255) << 24);
        smOffset += 4;
        return tmp;
    }
	protected byte readByte()
    {
        byte tmp = smDis[smOffset];
        smOffset += 1;
        return tmp;
    }
    /**
     * Reads four little-endian bytes as readInt does and reinterprets the bits as an IEEE 754
     * float.
     */
    protected float readFloat()
    {
        int tmp = (smDis[smOffset + 0] & 255) |
                ((smDis[smOffset + 1] & 255) << 8) |
                ((smDis[smOffset + 2] & 255) << 16) |
                ((smDis[smOffset + 3] & 255) << 24);
        smOffset += 4;
        return Float.intBitsToFloat(tmp);
    }

    /**
     * reset clears this field, so the texture has to be set after a create method, not before.
     */
    public void setTexture(DC3DTexture newTexture)
    {
        mTexture = newTexture;
    }
    public DC3DTexture getTexture() {
    	return mTexture;
    }
    
    /**
     * Draws with fixed GL state: depth test and back-face culling on, lighting and alpha test off,
     * and blending on when colorBlend is set or the mesh has per-vertex colours. The state it
     * enables is disabled again at the end and both buffer bindings go back to 0.
     */
    public void renderMesh(GL10 gl10, boolean colorBlend, int effect)
    {
        // The first draw with static VBOs uploads the arrays; later calls skip the upload once the
        // ids are non-zero.
        if(_useStaticVBO)
        	generateHardwareBuffers(gl10);
        
        GL11 gl = (GL11)gl10;
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        if (colorBlend || mHasColorCoords)
        {
            gl.glEnable(GL10.GL_BLEND);
            // Source-alpha blending keeps (1 - alpha) of the existing pixel: a=0.25 keeps 75% of
            // it.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else
        {
            gl.glDisable(GL10.GL_BLEND);
        }
        gl.glDisable(GL10.GL_LIGHTING);
        
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        if (_useStaticVBO) {
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            // With a buffer bound to GL_ARRAY_BUFFER the last argument is a byte offset into that
            // buffer, so 0 means its start.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
        }
        else {
            // In the client-side path the Java array is copied on every draw, so edits made
            // through getVertices() show up without a re-upload.
            vertexFloatBuffer.clear();
            BufferUtils.copy(mVertexBuf, vertexFloatBuffer, mVertexBuf.length, 0);
            vertexFloatBuffer.flip();
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexFloatBuffer);
        }

        // Texturing needs both coordinates and a texture; otherwise texture state is switched off
        // so that an earlier draw's texture does not apply.
        if (mHasTextureCoords && mTexture != null)
        {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.getTextureId());

            // The texture matrix maps u to posX + u*width and v to posY + v*height; pos (0.5, 0)
            // with size (0.5, 0.5) samples u in 0.5..1 and v in 0..0.5. The mode returns to
            // GL_MODELVIEW so later transforms affect the model.
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef((float)mTexture.getPosX(), (float)mTexture.getPosY(), 0);
            gl.glScalef((float)mTexture.getWidth(), (float)mTexture.getHeight(), 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);

            if (_useStaticVBO) {
                gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
            }
            else {
                textureFloatBuffer.clear();
                BufferUtils.copy(mTextureBuf, textureFloatBuffer, mTextureBuf.length, 0);
                textureFloatBuffer.flip();
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureFloatBuffer);
            }
        }
        else
        {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }

        if (mHasColorCoords)
        {
            if (_useStaticVBO) {
            	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex);
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
            }
            else {
                colorFloatBuffer.clear();
                BufferUtils.copy(mColorBuf, colorFloatBuffer, mColorBuf.length, 0);
                colorFloatBuffer.flip();
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorFloatBuffer);
            }
        }
        else
        {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

        DC3DSceneNode.applyEffect(gl, effect);
        
        // The VBO path draws mIndexBuf.length indices while the client-side path draws
        // mIndexCount, so setNumIndices only shortens the client-side draw.
        if (_useStaticVBO && mIndexBuf != null) {
        	gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);
            gl.glDrawElements(GL10.GL_TRIANGLES, mIndexBuf.length, GL10.GL_UNSIGNED_SHORT, 0);
        }
        else if (mIndexBuf == null) {
            // An unindexed mesh draws one triangle for every three vertices.
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mVertexBuf.length / 3);
        }
        else {
        	indexShortBuffer.clear();
            indexShortBuffer.put(mIndexBuf, 0, mIndexCount);
            indexShortBuffer.flip();
            gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, indexShortBuffer);
        }

        // Adds this draw's triangles to the scene counter: 30 indices give 10, and an unindexed
        // mesh of 36 vertices (108 floats) gives 12.
        DC3DSceneManager.mTriangleCount += (mIndexBuf != null ? mIndexBuf.length : mVertexBuf.length / 3) / 3;

        DC3DSceneNode.unapplyEffect(gl, effect);
        
        // Both bindings go back to 0 because, while a buffer is bound, later client-side pointer
        // and draw calls would have their pointers read as offsets into it.
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        
    }
    
    public float[] getVertices() {
    	return mVertexBuf;
    }

    public short[] getIndices() {
    	return mIndexBuf;
    }

    public float[] getTextureCoords() {
    	return mTextureBuf;
    }
    
    public float[] getColors() {
    	return mColorBuf;
    }

    public int getNumVertices() {
        return mVertexCount;
    }

    public int getNumIndices() {
        return mIndexCount;
    }

    public void setNumIndices(int numIndices)
    {
        mIndexCount = numIndices;
    }
    
    public byte[] getFaceMaterials() {
    	return mMaterialBuf;
    }

	/**
	 * GL buffer ids and the texture are queued to GLRenderer rather than deleted here. The ids
	 * return to 0 so generateHardwareBuffers will upload again. The arrays, flags and counts are
	 * cleared, but the direct FloatBuffers are left as they are.
	 */
	public void reset() {
		// Texture cleanup
    	if(mTexture != null) {
    		GLRenderer.queueAction(GLRenderer.Action.FREE_TEXTURE, mTexture.getTextureId());
    		GLRenderer.unregisterResource(mTexture);
    	}
    	
    	// Arrays Cleanup
    	mVertexBuf = null;
    	mTextureBuf = null;
    	mColorBuf = null;
    	mIndexBuf = null;
    	mMaterialBuf = null;
    	mHasFaceMaterials = false;
    	mHasTextureCoords = false;
    	mHasColorCoords = false;
    	mTexture = null;
    	
    	// De-serialize the mesh from a byte array cleanup.
    	smDis = null;
    	smOffset = 0;
    	
    	// Reset the vertices and indices numbers
    	mVertexCount = 0;
    	mIndexCount = 0;
    	
    	// Buffers cleanup
    	if(vertexBufferIndex != 0) {
    		GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, vertexBufferIndex);
    		vertexBufferIndex = 0;
    	}
    	if(indexBufferIndex != 0) {
    		GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, indexBufferIndex);
    		indexBufferIndex = 0;
    	}
    	if(colorBufferIndex != 0) {
    		GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, colorBufferIndex);
    		colorBufferIndex = 0;
    	}
    	if(texcoordBufferIndex != 0) {
    		GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, texcoordBufferIndex);
    		texcoordBufferIndex = 0;
    	}	
	}
	
	/**
	 * Sets the ids to 0 without queuing their release, so the check in generateHardwareBuffers
	 * passes and each present array is uploaded again from the kept Java arrays. Nothing happens
	 * with static VBOs off or before a create method has run.
	 */
	@Override
	public void onReload(GL10 gl) {
		if(_useStaticVBO && mVertexBuf != null) {
			vertexBufferIndex = 0; // Force generating buffers
			indexBufferIndex = 0;
			colorBufferIndex = 0;
			texcoordBufferIndex = 0;
			generateHardwareBuffers(gl);
		}
	}

}
