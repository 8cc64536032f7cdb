package com.talriro.minigolfcommon.game;

/**
 * 
 * Describes a waypoint used to position the camera.
 *
 */
public class CameraWaypoint {
	
public float mX;
public float mY;
public float mZ;
public int mType;
public float mAngle;

public CameraWaypoint(float x, float y, float z, int type, float angle) {
	mX = x;
	mY = y;
	mZ = z;
	mType = type;
	mAngle = angle;
}
}
