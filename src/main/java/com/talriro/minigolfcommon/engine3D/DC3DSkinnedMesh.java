/*
 * Builds an animated, bone-skinned mesh from two little-endian byte arrays: one for the mesh and
 * one for the armature. It then plays it back by interpolating between stored frames and draws it
 * either by skinning vertex positions on the CPU or through the OpenGL ES matrix palette
 * extension. createFromFile picks a loader, and both loaders end in createFromIndexedArrays, which
 * packs per-vertex bone indices and weights into direct buffers, selects animation 0 and skins the
 * vertices with frame 0. Each tick, logicUpdate(deltaTime) advances the clock and rewrites
 * m_poseMatrices, which renderMesh then consumes. Bone transforms are stored flat and frame-major,
 * and animations occupy consecutive frame ranges.
 */
package com.talriro.minigolfcommon.engine3D;

import com.talriro.minigolfcommon.game.GLRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class DC3DSkinnedMesh extends DC3DMesh
{
	/**
	 * Returned by logicUpdate when the clock did not wrap during that step.
	 */
	public static final int EVENT_NONE = -1;

	/**
	 * Returned by logicUpdate when the accumulated time reached or passed the current animation's
	 * total and was wrapped back.
	 */
	public static final int EVENT_LAST_ANIMATION_FRAME_REACHED = 0;

	private static final int FRAME_SKIP = 2;

	private static final boolean SKIP_FRAMES = false;

	/**
	 * Chooses the loader used by createFromFile; false routes to createFromMaxFile.
	 */
	private static final boolean USE_BLENDER_FILE_FORMAT = 		false;
	
	/**
	 * Filled by split_mesh with the leading and trailing parts of an index list.
	 */
	private short[] _indexArray0;
	private short[] _indexArray1;

	// Buffers
	protected FloatBuffer _boneWeightsBuffer;
	/**
	 * Two bytes per vertex, bone0 index then bone1 index, with negative indices stored as 0; laid
	 * out to match the stride of 2 in glMatrixIndexPointerOES.
	 */
	protected ByteBuffer _boneIndexBuffer;
	/**
	 * GL buffer names; 0 means not yet created, and generateHardwareBuffers only creates a buffer
	 * whose name is 0.
	 */
	protected int _boneIndexBufferIndex;
	protected int _boneWeightsBufferIndex;

	protected int m_totalFrames;
	protected int m_totalBones;
	
	protected int m_currentAnimation;
	/**
	 * Index of the animation's first frame in the global frame sequence, equal to the sum of the
	 * frame counts of all earlier animations.
	 */
	protected int m_currentAnimationStartFrame;
	protected int m_totalAnimations;
	
	/**
	 * Frame count of each animation; the animations are stored back to back, so animation k starts
	 * after the frames of animations 0 to k-1.
	 */
	protected int[] m_animationsTotalFrames;

	/**
	 * Global frame index chosen by logicUpdate; its bone transforms start at m_currentFrame *
	 * m_totalBones.
	 */
	protected int m_currentFrame;

	// Bone transformation for all frames
	protected DC3DTransform[] m_bonesTransforms;

	// Original (without skinning) vertices
	protected float[] m_originalVertices;

	/**
	 * Time into the current animation, in the units passed to logicUpdate, kept below
	 * m_currentAnimationTotalTime after each update.
	 */
	protected int m_elapsedTime;
	/**
	 * Duration of each global frame; both loaders fill one entry per frame.
	 */
	protected int[] m_framesDuration;
	
	/**
	 * Sum of m_framesDuration over the current animation's frames; logicUpdate uses it as the
	 * modulus.
	 */
	protected int m_currentAnimationTotalTime;

	// Current transformation for current and next frames
	protected DC3DTransform[] m_currentFrameMatrices;
	/**
	 * Per-bone references into m_bonesTransforms for the frame after the current one;
	 * m_currentFrameMatrices holds the current frame's references.
	 */
	protected DC3DTransform[] m_nextFrameMatrices;

	// Array of matrices that describe current pose
	protected DC3DTransform[] m_poseMatrices;

	/**
	 * Per-vertex bone indices; a negative m_verticesBone1 entry marks a vertex driven by bone0
	 * alone.
	 */
	protected int[] m_verticesBone0;
	protected int[] m_verticesBone1;

	/**
	 * Weight of bone0 per vertex; bone1 receives 1 minus this value.
	 */
	protected float[] m_verticesBone0Weights;

	public int m_selected = 0;
	
	public DC3DSkinnedMesh()
	{
		// Clears the base mesh's static-VBO flag for skinned meshes, whose vertex array
		// updateVertices rewrites.
		_useStaticVBO = false;
	}
	
	public boolean createFromFile(byte[] restPositionBytes, byte[] armatureBytes)
	{
		if (!USE_BLENDER_FILE_FORMAT)
		{
			return createFromMaxFile(restPositionBytes, armatureBytes);
		}
		else
		{
			return createFromBlenderFile(restPositionBytes, armatureBytes);
		}
	}

	/**
	 * The mesh stream holds a vertex count, an index count and a bone count, followed by positions
	 * (3 floats), texture coordinates (2 floats), indices, bone0 ids, bone1 ids, bone0 weights and
	 * one 4x4 matrix per bone. The armature stream holds a bone count, a frame count, frame
	 * durations, an animation count, frames per animation, then totalBones * totalFrames matrices.
	 */
	public boolean createFromMaxFile(byte[] restPositionBytes, byte[] armatureBytes)
	{

		reset();

		// readInt and readFloat consume the mesh array, and readArmatureInt and readArmatureFloat
		// consume the armature array; both cursors restart at 0 for each load.
		smDis = restPositionBytes;
		smOffset=0;
		smDisArmature = armatureBytes;
		smOffsetArmature = 0;

		int vertexCount;
		int indexCount;

		int i;

	// MESH
		vertexCount = readInt();
		indexCount = readInt();
		
		int totalBones = readInt();
		
		float[] vertexBuffer = new float[vertexCount * 3];
		float[] textureBuffer = new float[vertexCount * 2];
		short[] indexBuffer = new short[indexCount];
		int[] verticesBone0 = new int[vertexCount];
		int[] verticesBone1 = new int[vertexCount];
		float[] verticesBone0Weights = new float[vertexCount];
		
		for (i = 0; i < vertexCount*3; i++)
			vertexBuffer[i] = readFloat();
	
		for (i = 0; i < vertexCount*2; i++)
			textureBuffer[i] = readFloat();

		for (i = 0; i < indexCount; i++)
			indexBuffer[i] = (short) readInt();
		
		for (i=0;i<vertexCount;i++)
			verticesBone0[i] = readInt();
		
		for (i=0;i<vertexCount;i++)
			verticesBone1[i] = readInt();
	
		for (i=0;i<vertexCount;i++)
			verticesBone0Weights[i] = readFloat();
	
		
		// Read each boneListMatrix. We need to read it, then invert it
		float[] t_matrix = new float[16];
		
		DC3DTransform[] boneOffsetMatrices = new DC3DTransform[totalBones];
				
		for (i=0;i<totalBones;i++)
		{
			DC3DTransform t_transform = new DC3DTransform();
			for (int j = 0; j < 16; j++)
				t_matrix[j] = readFloat();
			
			t_transform.copyFrom(t_matrix);
			// The bone matrix read from the mesh is inverted and kept as that bone's offset, which
			// is combined with every animated matrix of the same bone below.
			t_transform.invert();

			boneOffsetMatrices[i] = t_transform;
			
		}

	
		
	//---------------------------------------------------------
	// ARMATURE 
	//
		totalBones = readArmatureInt();
		int totalFrames = readArmatureInt();

		int[] framesDuration = new int[totalFrames];
		
		for (i=0;i<totalFrames;i++)
		{
			framesDuration[i] = readArmatureInt();

			// Each stored duration is lengthened by a quarter, truncated to an int: 100 becomes
			// 125, and 10 becomes 12 because 2.5 truncates to 2.
			framesDuration[i] += (int)(framesDuration[i] * 0.25f);


		}
		
		// Read the number of animations
		int totalAnimations = readArmatureInt();
		
		int[] animationTotalFrames = new int[totalAnimations];

		for (i=0;i<totalAnimations;i++)
		{
			animationTotalFrames[i] = readArmatureInt();
			
		}
		
		// Read all frame transforms and then calculate their final values 
		int t_total = totalBones * totalFrames;

		m_bonesTransforms = new DC3DTransform[totalBones * totalFrames];
				
		// Because the data is frame-major, bi = frame * totalBones + bone, so bi % totalBones
		// recovers the bone; with 20 bones, bi 45 is frame 2, bone 5.
		for (int bi = 0; bi < t_total; bi++)
		{
			
			for (int j = 0; j < 16; j++)
			{
				t_matrix[j] = readArmatureFloat();

			}
			
			DC3DTransform t_boneFinalTransform = new DC3DTransform();
			t_boneFinalTransform.copyFrom(t_matrix);
			
			// Apply the bone's offset matrix to the current transform
			t_boneFinalTransform.mulRight(boneOffsetMatrices[bi % totalBones]);

			m_bonesTransforms[bi] = t_boneFinalTransform;
					
		}

		// Set the indexed array
		createFromIndexedArrays(vertexBuffer, textureBuffer, null, vertexCount, indexBuffer,	indexCount, m_bonesTransforms, verticesBone0, verticesBone1, verticesBone0Weights, totalFrames, totalBones, framesDuration, animationTotalFrames, totalAnimations);
		
		return true;
	}

	
	
	/**
	 * Unlike createFromMaxFile, bone and frame counts come from the armature header, no offset
	 * matrices are read, every frame lasts 100, and all frames form one animation.
	 */
	public boolean createFromBlenderFile(byte[] restPositionBytes, byte[] armatureBytes)
	{

		reset();

		smDis = restPositionBytes;
		smOffset=0;
		smDisArmature = armatureBytes;
		smOffsetArmature = 0;

		int vertexCount;
		int indexCount;
		int i;

		// MESH file
		vertexCount = readInt();
		indexCount = readInt();
		
		int totalBones = readArmatureInt();
		int totalFrames = readArmatureInt();

		float[] vertexBuffer = new float[vertexCount * 3];
		float[] textureBuffer = new float[vertexCount * 2];
		short[] indexBuffer = new short[indexCount];
		int[] verticesBone0 = new int[vertexCount];
		int[] verticesBone1 = new int[vertexCount];
		float[] verticesBone0Weights = new float[vertexCount];
		DC3DTransform[] bonesTransforms = new DC3DTransform[totalBones * totalFrames];

		
		for (i = 0; i < vertexCount*3; i++)
			vertexBuffer[i] = readFloat();
	
		for (i = 0; i < vertexCount*2; i++)
			textureBuffer[i] = readFloat();

		for (i = 0; i < indexCount; i++)
			indexBuffer[i] = (short) readInt();
		
		for (i=0;i<vertexCount;i++)
			verticesBone0[i] = readInt();
		
		for (i=0;i<vertexCount;i++)
			verticesBone1[i] = readInt();
	
		for (i=0;i<vertexCount;i++)
		{
			// With a weight of 1, bone1 receives 1 - 1 = 0 in both skinning paths, so every vertex
			// follows bone0 only.
			verticesBone0Weights[i] = 1.0f;
		}
		
	
	//---------------------------------------------------------
	// ARMATURE file

		float[] t_matrix = new float[16];
	
		// Read all frame transforms and calculate their final values 
		int t_total = totalBones * totalFrames;
		

		for (int bi = 0; bi < t_total; bi++)
		{
			// The 16 floats are taken as the final transform, with no offset matrix applied.
			t_matrix[0] = readArmatureFloat();
			t_matrix[1] = readArmatureFloat();
			t_matrix[2] = readArmatureFloat();
			t_matrix[3] = readArmatureFloat();
			
			t_matrix[4] = readArmatureFloat();
			t_matrix[5] = readArmatureFloat();
			t_matrix[6] = readArmatureFloat();
			t_matrix[7] = readArmatureFloat();
			
			t_matrix[8] = readArmatureFloat();
			t_matrix[9] = readArmatureFloat();
			t_matrix[10] = readArmatureFloat();
			t_matrix[11] = readArmatureFloat();
			
			t_matrix[12] = readArmatureFloat();
			t_matrix[13] = readArmatureFloat();
			t_matrix[14] = readArmatureFloat();
			t_matrix[15] = readArmatureFloat();

			DC3DTransform t_transform = new DC3DTransform();
			t_transform.copyFrom(t_matrix);

			bonesTransforms[bi] = t_transform;

		}

		int[] framesDuration = new int[totalFrames];
		
		// With 100 per frame, the single animation lasts totalFrames * 100; 12 frames give 1200.
		for (i=0;i<totalFrames;i++)
			framesDuration[i] = 100;


		
		// A single animation covering all frames
		int totalAnimations = 1;
		int[] animationsTotalFrames = new int[totalAnimations];

		animationsTotalFrames[0] = totalFrames;

		// Set the indexed array
		createFromIndexedArrays(vertexBuffer, textureBuffer, null, vertexCount, indexBuffer,	indexCount, bonesTransforms, verticesBone0, verticesBone1, verticesBone0Weights, totalFrames, totalBones, framesDuration, animationsTotalFrames, totalAnimations);
		
		return true;
	}
	

	/**
	 * Assembles four bytes little-endian; masking each with 0xFF stops a negative byte from
	 * sign-extending over the higher bits. Bytes 0x10, 0x00, 0x00, 0x00 give 16.
	 */
	protected int readArmatureInt()
	{
		int tmp = (((int)smDisArmature[smOffsetArmature]) & 0xFF | (int)(smDisArmature[smOffsetArmature + 1] & 0xFF) << 8 | (int)(smDisArmature[smOffsetArmature + 2] & 0xFF) << 16 | (int)(smDisArmature[smOffsetArmature + 3] & 0xFF) << 24);
			
		smOffsetArmature += 4;
		
		return tmp;
	}


	/**
	 * Same little-endian assembly as readArmatureInt, with the 32 bits then reinterpreted as an
	 * IEEE float.
	 */
	protected float readArmatureFloat()
	{
		int tmp = (((int)smDisArmature[smOffsetArmature]) & 0xFF | (int)(smDisArmature[smOffsetArmature + 1] & 0xFF) << 8 | (int)(smDisArmature[smOffsetArmature + 2] & 0xFF) << 16 | (int)(smDisArmature[smOffsetArmature + 3] & 0xFF) << 24);
		
		smOffsetArmature += 4;
		
		return Float.intBitsToFloat(tmp);
	
	}
	
	/**
	 * Stores the geometry in the base mesh, then builds the packed bone index and weight buffers
	 * and records the animation tables. The tables must be assigned before SetCurrentAnimation(0)
	 * reads them, and the pose array must exist before logicUpdate copies into it.
	 */
	public boolean createFromIndexedArrays(float[] vertices, float[] textures, float[] colors, int vertexCount, short[] indices, int indexCount, DC3DTransform[] bonesTransforms, int[] verticesBone0, int[] verticesBone1, float[] verticesBone0Weight, int totalFrames, int totalBones, int[] framesDuration, int[] animationsTotalFrames, int totalAnimations)
	{
	
		super.createFromIndexedArrays(vertices, textures, colors, vertexCount, indices, indexCount);

		m_verticesBone0 = verticesBone0;
		
		m_verticesBone1 = verticesBone1;
		
		m_verticesBone0Weights = verticesBone0Weight;
		
		// Interleaves bone0 and bone1 per vertex as bytes; a -1 meaning "no second bone" becomes 0
		// so the GPU gets a valid palette slot.
		byte[] verticesCombined = new byte[m_verticesBone0.length * 2];
		
		for (int i=0;i<m_verticesBone0.length;i++)
		{
			byte index0 = (byte) m_verticesBone0[i];
			byte index1 = (byte) m_verticesBone1[i];
			
			if (index0 < 0)
			{
				index0 = 0;
			}
			
			if (index1 < 0)
			{
				index1 = 0;
			}
			
			verticesCombined[i * 2] = index0;
			verticesCombined[i * 2 + 1] = index1;
		}
	
		float[] vertexBoneWeightsCombined = new float[m_verticesBone0Weights.length * 2];
		
		// Combine both bone weights into the same array
		for (int i=0;i<m_verticesBone0Weights.length;i++)
		{
			// A vertex without a second bone gets weights (1, 0), so the placeholder slot 0 adds
			// nothing; bone0 weight 0.7 with bone1 3 gives (0.7, 0.3).
			float weight0 = m_verticesBone1[i] < 0 ? 1.0f : m_verticesBone0Weights[i];
			vertexBoneWeightsCombined[i * 2] = weight0;
			vertexBoneWeightsCombined[i * 2 + 1] = 1.0f - weight0;
		}
		
		_boneIndexBuffer = ByteBuffer.allocateDirect(verticesCombined.length * 2);  
		_boneIndexBuffer.order(ByteOrder.nativeOrder());
		_boneIndexBuffer.put(verticesCombined);
		((Buffer) _boneIndexBuffer).position(0);
				
		// Weights go into a native-order direct buffer, 4 bytes per float and two floats per
		// vertex, matching the 8-byte stride given to glWeightPointerOES.
		ByteBuffer bwbb = ByteBuffer.allocateDirect(vertexBoneWeightsCombined.length * 4);
        bwbb.order(ByteOrder.nativeOrder());
        _boneWeightsBuffer = bwbb.asFloatBuffer();
        _boneWeightsBuffer.put(vertexBoneWeightsCombined);

		((Buffer) _boneWeightsBuffer).position(0);
		
		m_bonesTransforms = bonesTransforms;
		m_totalFrames = totalFrames;
		m_totalBones = totalBones;

		m_currentFrame = 0;
		
		// The rest-pose positions are kept as the fixed source that each updateVertices call skins
		// from.
		m_originalVertices = vertices;
		
		m_elapsedTime = 0;
		
		m_currentAnimation = 0;
		
		m_animationsTotalFrames = animationsTotalFrames;
		m_totalAnimations = totalAnimations;
		
		m_framesDuration = framesDuration;
		
		// Resets the clock and computes the start frame and total time of animation 0 from the
		// tables assigned above.
		SetCurrentAnimation(0);
		
		m_currentFrameMatrices = new DC3DTransform[m_totalBones];
		m_nextFrameMatrices = new DC3DTransform[m_totalBones];
		
		// Holds bones poses (the result of interpolating the current and next frame)
		m_poseMatrices = new DC3DTransform[m_totalBones];

		for (int i=0;i<m_totalBones;i++)
		{
			// Pose matrices are created once because logicUpdate copies values into these objects
			// instead of replacing them.
			m_poseMatrices[i] = new DC3DTransform();
		}
		
		// updateVertices indexes by bone id, so passing the whole table uses its first totalBones
		// entries, which belong to frame 0.
		updateVertices(m_bonesTransforms);
		
		return true;
	
	}
	
	public int getCurrentAnimation()
	{
		return m_currentAnimation;
	}
	
	public int getAnimationTotalTime(int animationIdx)
	{
		return getAnimationTotalTime(animationIdx, false);
	}
	
	/**
	 * Sums the durations of the animation's frames without changing playback state. With frame
	 * counts {10, 5, 8}, animation 2 starts at frame 15 and sums frames 15 to 22; noLoop stops at
	 * 21, leaving out the time spent blending from the last frame back to the first.
	 */
	public int getAnimationTotalTime(int animationIdx, boolean noLoop)
	{
		// Calculate the first frame for the given animation
		
		int animationStartFrame = 0;
		
		int i = 0;
		
		for (i=0;i<m_totalAnimations ;i++)
		{
			if (animationIdx - 1 >= i)
				animationStartFrame += m_animationsTotalFrames[i];
		}
		
		
		// Calculate the animation's total time
		
		int animationTotalTime = 0;
		
		int animationLastFrame = animationStartFrame + m_animationsTotalFrames[animationIdx];
		
		
		// When noLoop is true, discard the last frame
		// when calculating the animation's total time.
	 	if (noLoop)
			animationLastFrame--;
					
		for (i = animationStartFrame; i < animationLastFrame; i++)
		{
			animationTotalTime += m_framesDuration[i];
		}
		
		return animationTotalTime;
	}
	
	/**
	 * Restarts the clock at 0 and precomputes the start frame and total time that logicUpdate
	 * relies on. An index outside the animation table throws ArrayIndexOutOfBoundsException when
	 * the last frame is computed.
	 */
	public void SetCurrentAnimation(int animationIdx)
	{
		m_elapsedTime = 0;
		
		m_currentAnimation = animationIdx;
		
		m_currentAnimationStartFrame = 0;

		for (int i=0;i<m_totalAnimations && animationIdx - 1 >= i;i++)
			m_currentAnimationStartFrame += m_animationsTotalFrames[i];
		
		m_currentAnimationTotalTime = 0;
		
		int animationLastFrame = m_currentAnimationStartFrame + m_animationsTotalFrames[animationIdx];
		
		for (int i = m_currentAnimationStartFrame; i < animationLastFrame; i++)
			m_currentAnimationTotalTime += m_framesDuration[i];
	}

	
	/**
	 * Linear blend skinning on the CPU: each rest vertex is transformed by one or two bone
	 * matrices and written into the base mesh's vertex array in place. bones is indexed by bone
	 * id, so its length must exceed every bone index used.
	 */
	public void updateVertices(DC3DTransform[] bones)
	{
		float vecX, vecY, vecZ;
				
		float vec1x, vec1y, vec1z;

		float vec2x, vec2y, vec2z;

		float[] matrix1, matrix2;
		
		// Index of the current vertex
		int index = 0;
		
		float[] t_verts = super.getVertices();
		
		int totalVerts = super.getNumVertices() * 3;
		
		for (int i=0;i<totalVerts;i+=3)
		{	
			// Load current vertex
			vecX = m_originalVertices[i];
			vecY = m_originalVertices[i+1];
			vecZ = m_originalVertices[i+2];
			
			int bone0Index = m_verticesBone0[index];
		
			int bone1Index = m_verticesBone1[index];			
			
			// A bone1 index of -1 or lower means the vertex has only one bone.
			if (bone1Index > -1)
			{
				// If there are two bones, the second bone gets the remaining weight
				float bone0Weight = m_verticesBone0Weights[index];

				float bone1Weight = 1.0f - bone0Weight;
				
				matrix1 = bones[bone0Index].getMatrix();
				
				matrix2 = bones[bone1Index].getMatrix();

				// Matrices are column-major, with translation in elements 12 to 14, so x' = m0*x +
				// m4*y + m8*z + m12.
				vec1x = matrix1[0] * vecX + matrix1[4] * vecY + matrix1[8] * vecZ + matrix1[12];
				vec1y = matrix1[1] * vecX + matrix1[5] * vecY + matrix1[9] * vecZ + matrix1[13];
				vec1z = matrix1[2] * vecX + matrix1[6] * vecY + matrix1[10] * vecZ + matrix1[14];
			
				
				vec2x = matrix2[0] * vecX + matrix2[4] * vecY + matrix2[8] * vecZ + matrix2[12];
				vec2y = matrix2[1] * vecX + matrix2[5] * vecY + matrix2[9] * vecZ + matrix2[13];
				vec2z = matrix2[2] * vecX + matrix2[6] * vecY + matrix2[10] * vecZ + matrix2[14];
			
					
				// Now weight the resulting vertex 
				t_verts[i] = vec1x * bone0Weight + vec2x * bone1Weight;
				t_verts[i+1] = vec1y * bone0Weight + vec2y * bone1Weight;
				t_verts[i+2] = vec1z * bone0Weight + vec2z * bone1Weight;
		
			}
			else 
			{
				matrix1 = bones[bone0Index].getMatrix();

				t_verts[i] = matrix1[0] * vecX + matrix1[4] * vecY + matrix1[8] * vecZ + matrix1[12];
				t_verts[i+1] = matrix1[1] * vecX + matrix1[5] * vecY + matrix1[9] * vecZ + matrix1[13];
				t_verts[i+2] = matrix1[2] * vecX + matrix1[6] * vecY + matrix1[10] * vecZ + matrix1[14];

			}			
		
			index++;
		}

	}
	

	/**
	 * Returns the live pose object, which the next logicUpdate overwrites in place.
	 */
	public DC3DTransform getTransform(int boneIndex)
	{
		return m_poseMatrices[boneIndex];
	}
	
	public DC3DTransform[] getPoseMatrices()
	{
		return m_poseMatrices;
	}
	
	/**
	 * Advances the clock, wraps it within the current animation, finds the current and next
	 * frames, and fills m_poseMatrices with the interpolation between them. Returns
	 * EVENT_LAST_ANIMATION_FRAME_REACHED when the clock wrapped.
	 */
	public int logicUpdate(int deltaTime)
	{
		m_elapsedTime += deltaTime;
				
		// The modulo only shrinks the value once elapsed reaches the total: with a total of 500,
		// 480 + 40 = 520 wraps to 20, so the event fires. A total of 0 throws ArithmeticException
		// from the integer modulo.
		boolean lastFrameReached = (m_elapsedTime % m_currentAnimationTotalTime < m_elapsedTime)?true:false;

		m_elapsedTime = m_elapsedTime % m_currentAnimationTotalTime;

		// Determine current frame
		int t_totalAnimationFrames = m_animationsTotalFrames[m_currentAnimation];
		
		int animationLastFrame = m_currentAnimationStartFrame + t_totalAnimationFrames;
	
		int t_time = m_framesDuration[m_currentAnimationStartFrame];
		
		m_currentFrame = 0;
		
		// t_time is the end time of frame i, and the first frame ending after the elapsed time is
		// chosen. With durations 100, 125, 100 and elapsed 150, frame 0 ends at 100, then frame 1
		// ends at 225 and is chosen. Because elapsed is below the animation total, the last
		// frame's end bounds the search.
		for (int i = m_currentAnimationStartFrame;i<animationLastFrame;i++)
		{
			if (m_elapsedTime <= t_time - 1)
			{
				m_currentFrame = i;
				break;
			}
			
			t_time += m_framesDuration[i + 1];
		}

		// Determine the next frame, wrapping around within the current animation
		int nextFrame = m_currentAnimationStartFrame +  ((m_currentFrame + 1 - m_currentAnimationStartFrame) % m_animationsTotalFrames[m_currentAnimation]);
		
		// Determine how much time did we spend in all the frames we skipped, discarding the current frame not included (hence the <) 
		int t_frameTimesAccumulated = 0;

		for (int i = m_currentAnimationStartFrame;i < m_currentFrame;i++)
			t_frameTimesAccumulated += m_framesDuration[i];
		
		// Time already spent in the current frame, the elapsed time minus the durations of earlier
		// frames; with 150 elapsed and 100 before, 50.
		int frameElapsedTime = m_elapsedTime - t_frameTimesAccumulated;
		
		// Calculate the ratio between two frames
		float frameTimeRatio = ((float)frameElapsedTime / (float)m_framesDuration[m_currentFrame]);

		// Load current frame transforms for all bones
		DC3DTransform t_transform;

		for (int i = 0;i<m_totalBones;i++)
		{
			t_transform = m_bonesTransforms[m_currentFrame * m_totalBones + i];
	
			m_currentFrameMatrices[i] = t_transform;
		}		

		// Load next frame transform for current bone
		for (int i=0;i<m_totalBones;i++)
		{
			t_transform = m_bonesTransforms[m_totalBones * nextFrame + i];
			m_nextFrameMatrices[i] = t_transform;
		}		

		// Calculate the resulting matrixes
		float[] t_values = new float[16];

		for (int i=0;i<m_totalBones;i++)
		{
			float[] t1 = m_currentFrameMatrices[i].getMatrix();
			float[] t2 = m_nextFrameMatrices[i].getMatrix();
			
			for (int j=0;j<16;j++)
				t_values[j] = t1[j] + (t2[j] - t1[j]) * frameTimeRatio;
			
			// Values are copied into the existing pose objects, so references handed out by
			// getTransform and getPoseMatrices see the new pose.
			m_poseMatrices[i].copyFrom(t_values);
		}		
		
		
		int returnValue = lastFrameReached ? EVENT_LAST_ANIMATION_FRAME_REACHED : EVENT_NONE; 
		
		return returnValue;
	}
	
	@Override
	public void renderMesh(GL10 gl, boolean colorBlend, int effect) 
	{		
		// The hardware path ignores colorBlend and effect; the software path reskins the base
		// vertex array from the current pose and lets the base mesh draw it.
		if (GLRenderer.UseHardwareSkinning())
			renderMesh_skinned((GL11)gl);
		else
		{
			updateVertices(m_poseMatrices);

			super.renderMesh(gl, colorBlend, effect);
		}

	}
	
	@Override
	protected void generateHardwareBuffers(GL10 gl)
	{
		// The base mesh creates its own buffers first; then the bone weight and bone index buffers
		// are each uploaded only if their names are still 0.
		super.generateHardwareBuffers(gl);
		
		GL11 gl11 = (GL11) gl;

		if (_boneWeightsBufferIndex == 0)
		{
			int[] buffer = new int[1];

			gl11.glGenBuffers(1, buffer, 0);

			_boneWeightsBufferIndex = buffer[0];

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneWeightsBufferIndex);

			// Weights are 4-byte floats, so the byte size is the float capacity times 4.
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, _boneWeightsBuffer.capacity() * 4, _boneWeightsBuffer, GL11.GL_STATIC_DRAW);

		}

		if (_boneIndexBufferIndex == 0)
		{
			int[] buffer = new int[1];

			gl11.glGenBuffers(1, buffer, 0);

			_boneIndexBufferIndex = buffer[0];

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneIndexBufferIndex);

			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, _boneIndexBuffer.capacity(), _boneIndexBuffer, GL11.GL_STATIC_DRAW);
		}
	}
	
	/**
	 * Static, so the armature array is shared by every instance and each load replaces it, while
	 * each instance keeps its own read cursor.
	 */
	protected static byte[] smDisArmature;
	protected int smOffsetArmature;
	
	/**
	 * Like renderMesh_skinned, but fills exactly 18 palette slots, so the pose needs at least 18
	 * bones. It does not create the GL buffers, so generateHardwareBuffers must already have run,
	 * and it takes its index count from indexShortBuffer.
	 */
	public void renderMesh_skin_split(GL11 gl) 
	{
		GL11Ext gl11Ext = (GL11Ext)gl;

	    // Point to our buffers
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex); 
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			    
	    //Load each transform
		DC3DTransform[] bones = m_poseMatrices;

	    gl.glEnable( GL11Ext.GL_MATRIX_PALETTE_OES );
		  gl.glMatrixMode( GL11Ext.GL_MATRIX_PALETTE_OES );
	    
		 // In palette mode, each slot is loaded with the current modelview and then multiplied by
		 // the bone's pose matrix, so slot i holds modelview times bone i.
		 for ( int i = 0; i < 18; i++ )
		    {
		    	float[] boneMatrix = bones[i].getMatrix();
		    	
		    	gl11Ext.glCurrentPaletteMatrixOES(i);
		    	gl11Ext.glLoadPaletteFromModelViewMatrixOES();
		    	   
		        gl.glMultMatrixf(boneMatrix,0);
		    }

	    
		byte[] bib = _boneIndexBuffer.array();
		
		int maxVertexIndex = 0;
		
		// Find the first vertex using a bone above 18
		for (maxVertexIndex=0;maxVertexIndex < bib.length; maxVertexIndex++)
		{
			if (bib[maxVertexIndex] > 18)
				break;
		}
		
	    gl.glEnableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
	    gl.glEnableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);

	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glDisable(GL10.GL_ALPHA_TEST);
	    gl.glDisable(GL10.GL_BLEND);
	    gl.glDisable(GL10.GL_LIGHTING);

	    gl.glEnable(GL10.GL_CULL_FACE);
	    gl.glCullFace(GL10.GL_BACK);

	    if (mHasTextureCoords && mTexture != null)
	    {
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

	        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.getTextureId());
	        gl.glMatrixMode(GL10.GL_TEXTURE);
	        gl.glLoadIdentity();
	        gl.glTranslatef(mTexture.getPosX(), mTexture.getPosY(), 0.0f);
	        gl.glScalef(mTexture.getWidth(), mTexture.getHeight(), 1.0f);
	        gl.glMatrixMode(GL10.GL_MODELVIEW);

	    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
	    }
	    else
	    {
	        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    	gl.glDisable(GL10.GL_TEXTURE_2D);
	    }

	    if (mHasColorCoords)
	    {
	        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex); 
	    	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	        gl.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
	    }
	    else
	        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

	    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

	    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneIndexBufferIndex);
	    // Two unsigned-byte indices per vertex with a 2-byte stride, matching the interleaved
	    // _boneIndexBuffer.
	    gl11Ext.glMatrixIndexPointerOES(2, GL11.GL_UNSIGNED_BYTE, 2, 0);

	    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneWeightsBufferIndex);
	    gl11Ext.glWeightPointerOES(2, GL11.GL_FLOAT, 8, 0);

	    // Do the actual drawing.
	    gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);

	    gl.glDrawElements(GL10.GL_TRIANGLES, indexShortBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, 0);

	    DC3DSceneManager.mTriangleCount += indexShortBuffer.capacity() / 3;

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
	    gl.glDisable(GL11Ext.GL_MATRIX_PALETTE_OES);

	    gl.glDisableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
	    gl.glDisableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
	}
	
	/**
	 * Creates the buffers if needed, loads one palette slot per pose matrix, points the GL matrix
	 * index and weight arrays at the bone buffers, and draws all indices. On return, texturing,
	 * depth test, culling, blending, lighting and the palette are all disabled.
	 */
	public void renderMesh_skinned(GL11 gl) 
	{
		generateHardwareBuffers(gl);
		
		GL11Ext gl11Ext = (GL11Ext)gl;
		
	    // Point to our buffers
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex); 
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
	    
	    //Load each transform
		DC3DTransform[] bones = m_poseMatrices;
	    
	    gl.glEnable(GL11Ext.GL_MATRIX_PALETTE_OES);
	    gl.glMatrixMode(GL11Ext.GL_MATRIX_PALETTE_OES);

	    
		 // Each slot becomes the modelview times that bone's pose, so the bone count must fit the
		 // palette size the device supports.
		 for (int i = 0; i < bones.length; i++)
		    {
		    	float[] boneMatrix = bones[i].getMatrix();
		    	
		    	gl11Ext.glCurrentPaletteMatrixOES(i);
		    	gl11Ext.glLoadPaletteFromModelViewMatrixOES();
		    	   
		        gl.glMultMatrixf(boneMatrix,0);
		    }

	    
	    gl.glEnableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
	    gl.glEnableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
	    
	    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneIndexBufferIndex);
	    gl11Ext.glMatrixIndexPointerOES(2, GL11.GL_UNSIGNED_BYTE, 2, 0);
		
	    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneWeightsBufferIndex);
	    gl11Ext.glWeightPointerOES(2, GL11.GL_FLOAT, 8, 0);
		
	 // Enable depth testing, disable alpha test, blending & lighting
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glDisable(GL10.GL_ALPHA_TEST);
	    gl.glDisable(GL10.GL_BLEND);
	    gl.glDisable(GL10.GL_LIGHTING);
    
    gl.glEnable(GL10.GL_CULL_FACE);
    gl.glCullFace(GL10.GL_BACK);
    

    if (mHasTextureCoords && mTexture != null)
    {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.getTextureId());
        // glTranslatef then glScalef maps coordinates to pos + uv * size: posX 0.5, width 0.25 and
        // u = 1 give 0.75, which selects a sub-rectangle of the texture.
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(mTexture.getPosX(), mTexture.getPosY(), 0.0f);
        gl.glScalef(mTexture.getWidth(), mTexture.getHeight(), 1.0f);
        // Switching back to modelview keeps later matrix calls from changing the texture matrix.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
            
    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
    }
    else
    {
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glDisable(GL10.GL_TEXTURE_2D);
    }
    
   if (mHasColorCoords)
    {
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex); 
    	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
    }
    else
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    
    // Do the actual drawing.
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);

        // A GL error found after the draw is only printed, not thrown, and drawing continues.
        gl.glDrawElements(GL10.GL_TRIANGLES, mIndexBuf.length, GL10.GL_UNSIGNED_SHORT, 0);
        int glError = gl.glGetError();
        
        if (glError != 0)
        	System.out.println(glError);

		// Adds one triangle for every three indices drawn to the scene-wide counter.
		DC3DSceneManager.mTriangleCount += mIndexBuf.length / 3;

    // Unbinding both buffers stops later client-side array calls from reading from this mesh's
    // buffers.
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
	gl.glDisable(GL11Ext.GL_MATRIX_PALETTE_OES);
	
	gl.glDisableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
    gl.glDisableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);

	}
	
	/**
	 * Finds the first bone slot above 18, then the first index that reaches that slot minus one,
	 * and splits the index list there into copies: the prefix goes to _indexArray0 and the rest to
	 * _indexArray1. A split at 120 of 300 indices gives arrays of 120 and 180.
	 */
	private void split_mesh(float[] vertices, short[] indices, DC3DTransform[] bonesTransforms, byte[] boneIndices, float[] boneWeights)
	{
		int maxVertexIndex = 0;
		
		// Find the first vertex using a bone above 18
		for (maxVertexIndex=0;maxVertexIndex < boneIndices.length; maxVertexIndex++)
		{
			if (boneIndices[maxVertexIndex] > 18)
				break;
		}

		int maxIndexIndex = 0;
		
		for (maxIndexIndex=0;maxIndexIndex < indices.length; maxIndexIndex++)
		{
			if (indices[maxIndexIndex] >= maxVertexIndex - 1)
				break;
		}
		
		_indexArray0 = new short[maxIndexIndex];
		System.arraycopy(indices, 0, _indexArray0, 0, maxIndexIndex);
		
		_indexArray1 = new short[indices.length - maxIndexIndex];
		System.arraycopy(indices, maxIndexIndex, _indexArray1, 0, indices.length - maxIndexIndex);
	}
	
	@Override
	public void onReload(GL10 gl)
	{
		// Mark all hardware buffers to be regenerated
		_boneWeightsBufferIndex = 0;   		
		_boneIndexBufferIndex = 0;   		

		vertexBufferIndex = 0;
		indexBufferIndex = 0;

        colorBufferIndex       = 0;
        texcoordBufferIndex    = 0;
		
		generateHardwareBuffers(gl);
	}}
