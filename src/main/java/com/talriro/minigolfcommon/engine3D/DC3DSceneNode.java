/*
 * Holds one renderable scene object: a transform, an optional mesh, a packed ARGB tint, a drawing
 * order, an effect code and a bounding sphere. render forwards to renderDirect, which pushes the
 * node's matrix onto the GL modelview stack, sets the tint and lets the mesh draw itself. The
 * static flushBuffer draws whatever vertex, texture, color and index data is in the shared static
 * arrays with one glDrawElements call, then sets both fill counters back to zero. applyEffect and
 * unapplyEffect turn an effect code into GL state changes and back, and setEffectBatch lets a run
 * of draws keep one effect set instead of toggling it on every draw.
 */
package com.talriro.minigolfcommon.engine3D;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DC3DSceneNode {
	// static matrix buffer used for direct rendering
	private static FloatBuffer trnBuffer = BufferUtils.newFloatBuffer(16);

	/**
	 * Effect codes read by applyEffect and unapplyEffect; any other value, including the 0 set by
	 * reset, changes no GL state.
	 */
	public static final int EFFECT_NO_DEPTH_TEST = 1;
	public static final int EFFECT_NO_CULLING_AND_ALPHA_BLEND = 2;
	public static final int EFFECT_NO_CULLING = 3;
	public static final int EFFECT_ALPHA_BLEND_AND_NO_DEPTH_WRITING = 4;
	public static final int EFFECT_ALPHA_BLEND = 5;
	public static final int EFFECT_NO_CULLING_ALPHA_BLEND_AND_NO_DEPTH_WRITING = 6;
	public static final int EFFECT_NO_CULLING_ADDITIVE_ALPHA_BLEND_AND_NO_DEPTH_WRITING = 7;
	

	// buffers
	private static final int VERTEX_BUFFER_SIZE = 1000 * 4;
	/**
	 * Capacities are 4000 vertices and 6000 indices; the float arrays below hold 3 position, 2
	 * texture and 4 color floats per vertex, giving 12000, 8000 and 16000 floats.
	 */
	private static final int INDEX_BUFFER_SIZE = 1000 * 6;
	/**
	 * smVertexBufferIndex counts vertices and smIndexBufferIndex counts indices written so far;
	 * flushBuffer draws only when the index count is non-zero and then sets both back to 0.
	 */
	private static int smVertexBufferIndex = 0;
	private static int smIndexBufferIndex = 0;
	private static float[] smVertexBuffer = new float[VERTEX_BUFFER_SIZE * 3];
	private static float[] smTextureBuffer = new float[VERTEX_BUFFER_SIZE * 2];
	private static float[] smColorBuffer = new float[VERTEX_BUFFER_SIZE * 4];
	private static short[] smIndexBuffer = new short[INDEX_BUFFER_SIZE];
	
	/**
	 * Direct NIO copies of the arrays above, each the same length, because the GL pointer calls in
	 * flushBuffer take Buffers rather than Java arrays.
	 */
	private static FloatBuffer vertexFloatBuffer = BufferUtils
			.newFloatBuffer(smVertexBuffer.length);
	private static FloatBuffer textureFloatBuffer = BufferUtils
			.newFloatBuffer(smTextureBuffer.length);
	private static FloatBuffer colorFloatBuffer = BufferUtils
			.newFloatBuffer(smColorBuffer.length);
	private static ShortBuffer indexShortBuffer = BufferUtils
			.newShortBuffer(smIndexBuffer.length);

	private static final int DIRECT_RENDER_LIMIT = 1;
	
	private DC3DTransform mTransform;
	private DC3DMesh mMesh;
	private int mDrawingOrder;
	private int mColor;
	private boolean mColorEnabled;
	private int mEffect;
	protected boolean mRendered;

	// SceneNode's own bounding sphere. Not the node teired AABB bounding.
	private DC3DBoundingSphere mBoundingSphere;

	/**
	 * Returns the node to its freshly built state so it can be reused. The existing transform and
	 * sphere objects are changed in place rather than replaced, so references already taken from
	 * getTransform or getBoundingSphere stay valid.
	 */
	public void reset() {
		// set the transform as identity
		mTransform.setIdentity();
		if (mMesh != null) {
			// detach the mesh
			mMesh = null;
		}
		mDrawingOrder = 0;
		mColor = 0;
		mColorEnabled = false;
		mEffect = 0;
		// bounding sphere radius marked as invalid....
		mBoundingSphere.mRadius = -1;
		// mark node as not being rendered...
		mRendered = false;
	}

	public DC3DSceneNode() {
		mTransform = new DC3DTransform();
		mBoundingSphere = new DC3DBoundingSphere();
	}

	// Order to draw this node to avoid alpha blending problems
	public int getDrawingOrder() {
		return mDrawingOrder;
	}

	public void setDrawingOrder(int order) {
		this.mDrawingOrder = order;
	}

	public void setColorEnabled(boolean enabled) {
		this.mColorEnabled = enabled;
	}

	public boolean getColorEnabled() {
		return mColorEnabled;
	}

	/**
	 * True when the node's own tint is on or the attached mesh carries per-vertex colors; false
	 * when there is no mesh and the tint is off.
	 */
	protected boolean renderWithColor() {
		return mColorEnabled || (mMesh != null && mMesh.getColors() != null);
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setEffect(int effect) {
		this.mEffect = effect;
	}

	public int getEffect() {
		return mEffect;
	}

	public DC3DBoundingSphere getBoundingSphere() {
		return this.mBoundingSphere;
	}

	/**
	 * Copies the four fields into the node's own sphere instead of keeping the argument, so later
	 * changes to the caller's object do not move this node's bounds.
	 */
	public void setBoundingSphere(DC3DBoundingSphere sphere) {
		mBoundingSphere.mX = sphere.mX;
		mBoundingSphere.mY = sphere.mY;
		mBoundingSphere.mZ = sphere.mZ;
		mBoundingSphere.mRadius = sphere.mRadius;
	}

	public void setBoundingSphere(float x, float y, float z, float r) {
		mBoundingSphere.mX = x;
		mBoundingSphere.mY = y;
		mBoundingSphere.mZ = z;
		mBoundingSphere.mRadius = r;
	}

	public void attachMesh(DC3DMesh mesh) {
		// node only draws this mesh
		this.mMesh = mesh;
	}

	public DC3DMesh getMesh() {
		return mMesh;
	}

	// ---- set of functions to modify transform values ---

	public DC3DTransform getTransform() {
		return mTransform;
	}

	// ---- end of transform modify functions ---

	public void render(GL10 gl, boolean enableColors,
			boolean enableTexture, int textureId, int effect) {
		// A node with no mesh draws nothing; renderDirect picks the tint from the node's own flag.
		if (mMesh != null) {
			renderDirect(gl, effect);
		}
	}

	/**
	 * Precondition: a mesh must be attached, which render checks before calling.
	 */
	public void renderDirect(GL10 gl, int effect) {
		if (mColorEnabled == true) {
			// Unpacks mColor as ARGB (bits 16-23 red, 8-15 green, 0-7 blue, 24-31 alpha), each
			// channel scaled by 1/256; e.g. 0x80FF0000 gives red 255/256, green 0, blue 0, alpha
			// 0.5.
			gl.glColor4f(((mColor >> 16) & 255) * 0.00390625f,
					((mColor >> 8) & 255) * 0.00390625f, (mColor & 255) * 0.00390625f,
					((mColor >> 24) & 255) * 0.00390625f);
		} else {
			// Without a node tint, opaque white is set so a tint left by an earlier draw does not
			// carry over.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		float modelView[] = mTransform.getMatrix();
		// copy the matrix into a buffer for glMultMatrixf
		trnBuffer.clear();
		trnBuffer.put(modelView);
		// flip sets the limit to the 16 floats just written and the position back to 0, so
		// glMultMatrixf reads the matrix from the start.
		trnBuffer.flip();

		// Push before multiplying so the node's transform applies only to this mesh; glPopMatrix
		// below restores the parent matrix for the next node.
		gl.glPushMatrix();
		gl.glMultMatrixf(trnBuffer);
		// The mesh also receives the raw matrix, passed alongside the GL matrix stack.
		mMesh.setModelView(modelView);
		mMesh.renderMesh(gl, mColorEnabled, effect);
		
		// Reset to white so later draws are not tinted by this node's color.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glPopMatrix();
	}

	/**
	 * Draws the shared batch in one call. It turns depth test and back-face culling on and
	 * lighting and alpha test off, points GL at the vertex array and, depending on the flags, at
	 * the texture and color arrays, and applies the effect. It then draws smIndexBufferIndex
	 * indices as triangles, undoes the effect and turns all of that state off again. Does nothing
	 * when no indices are queued.
	 */
	public static void flushBuffer(GL10 g, boolean enableColors, boolean enableTexture, int textureId, int effect) {
		if (smIndexBufferIndex != 0) {
			g.glEnable(GL10.GL_DEPTH_TEST);
			g.glDisable(GL10.GL_ALPHA_TEST);

			g.glMatrixMode(GL10.GL_MODELVIEW);

			// lighting is not used here
			g.glDisable(GL10.GL_LIGHTING);

			// back-face culling
			g.glEnable(GL10.GL_CULL_FACE);
			g.glCullFace(GL10.GL_BACK);
			g.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			vertexFloatBuffer.clear();
			// Copies all 12000 floats rather than only the filled part; only vertices reached by
			// the indices are drawn.
			BufferUtils.copy(smVertexBuffer, vertexFloatBuffer, smVertexBuffer.length, 0);
			vertexFloatBuffer.flip();
			g.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			g.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexFloatBuffer);

			if (enableTexture) {
				g.glEnable(GL10.GL_TEXTURE_2D);
				// Modulate multiplies texel color by vertex color, so the per-vertex colors tint
				// the texture.
				g.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
				BufferUtils.copy(smTextureBuffer, textureFloatBuffer, smTextureBuffer.length, 0);
				textureFloatBuffer.flip();
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

				// set transformation matrix for texture
				g.glMatrixMode(GL10.GL_TEXTURE);
				// An identity texture matrix makes the batch's texture coordinates apply exactly
				// as stored.
				g.glLoadIdentity();

				// Switch back to modelview so later matrix calls do not land on the texture stack.
				g.glMatrixMode(GL10.GL_MODELVIEW);

				// enable drawing using texture coordinates
				g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureFloatBuffer);
			}else{
				// disable texturing
				g.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				g.glDisable(GL10.GL_TEXTURE_2D);
			}

			if(enableColors){
				g.glEnable(GL10.GL_BLEND);
				// Standard alpha blending: result = src * alpha + dst * (1 - alpha). An effect
				// applied further down can replace this blend function, for example with additive
				// blending.
				g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				BufferUtils.copy(smColorBuffer, colorFloatBuffer, smColorBuffer.length, 0);
				colorFloatBuffer.flip();
				g.glEnableClientState(GL10.GL_COLOR_ARRAY);
				g.glColorPointer(4, GL10.GL_FLOAT, 0, colorFloatBuffer);	
			} else {
				g.glDisable(GL10.GL_BLEND);
				g.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			//normals
			g.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			
			// apply the node effect
			applyEffect(g, effect);

			// if using index buffer indices must match array size
			indexShortBuffer.clear();
			// Only the filled part of the index array is copied; after flip the limit equals
			// smIndexBufferIndex, e.g. 600 indices for 200 triangles.
			indexShortBuffer.put(smIndexBuffer,0,smIndexBufferIndex);
			indexShortBuffer.flip();
			try{
			// A GL exception is printed and swallowed, so the effect is still undone and the state
			// and counters below are still reset.
			g.glDrawElements(GL10.GL_TRIANGLES, smIndexBufferIndex, GL10.GL_UNSIGNED_SHORT, indexShortBuffer);
			}catch(Exception e){
				e.printStackTrace();
			}
			// unapply the effect
			unapplyEffect(g, effect);

			// count drawn triangles for debugging
			DC3DSceneManager.mTriangleCount+=(smIndexBufferIndex/3);
			
			// disable, if no disabling values here may remain enabled...
			g.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			g.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			g.glDisableClientState(GL10.GL_COLOR_ARRAY);
			g.glDisable(GL10.GL_TEXTURE_2D);
			g.glDisable(GL10.GL_BLEND);
			g.glDisable(GL10.GL_DEPTH_TEST);
			g.glDisable(GL10.GL_TEXTURE_2D);
			g.glDisable(GL10.GL_LIGHTING);
			g.glDisable(GL10.GL_CULL_FACE);
			g.glDisable(GL10.GL_ALPHA_TEST);
			
			// Rewinding both counters empties the batch; the arrays keep their old contents, and
			// only the counters mark how much is valid.
			smVertexBufferIndex = 0;
			smIndexBufferIndex = 0;
		
		}
	}
	private void addToBuffers(){
		// get vertex count
		int vertexCount = mMesh.getNumVertices();
		// get vertices
		float[] vertices = mMesh.getVertices();
		// get texture coords
		float[] textureCoords = mMesh.getTextureCoords();
		// get colors
		float[] colors = mMesh.getColors();
		// get index count
		int indexCount = mMesh.getNumIndices();
		// get indices
		short[] indices = mMesh.getIndices();
		// get modelview 
		float[] modelView = mTransform.getMatrix();
		
		DC3DTexture tex = mMesh.mTexture;
		
		
		int vertexBase = smVertexBufferIndex;
		
		for(int i=0;i<vertexCount;i++){
			// get current vertex 
			float x = vertices[i*3];
			float y = vertices[i*3+1];
			float z = vertices[i*3+2];
			// model view it
			
			int  vBuffIndex = smVertexBufferIndex*3;
			
			smVertexBuffer[vBuffIndex]=(modelView[0] * x + modelView[4] * y + modelView[8] *  z + modelView[12]); 
			smVertexBuffer[vBuffIndex+1]=(modelView[1] * x + modelView[5] *  y + modelView[9] *  z + modelView[13]); 
			smVertexBuffer[vBuffIndex+2]=(modelView[2] * x + modelView[6] *  y + modelView[10] * z + modelView[14]);
			
			int tBuffIndex = smVertexBufferIndex*2;
			
			if(tex != null){
				// get the old tex coords and transform them to new ones
					float u = textureCoords[i*2];
					float v = textureCoords[i*2+1];
					smTextureBuffer[tBuffIndex] = (u * tex.getWidth()+tex.getPosX());
					smTextureBuffer[tBuffIndex+1] = (v * tex.getHeight()+tex.getPosY());
			}else{
					smTextureBuffer[tBuffIndex] = 0;
					smTextureBuffer[tBuffIndex+1] = 1;
			}
			
			int cBuffIndex = smVertexBufferIndex*4;
			if(colors !=null){
				smColorBuffer[cBuffIndex]= colors[i*4];
				smColorBuffer[cBuffIndex+1]= colors[i*4+1];
				smColorBuffer[cBuffIndex+2]= colors[i*4+2];
				smColorBuffer[cBuffIndex+3]= colors[i*4+3];
			}else{
				if(mColorEnabled == true){
					smColorBuffer[cBuffIndex]= ((mColor >> 16) & 255) * 0.00390625f;
					smColorBuffer[cBuffIndex+1]= ((mColor >> 8) & 255) * 0.00390625f;
					smColorBuffer[cBuffIndex+2]= (mColor & 255) * 0.00390625f;
					smColorBuffer[cBuffIndex+3]= ((mColor >> 24) & 255) * 0.00390625f;
				}else{
					smColorBuffer[cBuffIndex]= 1;
					smColorBuffer[cBuffIndex+1]= 1;
					smColorBuffer[cBuffIndex+2]= 1;
					smColorBuffer[cBuffIndex+3]= 1;
				}
			}
			
			smVertexBufferIndex++;
		}

		
		for(int i=0;i<indexCount;i++){
			smIndexBuffer[smIndexBufferIndex] = (short)(indices[i]+vertexBase);
			smIndexBufferIndex++;
		}
		
	}

	/**
	 * Batch state shared by all nodes: _effectBatchOn stops unapplyEffect from undoing state,
	 * _currentEffect remembers the last effect applied while batching, and _clearEffectNextFrame
	 * asks the next applyEffect to undo that effect first.
	 */
	private static boolean _effectBatchOn = false; // while on, effects are not unapplied after each draw
    private static int _currentEffect = 0; // starting state is 0 = no effect
    private static boolean _clearEffectNextFrame = false;
    
    // must call this to start and end setEffectBatch() so as to make sure not to break rendering of other frame
    public static void setEffectBatch(boolean value) {
        // Turning batching off only marks the state for clearing. The last effect is undone on the
        // next applyEffect call, even if batching has been turned on again by then.
        if (!value) {
            _clearEffectNextFrame = true;
        } else if (!_clearEffectNextFrame) {
            // Turning batching on with no clear pending forgets the last effect, so the first
            // applyEffect in the batch sets its state; with a clear pending, the old value is kept
            // so the clear can still undo it.
            _currentEffect = 0;
        }
        _effectBatchOn = value;
    }
    
    /**
     * Sets GL state for one effect code. A pending clear is handled first: batching is switched
     * off just long enough for unapplyEffect to undo the remembered effect, then restored. While
     * batching, a repeat of the remembered effect returns at once, and a new code is recorded and
     * applied. E.g. with batching on, codes 5, 5, 2 enable blending once, skip the second 5, then
     * apply 2.
     */
    protected static void applyEffect(GL10 g, int effect) {
        if (_clearEffectNextFrame) {
            boolean batchOn = _effectBatchOn;
            _effectBatchOn = false;
            unapplyEffect(g, _currentEffect);
            _effectBatchOn = batchOn;
            _currentEffect = 0;
            _clearEffectNextFrame = false;
        }

        if (_effectBatchOn) {
            if (_currentEffect == effect) {
                return; // no need to unapply and reapply the same effect
            } else {
                _currentEffect = effect;
            }
        }

        switch (effect) {
            case(EFFECT_NO_CULLING_AND_ALPHA_BLEND):
                g.glDisable(GL10.GL_CULL_FACE);
                g.glEnable(GL10.GL_BLEND);
                g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                break;

            case(EFFECT_NO_CULLING):
                g.glDisable(GL10.GL_CULL_FACE);
                break;

            case(EFFECT_ALPHA_BLEND):
                g.glEnable(GL10.GL_BLEND);
                g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                break;

            case(EFFECT_NO_DEPTH_TEST):
                g.glDisable(GL10.GL_DEPTH_TEST);
                break;

            case(EFFECT_ALPHA_BLEND_AND_NO_DEPTH_WRITING):
                g.glEnable(GL10.GL_BLEND);
                g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                g.glDepthMask(false);
                break;
            case(EFFECT_NO_CULLING_ALPHA_BLEND_AND_NO_DEPTH_WRITING):
                g.glDisable(GL10.GL_CULL_FACE);
                g.glEnable(GL10.GL_BLEND);
                g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                g.glDepthMask(false);
                break;
            case(EFFECT_NO_CULLING_ADDITIVE_ALPHA_BLEND_AND_NO_DEPTH_WRITING):
                g.glDisable(GL10.GL_CULL_FACE);
                g.glEnable(GL10.GL_BLEND);
                g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                g.glDepthMask(false);
                break;
        }
    }
    
    /**
     * Puts back the state flushBuffer expects between draws (culling on, blend and alpha test off,
     * alpha function always passing, depth test and depth writes on), undoing only what the given
     * effect changed. Returns with no change while batching, so the state stays until a clear or a
     * non-batched call.
     */
    protected static void unapplyEffect(GL10 g, int effect) {
        if (_effectBatchOn) {
            return;
        }

        switch (effect) {
            case(EFFECT_NO_CULLING_AND_ALPHA_BLEND):
                // baseline values
                g.glEnable(GL10.GL_CULL_FACE);
                g.glDisable(GL10.GL_BLEND);
                g.glDisable(GL10.GL_ALPHA_TEST);
                g.glAlphaFunc(GL10.GL_ALWAYS, 0);
                break;

            case(EFFECT_NO_CULLING):
                // baseline values to return to
                g.glEnable(GL10.GL_CULL_FACE);
                break;

            case(EFFECT_ALPHA_BLEND):
                // baseline values to return to
                g.glDisable(GL10.GL_BLEND);
                g.glDisable(GL10.GL_ALPHA_TEST);
                g.glAlphaFunc(GL10.GL_ALWAYS, 0);
                break;

            case(EFFECT_NO_DEPTH_TEST):
                // alter to baseline values
                g.glEnable(GL10.GL_DEPTH_TEST);
                break;

            case(EFFECT_ALPHA_BLEND_AND_NO_DEPTH_WRITING):
                g.glDisable(GL10.GL_BLEND);
                g.glDisable(GL10.GL_ALPHA_TEST);
                g.glAlphaFunc(GL10.GL_ALWAYS, 0);
                g.glDepthMask(true);
                break;
            case(EFFECT_NO_CULLING_ALPHA_BLEND_AND_NO_DEPTH_WRITING):
                g.glEnable(GL10.GL_CULL_FACE);
                g.glDisable(GL10.GL_BLEND);
                g.glDisable(GL10.GL_ALPHA_TEST);
                g.glAlphaFunc(GL10.GL_ALWAYS, 0);
                g.glDepthMask(true);
                break;
            case(EFFECT_NO_CULLING_ADDITIVE_ALPHA_BLEND_AND_NO_DEPTH_WRITING):
                g.glEnable(GL10.GL_CULL_FACE);
                g.glDisable(GL10.GL_BLEND);
                // The additive effect replaced the blend function, so it is set back to the
                // src-alpha, one-minus-src-alpha pair.
                g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                g.glDisable(GL10.GL_ALPHA_TEST);
                g.glAlphaFunc(GL10.GL_ALWAYS, 0);
                g.glDepthMask(true);
                break;
        }
    }
}
