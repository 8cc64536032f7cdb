/*
 * Holds one course's camera waypoints, ball start point and object list, and drives those objects
 * each frame. updateObjects advances every object and picks one fan or magnet push for the ball.
 * doCollisionDetection reacts to the ball position for flag poles, laser gates, firetraps and
 * extra-time pickups. The render methods draw objects in list order, addObject records whether a
 * bridge or loop exists, and the reset methods restore either all objects or only the moving ones.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

import java.util.Vector;

public class GolfCourse
{
	// course info
	public int mTotalWayPoints = 0;
	/**
	 * Holds CameraWaypoint entries; mTotalWayPoints matches its size only through addWaypoint, so
	 * elements added straight to this public Vector are not counted.
	 */
	public Vector mWaypoints = new Vector();
	private Vector mObjectList = new Vector(); // object list
	/**
	 * Set only in addObject and never cleared, so they stay true once such an object has been
	 * added.
	 */
	private boolean mHasBridge = false, mHasLoop = false;

	public float mBallStartX, mBallStartY, mBallStartZ; // ball start point

	public static final int OBJECT_BALL_START = 0;
	public static final int OBJECT_CAMERA_WAYPOINT = 1;
	public static final int OBJECT_CAMERA_WAYPOINT2 = 2;	
	public static final int OBJECT_MAGNET = 3;
	public static final int OBJECT_FAN = 4;
	public static final int OBJECT_GATE = 5;
	public static final int OBJECT_BORDER = 7;
	public static final int OBJECT_EXTRA_TIME = 8;
	public static final int OBJECT_COIN = 9;
	public static final int OBJECT_KNIGHT = 10;	
	public static final int OBJECT_FIRETRAP = 11;	
	public static final int OBJECT_SKULL = 12;
	public static final int OBJECT_LASER_GATE = 13;		
	 
	public static final int OBJECT_HOLE_LID = 50;
	public static final int OBJECT_FLAG_POLE = 51;
	
	public static final int OBJECT_BRIDGE = 100;	
	public static final int OBJECT_LOOP = 101;
	public static final int OBJECT_ESCALATOR = 102;	
	
	public void addWaypoint(float x,float y,float z, int type,float speed)
	{
		CameraWaypoint wp =  new CameraWaypoint(x,y,z,type,speed);
		mWaypoints.addElement(wp);
		mTotalWayPoints = mWaypoints.size();
	}
	
	/**
	 * Finds the next later waypoint with the same type as cur_wp, else the last index; with types
	 * [1,2,1,2], cur_wp 0 gives 2 and cur_wp 2 gives 3. cur_wp must be a valid index.
	 */
	public int getNextWaypoint(int cur_wp)
	{
		int type = ((CameraWaypoint)mWaypoints.elementAt(cur_wp)).mType;
		for (int i=cur_wp+1;i<mTotalWayPoints;i++)
		{
			if (((CameraWaypoint)mWaypoints.elementAt(i)).mType==type)
				return i;
		}
		return mTotalWayPoints-1;
	}
		
	/**
	 * Only one force reaches the ball. Each fan or magnet in range overwrites fx and fz,
	 * so the last one in list order wins. With none in range, a zero force is
	 * applied.
	 */
	public void updateObjects(int dt)
	{
		BallObject ball = GameEngine.getBall();
		float fx,fy,fz;
		fx=fy=fz=0;
		for (int i = 0;i<mObjectList.size();i++)
		{
			ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
			obj.update(dt);
			
			switch (obj.mType)
			{			
			case OBJECT_FAN:
			case OBJECT_MAGNET:
				float dx,dy,dz;
				dx=ball.getX() - obj.mX;
				dy=ball.getY() - obj.mY;
				dz=ball.getZ() - obj.mZ;
				// The vertical check comes before rotation because rotation only swaps and negates
				// x and z.
				if (Math.abs(dy)>40*GameEngine.WORLD_SCALE)
					continue;
				// Turns the ball offset into the object's local frame, where the force acts along
				// local +x; rotation 1 makes local dx equal to -dz, so a ball at world dz -10 has
				// local dx 10.
				switch(obj.mRotation)
				{
				case 1:			
					float tmp;
					tmp=dx;dx=-dz;dz=tmp;
					break;
				case 2:
					dx=-dx;
					dz=-dz;
					break;
				case 3:			
					tmp=dx;dx=dz;dz=-tmp;
					break;
				}
				
				if (Math.abs(dz)>40*GameEngine.WORLD_SCALE)
					continue;
				
				// A ball counts as in range only in front of the object along local +x, up to 150
				// scaled units ahead and within 40 to either side.
				if (dx<=0)
					continue;
				if (dx>150.0*GameEngine.WORLD_SCALE)
					continue;				
				fz = 0.0f;
				// A magnet pulls back toward the object and a fan pushes away, both with magnitude
				// mPower * 0.15 * WORLD_SCALE.
				if (obj.mType == OBJECT_MAGNET)
					fx = -(((ObjectMagnet)obj).mPower * 0.15f * GameEngine.WORLD_SCALE);
				else
					fx = ((ObjectFan)obj).mPower * 0.15f * GameEngine.WORLD_SCALE;

				// Maps the local force back to world axes; with rotation 1 and local fx 3, the
				// result is fz -3 and fx 0.
				switch(obj.mRotation)
				{
				case 1:
				fz=-fx;
				fx=0.0f;
				break;
				case 2:
				fx=-fx;
				break;				
				case 3:
				fz=fx;
				fx=0.0f;
				break;
				}
				break;				
			}
		}
		
		// Runs on every update, so a frame with no fan or magnet in range applies the zero force.
		ball.applyExternalForce(fx,fy,fz);
	}


	public void doCollisionDetection(float bx,float by,float bz)
	{
		for (int i = 0;i<mObjectList.size();i++)
		{
			ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
			
			switch (obj.mType)
			{			
			case OBJECT_FLAG_POLE:
				ObjectFlagPole flag = (ObjectFlagPole)obj;
				flag.checkForRemove(bx, by, bz);
				break;

			case OBJECT_LASER_GATE:
				ObjectLaserGate ga = (ObjectLaserGate)obj;
				// Laser gates and firetraps only raise their flag while on; this loop never sets
				// the flag back to false.
				if (ga.isOn())
				{
					if (ga.collides(bx, by, bz))
						GameEngine.setBallOnLaser(true);						
				}
				break;
				
			case OBJECT_FIRETRAP:				
				ObjectFiretrap fi = (ObjectFiretrap)obj;
				if (fi.isOn())
				{
					if (fi.collides(bx, by, bz))
						GameEngine.setBallOnFirepit(true);
				}
				break;
				
			case OBJECT_EXTRA_TIME:
				ObjectExtraTime ex = (ObjectExtraTime)obj;
				if (ex.isActive())
				{
					// check for collision
					if (ex.collides(bx, by, bz))
					{
						// Turning the pickup off before granting the bonus means later calls skip
						// it, so each pickup pays out only once.
						ex.setActive(false);
						GameEngine.extraTimePickedUp(ex.getTimeBonus());
						GameEngine.smEngine3d.startPickUpEffectParticles(obj.mX, obj.mY, obj.mZ);						
					}
				}
				break;
			}
		}
	}

	public void renderObjects(Engine3D engine)
	{
		for (int i = 0;i<mObjectList.size();i++)
		{
			// call render function
			ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
			obj.render(engine);
		}
	}

	public void renderObjectParticles(Engine3D engine)
	{
		for (int i = 0;i<mObjectList.size();i++)
		{
			// call render function
			ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
			obj.renderParticles(engine);
		}
	}

	public Vector getObjectList()
	{
		return mObjectList;
	}

	public void addObject(ObjectGeneric obj)
	{
		mObjectList.addElement(obj);
		if (obj.mType == OBJECT_BRIDGE)
			mHasBridge = true;
		if (obj.mType == OBJECT_LOOP)
			mHasLoop = true;
	}

	public boolean hasBridge()
	{
		return mHasBridge;
	}
	
	public boolean hasLoop()
	{
		return mHasLoop;
	}
	
	public void resetObjects()
	{
		for (int i = 0;i<mObjectList.size();i++)
		{
			ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
			obj.reset();
		}
	}
	
	public void resetMovingObjects()
	{
		for (int i = 0;i<mObjectList.size();i++)
		{
			ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
			if (obj.mType == OBJECT_KNIGHT || obj.mType == OBJECT_FIRETRAP ||
				obj.mType == OBJECT_GATE || obj.mType == OBJECT_LASER_GATE ||
				obj.mType == OBJECT_SKULL)
				obj.reset();
			// After the reset, firetraps that are not always on are also switched off.
			if (obj.mType == OBJECT_FIRETRAP)
			{
				ObjectFiretrap of = (ObjectFiretrap)obj;
				if (!of.isAlwaysOn())
					of.setInOn(false);
			}
		}
	}
	
	/**
	 * Only knights, gates and skulls go to the background scene manager, the same set
	 * fixObjectAlpha touches.
	 */
	public void addTransparentObjectToScene(DC3DSceneManager psmBG) 
	{
		for (int i = 0;i<mObjectList.size();i++)
		{
			ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
			if (obj.mType == OBJECT_KNIGHT || 
				obj.mType == OBJECT_GATE || obj.mType == OBJECT_SKULL)
			obj.addToBackgroundSceneManager(psmBG);
		}		
	}
	
	public void fixObjectAlpha() 
	{
		for (int i = 0;i<mObjectList.size();i++)
		{
		ObjectGeneric obj = (ObjectGeneric)mObjectList.elementAt(i);
		if (obj.mType == OBJECT_KNIGHT || 
			obj.mType == OBJECT_GATE || obj.mType == OBJECT_SKULL)
			obj.fixAlpha();
		}		
	}
}
