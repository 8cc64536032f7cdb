package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class CameraPath {
	
	private final static int SPLINE_CP_PARAM_CNT = 6;
	private static float[] smSplineResult = new float[SPLINE_CP_PARAM_CNT];  
	
	// array of the positions in the following format ( x,y,z, target_x, target_y, target_z,  .... ) .... and so on
	private float[] mCameraAnimation;
	
	private final static int FPS = 30;

	private void fixAnimArray() {
		int coords = 3;
		int elements = mCameraAnimation.length/coords;
		float scaleY = 1.0f;
		for (int i=0; i<elements; i++) {
			mCameraAnimation[i*coords+0] = mCameraAnimation[i*coords+0]*scaleY;
			mCameraAnimation[i*coords+1] = -mCameraAnimation[i*coords+1]*scaleY;
			mCameraAnimation[i*coords+2] = mCameraAnimation[i*coords+2]*scaleY;
		}
	}
	
	public void init(int resource1, int resource2) {
		try {
			int idx = 0;
			byte[] res;
			int elements;
			
			// we have first the camera positions
			res = Toolkit.getResourceBytes(resource1);
			idx = 0;
			elements = Engine3D.getLEShort(res, idx);
			idx += 2;
			
			mCameraAnimation = new float[elements*SPLINE_CP_PARAM_CNT];
			
			// positions fill the first three floats of every six
			for (int i = 0; i < elements; i++) {
				for (int a = 0; a < 3; a++) {
					float r = Engine3D.getLEFloat(res, idx);
					r *= GameEngine.WORLD_SCALE;
					idx += 4;
					mCameraAnimation[(i*6)+a] = r;
				}
			}
			
			// then the camera targets
			res = Toolkit.getResourceBytes(resource2);
			idx = 0;
			elements = Engine3D.getLEShort(res, idx);
			idx += 2;
			
			// targets fill the last three floats of every six
			for (int i = 0; i < elements; i++) {
				for (int a = 0; a < 3; a++) {
					float r = Engine3D.getLEFloat(res, idx);
					r *= GameEngine.WORLD_SCALE;
					idx += 4;
					mCameraAnimation[(i*6)+3+a] = r;
				}
			}
		}
		catch (Throwable ex) {					
		}
		
	}
	
	
	public void positionCamera(float timeElapsed, DC3DSceneManager scene3D) {
		
		float totalAnimTime = (float)mCameraAnimation.length / ((float)FPS*SPLINE_CP_PARAM_CNT);
		float[] path = mCameraAnimation;
		
		// interpolation point
		float t = (timeElapsed/totalAnimTime);
		// loop the spline
		while (t > 1) {
			t = t - 1;
		}
		
		calculateSplineValues(path, t);
		
		// swap Y and Z (negating the new Z) to convert the path's axes to the scene's
		scene3D.getCamera().setCameraLookTarget(
				
								smSplineResult[0], smSplineResult[1+1], -smSplineResult[1], 
								smSplineResult[3], smSplineResult[4+1], -smSplineResult[4],
								0, 1, 0);
	}

	
	////// SPLINE ANIMATION
	///////////////////////
	
	private void calculateSplineValues(float[] controlPointArray, float t) {
		if (t < 0.0f) { t = 0.0f; }

		int numSegments = (controlPointArray.length/SPLINE_CP_PARAM_CNT)-3;
		t = t*numSegments;

		int splineIdx = (int) t;
		splineIdx = Math.min(splineIdx, numSegments-1);
		t = t-splineIdx;
		
		splineIdx *= SPLINE_CP_PARAM_CNT;
		
		float t2 = t*t;
		float t3 = t2*t;
		
		int step = SPLINE_CP_PARAM_CNT;
		for (int i=0; i<SPLINE_CP_PARAM_CNT; i++) {
			smSplineResult[i] = catmullRom(controlPointArray[splineIdx], controlPointArray[splineIdx+step], controlPointArray[splineIdx+2*step], controlPointArray[splineIdx+3*step], t, t2, t3);
			splineIdx++;
		}
	}

	private static float catmullRom(float p0, float p1, float p2, float p3, float t, float t2, float t3) {
		return 0.5f*(2*p1 + (-p0+p2)*t + (2*p0-5*p1+4*p2-p3)*t2 + (-p0+3*p1-3*p2+p3)*t3);
	}

	
	
}
