package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DCamera;

/**
 * Free-look camera kept as a position, a view target and an up vector. Turning moves only the
 * target around the position, and moving shifts both together.
 */
public class	LookAroundCamera
{
	float currentRotX = 0.0f;
	float lastRotX = 0.0f;

	private float mPosX = 0.0f;
	private float mPosY = 0.0f;
	private float mPosZ = 0.0f;
	private float mViewX = 0.0f;
	private float mViewY = 500.0f;
	private float mViewZ = 250.0f;
	private float mUpX = 0.0f;
	private float mUpY = 0.0f;
	private float mUpZ = 1.0f;

	LookAroundCamera()
	{
	}

	void PositionCamera(float positionX, float positionY, float positionZ, float viewX, float viewY, float viewZ, float upVectorX, float upVectorY,float upVectorZ)
	{
		mPosX = positionX;		mPosY = positionY;		mPosZ = positionZ;
		mViewX = viewX;		   mViewY = viewY;		   mViewZ = viewZ;
		mUpX = upVectorX;	mUpY = upVectorY;   mUpZ = upVectorZ;
	}

	/*
	*Change view angle of camera with mouse
	*/
	void SetViewByMouse()
	{
		int middleX = GLRenderer._width >> 1;
		int middleY = GLRenderer._height >> 1;
		float angleY = 0.0f;
		float angleZ = 0.0f;

		// Control camera if mouse is moved
		if(DCMinigolf3D.mMouseX != middleX || DCMinigolf3D.mMouseY != middleY )
		{
			// Offset of the mouse from screen centre divided by 4000 gives the angle in radians,
			// e.g. 400 px right of centre gives -0.1. No mouse offset means no rotation.
			angleY = (float)( (middleX - DCMinigolf3D.mMouseX) ) / 4000.0f;	
			angleZ = (float)( (middleY - DCMinigolf3D.mMouseY) ) / 4000.0f;

			// Compute the orthogonal axe that is fixed in space to 
			// rotate to get the effect of looking up and down
			Utils.cross(mViewX - mPosX, mViewY - mPosY, mViewZ - mPosZ, mUpX, mUpY, mUpZ);
			// The side axis is read back from the shared Utils.tmpVec fields. No other Utils call
			// may run before the pitch rotation below uses them.
			Utils.normalize(Utils.tmpVecX, Utils.tmpVecY, Utils.tmpVecZ);

			// Rotate around this axis
			RotateView( angleZ, Utils.tmpVecX, Utils.tmpVecY, Utils.tmpVecZ);
			// Yaw goes around the stored up vector, which is never rotated here, so the camera
			// does not roll.
			RotateView( angleY, mUpX, mUpY, mUpZ);
		}
	}

	/*
	*Rotate the view point around the axis (x, y, z) through the camera position
	*/
	void RotateView(float angle, float x, float y, float z)
	{
        // Only the offset from the camera position is rotated, so the position stays fixed. The
        // axis (x, y, z) must be unit length, or the view distance is scaled as well.
        float cameraDx = mViewX - mPosX;
		float cameraDy = mViewY - mPosY;
		float cameraDz = mViewZ - mPosZ;
		final float cosTheta = (float)Math.cos(angle);
		final float sinTheta = (float)Math.sin(angle);

		// Axis-angle rotation matrix applied to the offset. An angle of 0 gives the identity and
		// leaves the target unchanged.
		float newX = (cosTheta + (1 - cosTheta) * x * x)			* cameraDx ;
		newX += ((1 - cosTheta) * x * y - z * sinTheta)	* cameraDy;
		newX += ((1 - cosTheta) * x * z + y * sinTheta)	* cameraDz;

		float newY =  ((1 - cosTheta) * x * y + z * sinTheta)	* cameraDx;
		newY += (cosTheta + (1 - cosTheta) * y * y)		* cameraDy;
		newY += ((1 - cosTheta) * y * z - x * sinTheta)	* cameraDz;

		float newZ =  ((1 - cosTheta) * x * z - y * sinTheta)	* cameraDx;
		newZ += ((1 - cosTheta) * y * z + x * sinTheta)	* cameraDy;
		newZ += (cosTheta + (1 - cosTheta) * z * z)		* cameraDz;

		mViewX = mPosX + newX;
		mViewY = mPosY + newY;
		mViewZ = mPosZ + newZ;
	}

	/*
	*Go forward/backwards with the camera
	*/
	void MoveCamera(float speed)
	{
        // Position and target move by the same step along the unit view direction, so the view
        // vector is kept. A negative speed moves backwards.
        float vectorX = mViewX - mPosX;	
    	float	vectorY = mViewY - mPosY;
    	float	vectorZ = mViewZ - mPosZ;
				
		// normalise our view vector so we can move the camera along it
		Utils.normalize( vectorX, vectorY, vectorZ);

		// Move the camera's view by the amount we want according to the speed
		mPosX += Utils.tmpVecX * speed;	
		mPosY += Utils.tmpVecY * speed;
		mPosZ += Utils.tmpVecZ * speed;

		// Add the same position to the view position so the camera maintains it's focus
		mViewX += Utils.tmpVecX * speed;	
		mViewY += Utils.tmpVecY * speed;
		mViewZ += Utils.tmpVecZ * speed;
	}
	
	void	setCamera( DC3DCamera camera ){
		camera.setCameraLookTarget(mPosX,mPosY,mPosZ,mViewX,mViewY,mViewZ,mUpX,mUpY,mUpZ );
	}
}
