/*
 * Builds and draws the 3D minigolf scene. It loads each level's track mesh and prop layout. It
 * merges the track with the objects' collision meshes into one terrain and hands that to
 * PhysicsAPI. Each frame it places the golfer character and the camera around the ball.
 * logicUpdate advances particles, character animation and the camera target, and render then eases
 * the camera toward that target and draws the scene in a fixed order across a track scene manager
 * and a background scene manager. The track is split into a 4x4 grid of triangle lists, so the
 * vertical ray casts used for the ball shadow and the aiming arrow only test nearby triangles;
 * loadLevel must run first because it builds the bounds, grid and normals those casts read. A
 * static lock guards the character mesh and matrix, which placement, camera and rendering code all
 * read or rebuild.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DBoundingSphere;
import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DPrimitiveRenderer;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;
import com.talriro.minigolfcommon.engine3D.DC3DTexture;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;
import com.talriro.minigolfcommon.engine3D.DC3DVec4f;

import lanviLix.util.intVector;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

class Engine3D {
	public static final boolean USE_WAYPOINTS_CAMERA = true;

	// camera info
	public static int debugTimeDelta;
	/**
	 * Return codes of logicUpdate. EVENT_TRACK_PREVIEW_FINISHED comes only from
	 * updateCameraPreviewTarget, once the preview timer reaches CAMERA_PREVIEW_DURATION; every
	 * other path returns EVENT_NONE.
	 */
	public static final int EVENT_NONE = -1; 
	public static final int EVENT_TRACK_PREVIEW_FINISHED = 0;
	
	/**
	 * Vertical field of view given to setPerspectiveProjection for the track camera. The main menu
	 * installs its own 45 instead.
	 */
	public static final float DEFAULT_FOV = 20f;
	/**
	 * Assigned 10 and 600 in the constructor and shared by both the track projection and the main
	 * menu projection. Being static, each new Engine3D overwrites them for every user.
	 */
	public static float NEAR_CLIP;
	public static float FAR_CLIP;
	/**
	 * Camera distances in unscaled units; callers multiply by GameEngine.WORLD_SCALE. smCamDist
	 * starts at CAMERA_NEUTRAL_DIST, the preview closes from MAX to NEUTRAL, and setCameraPlay
	 * never lets its zoomed distance drop below ZOOMED_CAMERA_MIN_DIST.
	 */
	public static final float ZOOMED_CAMERA_MIN_DIST = 540;
	public static final float CAMERA_MIN_DIST = 650;
	public static final float CAMERA_NEUTRAL_DIST = 900;
	public static final float CAMERA_MAX_DIST = 1200;
	/**
	 * Preview length, in the same units as the dt handed to logicUpdate. The preview parameter is
	 * timer / 3000, so at 1500 the preview is halfway (t = 0.5).
	 */
	private static final int CAMERA_PREVIEW_DURATION = 3000;
	public static final boolean DEBUG_WAYPOINTS_CAMERA = false;
	public static final boolean DEBUG_PREVIEW_CAMERA = false;
	public static final boolean LOAD_TEST_EXPORT = false;

	DC3DPrimitiveRenderer mPrimitiveRenderer;
	
	/**
	 * Light direction used by getLightScale. With 0.707 in x and -0.707 in z, it is roughly unit
	 * length and lies in the horizontal plane.
	 */
	private static final float LIGHT_X = 0.707f; 
	private static final float LIGHT_Y = 0f;
	private static final float LIGHT_Z = -0.707f; 

	/**
	 * The squared drag length, tracked in m_squaredDistance, must exceed this before
	 * updateCharacter turns the golfer toward the aim in game state 5. A drag offset of (1, 0, 1)
	 * gives exactly 2 and does not qualify.
	 */
	private static final float MINIMUM_SQUARED_DISTANCE = 2;
	
	// track partition values: a track gets partitioned into these many parts
	private static final int TRACK_PARTITION_SIZE = 4;

	
	// partition = subdivide the level into tiles for faster collision check (less triangles)
	// this is the total number of partitions:
	private static final int NUM_PARTITIONS = TRACK_PARTITION_SIZE * TRACK_PARTITION_SIZE; 

	/**
	 * Length of mTrackSigns and of the resource list in initTrackSigns. addPropsToScene indexes
	 * the signs with MapScreen.getCurrentChallengeLevelIndex(), so that index must stay below this
	 * count.
	 */
	private static final int NUMBER_OF_TRACK_SIGNS = 7;

	/**
	 * Slot numbers in smParticleSystems. initializeParticles fills all five slots, and
	 * TOTAL_PARTICLE_SYSTEMS bounds the loops in setupParticles, resetParticles, updateParticles
	 * and renderParticles.
	 */
	public static final int PARTICLE_SYSTEM_BALL_TRAIL = 0;
	public static final int PARTICLE_SYSTEM_DUST_CLOUD = 1;
	public static final int PARTICLE_SYSTEM_BALL_FIRE_TRAIL = 2;
	public static final int PARTICLE_SYSTEM_PICKUP_STARS = 3;
	public static final int PARTICLE_SYSTEM_LASER_SPARKS = 4;
	public static final int TOTAL_PARTICLE_SYSTEMS = 5;
	/**
	 * Static, so constructing another Engine3D replaces the systems, and each system is bound to
	 * the scene manager of the instance that built it.
	 */
	private static ParticleSystem[] smParticleSystems;
	/**
	 * Preview state. The start angle is the chosen play yaw plus half a turn. The timer
	 * accumulates dt in updateCameraPreviewTarget until it reaches CAMERA_PREVIEW_DURATION.
	 */
	private static float mCameraPreviewStartAngle;	
	private static int mCameraPreviewTimer;
	private MousePicker mMousePicker = new MousePicker();

	// temporaries
	public static DC3DVec4f mTempVec = new DC3DVec4f();
	/**
	 * Scratch objects shared through static fields. loadLevel overwrites mTempTransform and
	 * mTempVec for every collision vertex, and addPropsToScene overwrites mTempBounds for every
	 * prop, so their contents are valid only until the next such use.
	 */
	public static float[] mTempFloat4 = new float[4];
	public static DC3DBoundingSphere mTempBounds = new DC3DBoundingSphere();
	public static DC3DTransform mTempTransform = new DC3DTransform();
	public static float sm_hackAngle = 0.6f;
	int ballTurn;
		
	// time
	private int mTime = 0;
	
	/**
	 * For each grid tile, the numbers of the track triangles that have at least one vertex inside
	 * that tile, or null when there are none. buildPartitionedIndices writes it and
	 * verticalLineIntersectionPoint reads it. Triangle numbers are stored as short.
	 */
	private short[][] mPartitionedIndices = new short[NUM_PARTITIONS][];
	
	// input
	public float mPowerPcg;
	/**
	 * mPanX and mPanY are pan offsets used by setCameraPlay only in game state 15: mPanY lowers
	 * the camera and mPanX slides it sideways. mPowerPcg above is written by renderAimingArrow.
	 */
	public float mPanX;
	public float mPanY;
	/**
	 * When set, the next updateCharacter call first re-picks the waypoint nearest the ball and
	 * then re-places the golfer, whatever the ball state is. That call also clears the flag.
	 */
	public boolean mForceCharacterMovement;

	
	// camera
	private float mCamX;
	/**
	 * mCam* is the pose actually given to the scene camera. setCamera's helpers write the target
	 * into mNewCam*, and interpolateCamera blends from the applied pose toward the target.
	 */
	private float mCamY;
	private float mCamZ;
	private float mCamLookX;
	private float mCamLookY;
	private float mCamLookZ;
	private float mCamUpX;
	private float mCamUpY;
	private float mCamUpZ;
	private float mNewCamX;
	private float mNewCamY;
	private float mNewCamZ;
	private float mNewCamLookX;
	private float mNewCamLookY;
	private float mNewCamLookZ;
	private float mNewCamUpX;
	private float mNewCamUpY;
	private float mNewCamUpZ;
	/**
	 * When true, interpolateCamera copies the target straight into the applied pose instead of
	 * easing toward it. setCameraPlay clears it in normal play; the preview, the versus finish,
	 * free look and game states 3, 4 and 10 set it.
	 */
	private boolean mCamInstandCut;

	// track signs, main menu camera
	DC3DMesh[] mTrackSigns = new DC3DMesh[NUMBER_OF_TRACK_SIGNS];
	/**
	 * Parameter along the main menu CameraPath. updateMainMenuCamera advances it by 0.75 per 1000
	 * of dt, and loadMainMenuProps resets it to 0.
	 */
	private float mMainMenuCameraTimer = 0;

	// ground
	private DC3DMesh mGroundMesh;

	// ball, character
	private int m_currentBallWaypoint = 0;
	/**
	 * The golfer's placement. It translates to a point 50 scaled units from the ball, then applies
	 * a 0.75 rotation about x and a heading-dependent rotation about z. renderCharacter adds world
	 * scaling when it draws the golfer.
	 */
	private DC3DTransform m_characterMatrix = new DC3DTransform();
	private DC3DTransform m_versusCharacterMatrix = new DC3DTransform();
	/**
	 * The largest squared ball-to-impulse distance seen in the current drag. It resets to -1 on
	 * any frame where none of updateCharacter's placement branches runs.
	 */
	private float m_squaredDistance = -1;
	private float[] _tempBallPosition = new float[3];
	private float[] _tempImpulseLine = new float[3];
	private float m_previewAngle = 0;
	
	/**
	 * Set by loadMainMenuProps so that the next renderMainMenu installs the 45-degree menu
	 * projection once, before it draws.
	 */
	private boolean _needsMainMenuCamera = false;
	
	// character
	private static Object _characterLock = new Object();
	/**
	 * The CharacterMesh returned by CharacterSelectionScreen for the chosen index. The static
	 * _characterLock above guards most swaps of this mesh and rebuilds of m_characterMatrix.
	 */
	private CharacterMesh m_characterMesh;
	private CharacterMesh m_versusCharacterMesh;
	/**
	 * The ball state seen on the previous updateCharacter call. updateCharacter uses it to detect
	 * the step from moving (2) to stopped (0).
	 */
	private int m_previousBallState;	
	private int smCharacterIndex = 0;

	// textures
	private DC3DTexture m_testTexture;
	
	// objects
	private BackgroundPropManager mBackgroundProps;
	/**
	 * Prop layout bytes for the current level, 42 bytes per prop in the format addPropsToScene
	 * parses.
	 */
	private byte[] mPropBytes;
		
	// ball, aiming guide
	private DC3DMesh smTestMesh; 
	public DC3DMesh smShadowMesh;
	private DC3DMesh smTrackMesh; 
	/**
	 * The x/z extent of the scaled track mesh, set by calculateTrackBounds. It defines the
	 * partition grid and the track mid-point that the preview camera starts from.
	 */
	private float mBoundMinX;
	private float mBoundMaxX;
	private float mBoundMinZ;
	private float mBoundMaxZ;
	private DC3DMesh smArrowMesh;
	private DC3DMesh smGhostArrowMesh;
	private DC3DMesh smCircleMesh;
	private DC3DMesh smCircleDragLineMesh;
	/**
	 * Grows by dt while the game state is 1 and drives the sine pulse in renderAimingCircle. It is
	 * never reset here, so the pulse keeps its phase across shots.
	 */
	private int smAimingCircleAnimationTimer;

	// vertical line intersection result
	private float mIntersectionPointX;
	/**
	 * Output of verticalLineIntersectionPoint. The bridge and loop cases in renderAimingArrow also
	 * write these fields directly. mIntersectionTriangle is -1 after a miss.
	 */
	private float mIntersectionPointY;
	private float mIntersectionPointZ;
	private int mIntersectionTriangle;

	// particle meshes
	public DC3DTexture mFireTexture;
	public DC3DMesh smFanParticleMesh;
	public DC3DMesh smMagnetParticleMesh;
	public DC3DMesh smFireflyParticleMesh;
	public DC3DMesh smFireTrapParticleMesh;
	
	// firetrap particles
	private ParticleSystemFireTrap[] smFireTrapsParticleSystems;
	/**
	 * Parallel arrays: fire-trap system i belongs to the course object at list position
	 * smFireTrapsObjectIndices[i]. smTotalFireTraps is their common length, rebuilt by
	 * setupFiretrapParticles.
	 */
	private int[] smFireTrapsObjectIndices;
	private int smTotalFireTraps;

	// other values
	private float[] mLineVertices = new float[6];
	/**
	 * Track texture resource for each theme, indexed by GameEngine.getCurrentTheme(). There are
	 * four entries, one for each main menu environment.
	 */
	private static final int[] TRACK_PIECE_TEXTURES = new int[]{ 17, 18, 19, 20 };
	

	
	/** engine 3D system **/
	private DC3DSceneManager smTrackSceneManager = new DC3DSceneManager();
	/**
	 * The background manager holds props and the course's transparent objects. The track manager
	 * holds track, ball, golfer and per-frame effects. The constructor's init calls give
	 * capacities of 500 and 120.
	 */
	private DC3DSceneManager smBackgroundSceneManager;
	private MeshNormals smTrackMeshNormals;
	/**
	 * smCamAngle is the play camera's yaw around the ball in radians. smCamDist is already
	 * multiplied by WORLD_SCALE.
	 */
	public float smCamAngle;
	public float smCamDist;
	private LookAroundCamera mLookCamera;
	private DC3DTexture smTrackPieceTex;
	public DC3DMesh smBallMesh;
	private DC3DTexture smBallTex;

	/**
	 * Prop layout bytes per theme, loaded once in the constructor. loadMainMenuProps replays them
	 * into the background scene.
	 */
	private byte[][] mMainMenuEnvironments;
	private CameraPath mMainMenuCamera;

	
	/**
	 * Builds everything that does not depend on the level. The scene managers come first, because
	 * the projection setup and the particle systems need them. Textures, the ball, props,
	 * particles, ground, character, aiming meshes and object meshes follow. Per-level data such as
	 * the track mesh and the collision terrain only arrives with loadLevel.
	 */
	Engine3D() {	
		// init scene manager
		smTrackSceneManager.init(500);
		smBackgroundSceneManager = new DC3DSceneManager();
		smBackgroundSceneManager.init(120);
		mPrimitiveRenderer = new DC3DPrimitiveRenderer(); 
		smTrackMeshNormals = new MeshNormals();
		
		// load textures
		ResourceManager.initializeTextures(this);
		
		// initialize camera 
		smCamAngle = 0.7853982f;  
		// The yaw ends at 3.15 radians, just over half a turn. Level and placement code later
		// overwrites it from the waypoints.
		smCamAngle = 3.15F;
		smCamDist = CAMERA_NEUTRAL_DIST * GameEngine.WORLD_SCALE; 
		NEAR_CLIP = 10 * 1f;
		FAR_CLIP = 600 * 1f;									
		// Needs NEAR_CLIP and FAR_CLIP assigned just above, and reads the aspect ratio from
		// GLRenderer's current width and height.
		setDefaultCameraProjection();
				
		// initialize look camera
		mLookCamera = new LookAroundCamera();
		mLookCamera.PositionCamera(500f, 500f, 500f,  0f, 0f, 0f,  0f, 1f, 0f);
		
		// init textures 
		smTrackPieceTex = new DC3DTexture();
		smBallMesh = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_BALL180);
		smBallMesh.createFromFile(bytes);
		smBallTex = new DC3DTexture();
		int rid = 2;
		ResourceManager.setTexture(smBallTex, rid);
		smBallMesh.setTexture(smBallTex);
		makeBallShadowMesh();

		// initialize props
		initBackgroundProps();
		
		// initialize particles
		initializeParticles();
		
		// load ground mesh
		initializeGroundMesh(); 

		// player character
		initializeCharacter();

		// create arrow and aiming circle
		makeArrowMesh();
		makeAimingCircle();	
		
		// object meshes
		loadObjectMeshes();
		
		/// main menu environments
		int[] MAIN_MENU_ENVIRONMENT_RIDS = new int[] {
			ResourceIDs.RID_ENVIRONMENT_MENU_CAMELOT,
			ResourceIDs.RID_ENVIRONMENT_MENU_TRANSYLVANIA,
			ResourceIDs.RID_ENVIRONMENT_MENU_PIRATE,
			ResourceIDs.RID_ENVIRONMENT_MENU_SPACE};
		// The entries follow the array order above, so a theme number of 0 to 3 passed to
		// loadMainMenuProps picks the matching environment.
		int themes = MAIN_MENU_ENVIRONMENT_RIDS.length;
		mMainMenuEnvironments = new byte[themes][];
		for(int i=0; i<themes; i++) {
			mMainMenuEnvironments[i] = Toolkit.getResourceBytes(MAIN_MENU_ENVIRONMENT_RIDS[i]);
		}
		
		// main menu camera
		mMainMenuCamera = new CameraPath();
		// Camera path for the menu fly-through. renderMainMenu samples it at mMainMenuCameraTimer.
		mMainMenuCamera.init(ResourceIDs.RID_MENU_CAMERA, ResourceIDs.RID_MENU_CAMERA_TARGET);
	}
	
	public DC3DSceneManager getTrackSceneManager() {
		return smTrackSceneManager;
	}
	
	public MousePicker getMousePicker() {
		return mMousePicker;
	}
	
	/**
	 * Reads a little-endian 16-bit value, low byte first. Bytes 0x34 then 0x12 give 0x1234. The &
	 * 0xFF masks stop Java's signed bytes from spreading sign bits into the result.
	 */
	public static short getLEShort(byte[] bytes, int offset) {
        short ret = (short) (((bytes[offset + 1] & 0xFF) << 8) | (bytes[offset] & 0xFF)); 
		return ret;
	}

	
	/**
	 * Joins four bytes, lowest address as least significant, into an int, then reinterprets those
	 * bits as an IEEE 754 float. Without the masks, a byte of 0x80 or above would set all the
	 * higher bits.
	 */
	public static  float getLEFloat(byte[] bytes, int offset) {
        int i = (bytes[offset+3]&0xFF)<<24 |
        		(bytes[offset+2]&0xFF)<<16 |
        		(bytes[offset+1]&0xFF)<<8 |
        		 bytes[offset + 0]&0xFF; 
    	final float ret = Float.intBitsToFloat(i);
		return ret;
	}
	
	/**
	 * Gives both scene managers the same perspective by copying the track camera's projection into
	 * the background camera, so props and track line up. The aspect ratio is computed at call time
	 * from GLRenderer's size.
	 */
	public void setDefaultCameraProjection() {
		smTrackSceneManager.getCamera().setPerspectiveProjection(DEFAULT_FOV, GLRenderer._width/(float)GLRenderer._height, 
				NEAR_CLIP, FAR_CLIP);
		smBackgroundSceneManager.getCamera().setProjectionTransform(
				smTrackSceneManager.getCamera().getProjectionTransform());
	}
	
	
	/**
	 * Loads the shared static meshes of each object type. updateTrackObjectTextures later
	 * retextures these same meshes with the theme texture.
	 */
	private void loadObjectMeshes() {
		ObjectBorder.loadMesh();
		ObjectMagnet.loadMesh();
		ObjectFan.loadMesh();
		ObjectKnight.loadMesh();
		ObjectSkull.loadMesh();
		ObjectGate.loadMesh();
		ObjectLaserGate.loadMesh();
		ObjectFiretrap.loadMesh();
		ObjectExtraTime.loadMesh();
		ObjectFlagPole.loadMesh();
	}
	
	
	/**
	 * Reloads only when the index actually changes. A reload through initializeCharacter also
	 * resets m_characterMatrix to just its initial rotation.
	 */
	public void setCharacterIndex(int characterIndex) {
		if (smCharacterIndex != characterIndex) {
			smCharacterIndex=characterIndex;
			initializeCharacter();
		}
	}
	
	
	/**
	 * Replaces the track, background props and physics terrain for a level index into LEVEL_RIDS.
	 * The order of steps matters: vertices are scaled first, bounds and partitions are derived
	 * from the scaled vertices, and normals and the golfer placement come last. The physics
	 * terrain is the track plus the collision meshes of object types 5, 7, 10, 12 and 13, whose
	 * triangles get material 2.
	 */
	public void loadLevel(int level) {
		m_currentBallWaypoint = 0;
		m_previewAngle = 0;
		m_characterMesh.setState(0);
		
		// Track Mesh
		smTrackMesh = new DC3DMesh(); 
		byte[] bytes = Toolkit.getResourceBytes(LEVEL_RIDS[level]);		
		smTrackMesh.createFromFile(bytes);

		// populate Background with props (re-setting prop models to level prop positions)
		if (level < LEVEL_DECORATIONS_RIDS.length) {
			// Levels beyond the decoration table, or marked -1, skip addPropsToScene. For them the
			// background graph keeps whatever nodes it already held.
			if (LEVEL_DECORATIONS_RIDS[level] != -1) { // -1 = no props
				mPropBytes = Toolkit.getResourceBytes(LEVEL_DECORATIONS_RIDS[level]);
				// The background graph is cleared and refilled inside SceneGraphLock, so code that
				// synchronizes on the same lock never sees it half-built.
				synchronized(DC3DSceneManager.SceneGraphLock) {
					addPropsToScene(mPropBytes);	
				}
			}
		}

		// BackGround
		GameEngine.getCurrentCourse().addTransparentObjectToScene(smBackgroundSceneManager);
		// Scales the vertex array in place. The mesh was created fresh above, so each load scales
		// it exactly once.
		adjustMeshScale(smTrackMesh, GameEngine.WORLD_SCALE); 

		// calculate minimum and maximum vertices
		calculateTrackBounds(smTrackMesh);

		// calculate the partition
		buildPartitionedIndices(smTrackMesh);
		
		// add objects to physics collision mesh
		float[] trackVertices;
		short[] trackIndices;
		byte[] trackMaterial;
		float[] terrainVertices; 
		short[] terrainIndices;
		byte[] terrainMaterials;
		Vector objectList = GameEngine.getCurrentCourse().getObjectList();
		int vertexIdx = 0;
		int indexIdx = 0;
		{ // calculate size of terrain
			// This first pass only counts, so the terrain arrays can be allocated at their exact
			// size. The type list in this switch must match the copy pass below, because the copy
			// writes by running index into these arrays.
			int numVertices = 0;
			int numIndices = 0;

			// first add the track
			numVertices += smTrackMesh.getNumVertices();
			numIndices += smTrackMesh.getNumIndices();

			// add the objects that have a collision mesh
			for (int i = 0; i < objectList.size(); i++) {
				ObjectGeneric obj = (ObjectGeneric) objectList.elementAt(i);
				switch (obj.mType) {
				case 5:
				case 7: // border
				case 10:
				case 12:
				case 13:
					numVertices += obj.getCollisionMesh().getNumVertices();
					numIndices += obj.getCollisionMesh().getNumIndices();
					break;
				}
			}
			terrainVertices = new float[numVertices * 3]; // x,y,z
			terrainIndices = new short[numIndices]; 
			// One material byte per triangle, so 300 indices give 100 material slots.
			terrainMaterials = new byte[numIndices / 3];
		}
		
		{ // first copy the actual level mesh
			// The track goes first, so its indices need no offset, and its triangles keep the
			// mesh's own face materials.
			trackVertices = smTrackMesh.getVertices(); 
			int numFloats = smTrackMesh.getNumVertices() * 3; 
			for (int vertex = 0; vertex < numFloats; vertex++) {
				terrainVertices[vertexIdx] = trackVertices[vertex];
				vertexIdx++;
			}
			
			trackIndices = smTrackMesh.getIndices();
			trackMaterial = smTrackMesh.getFaceMaterials();
			int numIndices2 = smTrackMesh.getNumIndices(); 
			int triangleIdx = 0;
			for (int i = 0; i < numIndices2; i+=3) {
				terrainIndices[indexIdx] = trackIndices[i];
				indexIdx++;
				terrainIndices[indexIdx] = trackIndices[i + 1];
				indexIdx++;
				terrainIndices[indexIdx] = trackIndices[i + 2];
				indexIdx++;
				terrainMaterials[triangleIdx] = trackMaterial[triangleIdx];
				triangleIdx++;
			}
		}

		// next, add the collision meshes for all the objects in the level
		for (int i = 0; i < objectList.size(); i++) {
			ObjectGeneric obj = (ObjectGeneric) objectList.elementAt(i);
			// Borders share one unit collision shape, stretched per instance after translation and
			// an optional rotation of 0.25 times mRotation about y. The stretch is 10 times the
			// border width in x, 8 in y and 4 in z, all times WORLD_SCALE.
			if (obj.mType == 7) { // border
				ObjectBorder border = (ObjectBorder)obj;
				DC3DMesh borderMesh = obj.getCollisionMesh();
				
				// vertices
				float[] borderVertices = borderMesh.getVertices();
				int numBorderVerticesFloats = borderMesh.getNumVertices() * 3; // x,y,z
				// The number of vertices already merged. Adding it to this object's local indices
				// makes them point into the merged array: with 120 track vertices, a border's
				// local index 0 becomes 120.
				int baseVertIndex = vertexIdx / 3;
				for (int vtx = 0; vtx < numBorderVerticesFloats; vtx += 3) {
					// apply object's coordinates and rotation to the collision mesh
					mTempTransform.setIdentity();
					mTempTransform.postTranslateFast(border.mX, border.mY, border.mZ);
					if (border.mRotation > 0) {
						mTempTransform.postRotate(
								0.25f * obj.mRotation,
								0,1,0);
					}
					mTempTransform.postScale(
							10 * border.getWidth() * GameEngine.WORLD_SCALE,
							8 * GameEngine.WORLD_SCALE,
							4 * GameEngine.WORLD_SCALE); 
					mTempVec.set(
							borderVertices[vtx + 0], 
							borderVertices[vtx + 1], 
							borderVertices[vtx + 2], 
							1);
					
					// transform the vertice
					mTempTransform.transform(mTempVec);

					terrainVertices[vertexIdx] = mTempVec.x;
					vertexIdx++;
					terrainVertices[vertexIdx] = mTempVec.y;
					vertexIdx++;
					terrainVertices[vertexIdx] = mTempVec.z;
					vertexIdx++;
				}

				// indices
				short[] borderIndices = borderMesh.getIndices();
				int numBorderIndices = borderMesh.getNumIndices();
				for (int idx = 0; idx < numBorderIndices; idx += 3) {
					// indexIdx / 3 is the number of the triangle about to be written, so every
					// appended object triangle gets material 2.
					terrainMaterials[indexIdx / 3] = 2;
					// Merged indices are cast to short, so the combined terrain can only address
					// vertex numbers up to 32767.
					terrainIndices[indexIdx] = (short)(borderIndices[idx + 0] + baseVertIndex);
					indexIdx++;
					terrainIndices[indexIdx] = (short)(borderIndices[idx + 1] + baseVertIndex);
					indexIdx++;
					terrainIndices[indexIdx] = (short)(borderIndices[idx + 2] + baseVertIndex);
					indexIdx++;
				}
				baseVertIndex += borderMesh.getNumVertices();
			} // end border
			else
				if (obj.mType == 10
					|| obj.mType == 12
					|| obj.mType == 5
					|| obj.mType == 13) {
					// Non-border collision objects use the same steps as borders, but with uniform
					// world scaling instead of a per-axis stretch.
					DC3DMesh objMesh = obj.getCollisionMesh();
					
					// vertices
					float[] objVertices = objMesh.getVertices();
					int numVerticesFloats = objMesh.getNumVertices() * 3; // x,y,z
					int baseVertIndex = vertexIdx / 3;
					for (int vtx = 0; vtx < numVerticesFloats; vtx += 3) {
						// apply object's coordinates and rotation to the collision mesh
						mTempTransform.setIdentity();
						mTempTransform.postTranslateFast(obj.mX, obj.mY, obj.mZ);
						if (obj.mRotation > 0) {
							mTempTransform.postRotate(
									0.25f * obj.mRotation,
									0,1,0);
						}
	
						mTempTransform.postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

						mTempVec.set(
								objVertices[vtx + 0], 
								objVertices[vtx + 1], 
								objVertices[vtx + 2], 
								1);
						
						// transform the vertice
						mTempTransform.transform(mTempVec);

						terrainVertices[vertexIdx] = mTempVec.x;
						vertexIdx++;
						terrainVertices[vertexIdx] = mTempVec.y;
						vertexIdx++;
						terrainVertices[vertexIdx] = mTempVec.z;
						vertexIdx++;
					}
	
					// indices
					short[] objIndices = objMesh.getIndices();
					int numIndices = objMesh.getNumIndices();
					for (int idx = 0; idx < numIndices; idx += 3) {
						terrainMaterials[indexIdx / 3] = 2;
						terrainIndices[indexIdx] = (short)(objIndices[idx + 0] + baseVertIndex);
						indexIdx++;
						terrainIndices[indexIdx] = (short)(objIndices[idx + 1] + baseVertIndex);
						indexIdx++;
						terrainIndices[indexIdx] = (short)(objIndices[idx + 2] + baseVertIndex);
						indexIdx++;
					}
					baseVertIndex += objMesh.getNumVertices();
			}
		}

		// The vertex count is the float count divided by three. All three arrays are passed whole,
		// since the counting pass sized them exactly.
		PhysicsAPI.setTerrainMesh(terrainVertices.length / 3, terrainVertices, 
				terrainIndices.length, terrainIndices, terrainMaterials);	

		// link
		smTrackMesh.setTexture(smTrackPieceTex);

		// normals
		smTrackMeshNormals.setMeshAndCalculateNormals(smTrackMesh);
		
		// set character actual position and angle
		setCharacterInitialPosition();
		
		// set particle systems
		setupParticles();
	}
	
	
	/**
	 * Places the golfer at the course's ball start, facing the waypoint after index 0, and chooses
	 * the opening yaw. It then primes the preview. setCameraPlay clears mCamInstandCut, so the
	 * flag is set again before interpolateCamera to snap straight to the play pose, and again
	 * afterwards so the first preview pose also snaps.
	 */
	public void startTrackPreview() {
		// character
		float t_characterOffset = 50 * GameEngine.WORLD_SCALE;

		GolfCourse course = GameEngine.getCurrentCourse();
		int nextWaypoint = course.getNextWaypoint(0);
		CameraWaypoint waypoint = (CameraWaypoint)course.mWaypoints.elementAt(nextWaypoint);

		float ballX = course.mBallStartX; 
		float ballY = course.mBallStartY;
		float ballZ = course.mBallStartZ;
		
		// Utils.aTan2 receives the x offset then the z offset from the ball to the target
		// waypoint. The result is the heading from which both the golfer's placement and the
		// camera yaw are derived.
		float angle = Utils.aTan2( 
				waypoint.mX - ballX, 
				waypoint.mZ - ballZ);

		// camera start angle start 
		final CameraWaypoint waypoint0 = (CameraWaypoint)course.mWaypoints.elementAt(0);
		// An authored waypoint angle greater than -1 overrides the computed yaw. A value of -1 or
		// less falls back to the heading.
		if (waypoint0.mAngle > -1) {
			smCamAngle = waypoint0.mAngle;
		} else {
			// Adding about pi turns the camera half a turn from the heading to the next waypoint.
			smCamAngle = 3.1415f + angle;
		}
		// camera start angle end

		float t_pct =  ((angle - - 3.1415f )/6.283f);
		// t_pct maps the heading from about [-pi, pi] onto [0, 1]; the double minus makes it angle
		// + pi. t_angle2 shifts that to [-0.5, 0.5] and becomes the rotation about z. A heading of
		// 0 gives t_pct 0.5 and t_angle2 0.
		float t_angle2 = -0.5f + t_pct;
		float t_defaultAngle = -1.57075f;
		// The golfer stands t_characterOffset from the ball, at the heading minus a quarter turn
		// (1.57075), so it stands off to one side of the line toward the waypoint.
		float t_finalAngle = t_defaultAngle + angle;
		float t_charX = t_characterOffset * (float)Math.cos(t_finalAngle);
		float t_charY = ballY;
		float t_charZ = t_characterOffset * (float)Math.sin(t_finalAngle);
		t_charX += ballX;
		t_charZ += ballZ;
		m_characterMatrix.setIdentity();			
		m_characterMatrix.postTranslate(t_charX, t_charY, t_charZ);
		m_characterMatrix.postRotate(0.75f, 1, 0, 0);
		m_characterMatrix.postRotate(-t_angle2, 0, 0, 1);		

		// Restarts the preview clock. The preview's first angle is half a turn from the yaw chosen
		// just above.
		mCameraPreviewTimer = 0;
		mCameraPreviewStartAngle = 3.1415927f + smCamAngle;		
		
		// --- setup camera preview
		setCameraPlay();
		mCamInstandCut = true;
		interpolateCamera();
		updateCameraPreviewTarget(0);
		mCamInstandCut = true;
	}
	
	
	/**
	 * Resets to waypoint 0 before placing, so setCharacterPosition aims the golfer at the waypoint
	 * that follows index 0, starting from the course's ball start.
	 */
	public void setCharacterInitialPosition() {
		GolfCourse course = GameEngine.getCurrentCourse();
		m_currentBallWaypoint=0;
		setCharacterPosition(course.mBallStartX,course.mBallStartY,course.mBallStartZ);
	}
	
	
	/**
	 * Uses the same placement maths as startTrackPreview, but aims from the given ball position at
	 * the waypoint after m_currentBallWaypoint, under _characterLock. It also forces idle state 0
	 * and overwrites smCamAngle.
	 */
	public void setCharacterPosition(float ballX, float ballY, float ballZ) {
		synchronized(_characterLock) {
			m_characterMesh.setState(0);		

			// character
			float t_characterOffset = 50 * GameEngine.WORLD_SCALE;

			GolfCourse course = GameEngine.getCurrentCourse();
			int nextWaypoint = course.getNextWaypoint(m_currentBallWaypoint);
			CameraWaypoint waypoint = (CameraWaypoint)course.mWaypoints.elementAt(nextWaypoint);

			float angle = Utils.aTan2( 
					waypoint.mX - ballX, 
					waypoint.mZ - ballZ);

			// camera start angle start 
			final CameraWaypoint waypoint0 = (CameraWaypoint)course.mWaypoints.elementAt(0);
			if (waypoint0.mAngle > -1) {
				smCamAngle = waypoint0.mAngle;
			} else {
				smCamAngle = 3.1415f + angle;
			}
			// camera start angle end

			float t_pct =  ((angle - - 3.1415f )/6.283f);
			float t_angle2 = -0.5f + t_pct;
			float t_defaultAngle = -1.57075f;
			float t_finalAngle = t_defaultAngle + angle;
			float t_charX = t_characterOffset * (float)Math.cos(t_finalAngle);
			float t_charY = ballY;
			float t_charZ = t_characterOffset * (float)Math.sin(t_finalAngle);
			t_charX += ballX;
			t_charZ += ballZ;
			m_characterMatrix.setIdentity();			
			m_characterMatrix.postTranslate(t_charX, t_charY, t_charZ);
			m_characterMatrix.postRotate(0.75f, 1, 0, 0);
			m_characterMatrix.postRotate(-t_angle2, 0, 0, 1);		
		}
	}
	
	
	/**
	 * Places the player and the opponent on opposite sides of the ball, both with the same
	 * rotations. The heading gets an extra quarter turn (1.5707964), which turns the axis between
	 * them relative to the heading to the next waypoint.
	 */
	public void setVersusCharacterPosition(float ballX, float ballY, float ballZ) {
		m_characterMesh.setState(0);		

		// character
		GolfCourse course = GameEngine.getCurrentCourse();
		int nextWaypoint = course.getNextWaypoint(0);
		CameraWaypoint waypoint = (CameraWaypoint)course.mWaypoints.elementAt(nextWaypoint);

		float angle = Utils.aTan2( 
				waypoint.mX - ballX, 
				waypoint.mZ - ballZ) + 1.5707964f;

		// camera start angle start
		final CameraWaypoint waypoint0 = (CameraWaypoint)course.mWaypoints.elementAt(0);
		if (waypoint0.mAngle > -1) {
			smCamAngle = waypoint0.mAngle;
		} else {
			smCamAngle = 3.1415927f + angle;
		}
		// camera start angle end

		float t_pct =  ((angle - - 3.1415f )/6.283f);
		float t_angle2 = -0.5f + t_pct;
		float t_defaultAngle = -1.57075f;
		float t_finalAngle = t_defaultAngle + angle;
		// Each golfer stands half of characterOffset, so 50 scaled units, from the ball. The
		// player uses +sin and +cos and the opponent uses -sin and -cos, which makes the two
		// positions mirror images through the ball.
		float characterOffset = 100 * GameEngine.WORLD_SCALE;

		// player
		float t_charX = ballX + (characterOffset/2) * (float)Math.sin(t_finalAngle);
		float t_charY = ballY;
		float t_charZ = ballZ + (characterOffset/2) * (float)Math.cos(t_finalAngle);

		// opponent
		float t_versusCharX = ballX + (-characterOffset/2) * (float)Math.sin(t_finalAngle);
		float t_versusCharY = ballY;
		float t_versusCharZ = ballZ + (-characterOffset/2) * (float)Math.cos(t_finalAngle);

		m_characterMatrix.setIdentity();			
		m_characterMatrix.postTranslate(t_charX, t_charY, t_charZ);
		m_characterMatrix.postRotate(0.75f, 1, 0, 0);
		m_characterMatrix.postRotate(-t_angle2, 0, 0, 1);

		m_versusCharacterMatrix.setIdentity();
		m_versusCharacterMatrix.postTranslate(t_versusCharX, t_versusCharY, t_versusCharZ);
		m_versusCharacterMatrix.postRotate(0.75f, 1, 0, 0);
		m_versusCharacterMatrix.postRotate(-t_angle2, 0, 0, 1);
	}

	
	/**
	 * Builds a new transform from the matrix while holding the lock. The caller keeps that copy
	 * even after the matrix is rebuilt.
	 */
	public DC3DTransform getCharacterTransform() {
		DC3DTransform copy = null;
		synchronized(_characterLock) {
			copy = new DC3DTransform(m_characterMatrix);
		}
		return copy;
	}
	
	
	/**
	 * Called by the constructor and by setCharacterIndex. It resets the matrix to only the initial
	 * x rotation, so the golfer has no translation until a set*Position method or updateCharacter
	 * places it.
	 */
	private void initializeCharacter() {
		synchronized(_characterLock) {
			m_characterMesh = CharacterSelectionScreen.getCharacter(smCharacterIndex);
			m_characterMatrix = new DC3DTransform();
			m_characterMatrix.postRotate(0.75f, 1, 0, 0); // initial rotation
			m_previousBallState = 0;
		}
	}
	

	/**
	 * Swaps the mesh to the given index and sets idle. It does not take the lock, touch the
	 * matrix, or update smCharacterIndex, so a later setCharacterIndex still compares against the
	 * earlier index.
	 */
	public void setupCharacter(int gender) {
		m_characterMesh = CharacterSelectionScreen.getCharacter(gender);
		m_characterMesh.setState(0);		
	}
	
	
	/**
	 * State 5 plays the cheer. State 6, set by startCharacterLoseAnimation, is the one
	 * updateCharacter leaves running.
	 */
	public void startCharacterCheerAnimation() {
		m_characterMesh.setState(5);
	}
	
	
	/**
	 * The opponent is character 1 when the player is character 0, and character 0 for any other
	 * player index.
	 */
	public void startVersusCharactersAnimations(int playerAnim, int npcAnim) {
		m_characterMesh = CharacterSelectionScreen.getCharacter(DCMinigolf3D.getCharacterIndex());
		m_versusCharacterMesh = CharacterSelectionScreen.getCharacter(DCMinigolf3D.getCharacterIndex() == 0 ? 1 : 0);
		m_characterMesh.setState(playerAnim);		
		m_versusCharacterMesh.setState(npcAnim);		
	}

	
	public void startCharacterLoseAnimation() {
		m_characterMesh.setState(6);
	}

	
	public void startCharacterIdleAnimation() {
		m_characterMesh.setState(0);
	}

	
	/**
	 * Chooses one of three placements per frame. When the ball has just stopped (state 2 then 0),
	 * or when forced, the golfer faces the next waypoint. While the player drags (game state 5)
	 * past the threshold, it faces the shot direction. During the computer's shot (state 11), it
	 * faces the computed impulse. Otherwise the drag maximum is cleared. logicUpdate holds
	 * _characterLock around every call.
	 */
	private void updateCharacter(int deltaTime) {
		GolfCourse course = GameEngine.getCurrentCourse();
		BallObject ball;
		int ballState;
		// Ball state and position are read together under the ball lock. The aiming branch uses
		// this snapshot; the other branches read the ball again directly.
		synchronized(GameEngine._ballLock) {
			ball = GameEngine.getBall();
			ballState = ball.getState();		
			_tempBallPosition[0] = ball.getX(); 
			_tempBallPosition[1] = ball.getY(); 
			_tempBallPosition[2] = ball.getZ(); 
		}

		synchronized(GameEngine._coordsLock) {
			_tempImpulseLine[0] =  GameEngine.getImpulseLineX(); 
			_tempImpulseLine[1] =  GameEngine.getImpulseLineY(); 
			_tempImpulseLine[2] =  GameEngine.getImpulseLineZ(); 
		}
		float tempImpulseX = _tempImpulseLine[0];
		float tempImpulseY = _tempImpulseLine[1];
		float tempImpulseZ = _tempImpulseLine[2]; 
		
		float impulseDX;
		float impulseDY;
		float impulseDZ;
		
		// The impulse point and the ball are re-read under the impulse lock to get the drag
		// vector. m_squaredDistance then keeps the largest value seen, so a drag that shortens
		// again still counts as long enough.
		synchronized(GameEngine._impulseLock) {
			impulseDX = (GameEngine.getImpulseLineX() - ball.getX());
			impulseDY = (GameEngine.getImpulseLineY() - ball.getY());
			impulseDZ = (GameEngine.getImpulseLineZ() - ball.getZ());
		}
				
		// A drag offset of (2, 0, 1) gives 5, which is above MINIMUM_SQUARED_DISTANCE (2), so the
		// golfer turns toward the aim in game state 5.
		float squaredDistance = impulseDX * impulseDX + impulseDY * impulseDY + impulseDZ * impulseDZ;  
		m_squaredDistance = m_squaredDistance < squaredDistance ? squaredDistance : m_squaredDistance;
		
		// ball just stopped: place character at next waypoint direction
		if (ballState==0 
			&& m_previousBallState==2 
			&& GameEngine.getCurrentChallengeType()!=2 
			&& GameEngine.getGameState()!=12
			|| mForceCharacterMovement) {
			// Because && binds tighter than ||, mForceCharacterMovement alone is enough to enter
			// this branch, bypassing the stopped-ball, challenge-type and game-state tests.
			if (mForceCharacterMovement) {
				updateCurrentWaypoint(ball);
			}
		
			mForceCharacterMovement = false;
				
			// character
			float t_characterOffset = 50 * GameEngine.WORLD_SCALE;

			// State 6 is the lose animation; it is left running instead of being reset to idle.
			if (m_characterMesh.getState() != 6) {
				m_characterMesh.setState(0);
			}
			// Skipped in game states 7 and 13, where setCamera frames the finished level, and on
			// courses without waypoints, where the waypoint lookups below have nothing to read.
			if (course.mTotalWayPoints > 0 && 
					(GameEngine.getGameState() != 7)
					 && GameEngine.getGameState() != 13) {
				int nextWaypoint = course.getNextWaypoint(m_currentBallWaypoint);
				CameraWaypoint waypointNext = (CameraWaypoint)course.mWaypoints.elementAt(nextWaypoint);

				float angle = Utils.aTan2( 
						waypointNext.mX - ball.getX(), 
						waypointNext.mZ - ball.getZ());

				// camera start angle start 
				final CameraWaypoint waypointCurrent= (CameraWaypoint)course.mWaypoints.elementAt(m_currentBallWaypoint);
				// The authored yaw here comes from the current waypoint, not from waypoint 0 as in
				// the placement methods.
				if (waypointCurrent.mAngle > -1) {
					smCamAngle = waypointCurrent.mAngle;
				} else {
					smCamAngle = 3.1415f + angle;
				}
				// camera start angle end

				float t_pct =  ((angle - - 3.1415f )/6.283f);
				float t_angle2 = -0.5f + t_pct;
				float t_defaultAngle = -1.57075f;
				float t_finalAngle = t_defaultAngle + angle;
				float t_charX = t_characterOffset * (float)Math.cos(t_finalAngle);
				float t_charY = ball.getY();
				float t_charZ = t_characterOffset * (float)Math.sin(t_finalAngle);
				t_charX += ball.getX();
				t_charZ += ball.getZ();
				m_characterMatrix.setIdentity();			
				m_characterMatrix.postTranslate(t_charX, t_charY, t_charZ);
				m_characterMatrix.postRotate(0.75f, 1, 0, 0);
				m_characterMatrix.postRotate(-t_angle2, 0, 0, 1);		
			}

		} else if (GameEngine.getGameState() == 5 && m_squaredDistance > MINIMUM_SQUARED_DISTANCE) {
			// place character back looking at aiming
			if (m_characterMesh.getState() != 1) {
				// setState is called only when the golfer is not already in the aiming pose 1.
				m_characterMesh.setState(1);
			}

			// character
			float t_characterOffset = 50 * GameEngine.WORLD_SCALE;

			float impulseX = _tempImpulseLine[0];
			float impulseZ = _tempImpulseLine[2];

            // direction is opposite to the current position
			float t_directionX = _tempBallPosition[0] + (_tempBallPosition[0] - impulseX); 
			// Mirroring the impulse point through the ball gives a point in the shot direction.
			// With the ball at x 10 and the impulse point at x 4, the point lands at x 16, so the
			// heading points from the ball toward 16.
			float t_directionZ = _tempBallPosition[2] + (_tempBallPosition[2] - impulseZ);

			// angle for character
			float angle = Utils.aTan2(
					t_directionX - _tempBallPosition[0],
					t_directionZ - _tempBallPosition[2]);

			float t_pct =  ((angle - - 3.1415f )/6.283f);
			float t_angle2 = -0.5f + t_pct;
			float t_defaultAngle = -1.57075f;
			float t_finalAngle = t_defaultAngle + angle;
			
            // new character position is calculated.
			float t_charX = t_characterOffset * (float)Math.cos(t_finalAngle);
			float t_charY = _tempBallPosition[1];
			float t_charZ = t_characterOffset * (float)Math.sin(t_finalAngle);
			t_charX += _tempBallPosition[0];
			t_charZ += _tempBallPosition[2];
			m_characterMatrix.setIdentity();			
			m_characterMatrix.postTranslate(t_charX, t_charY, t_charZ);
			m_characterMatrix.postRotate(0.75f, 1, 0, 0);
			m_characterMatrix.postRotate(-t_angle2, 0, 0, 1);	
			
		} else if (GameEngine.getGameState() == 11) { // during computer opponent's shot
			// place character looking at computed aiming 

			// character
			float t_characterOffset = 50 * GameEngine.WORLD_SCALE;

			// Only the horizontal direction of the computer's impulse is used. Utils.normalize
			// returns its result through Utils.tmpVecX/Y/Z, which are read straight after.
			Utils.normalize(
					GameEngine.smComputerImpulseX,
					0,
					GameEngine.smComputerImpulseZ);
			float t_directionX = Utils.tmpVecX;
			float t_directionZ = Utils.tmpVecZ;

			// angle for character
			float angle = Utils.aTan2(t_directionX,t_directionZ);

			float t_pct =  ((angle - - 3.1415f )/6.283f);
			float t_angle2 = -0.5f + t_pct;
			float t_defaultAngle = -1.57075f;
			float t_finalAngle = t_defaultAngle + angle;
			
            // new character position is calculated.
			float t_charX = t_characterOffset * (float)Math.cos(t_finalAngle);
			float t_charY = ball.getY();
			float t_charZ = t_characterOffset * (float)Math.sin(t_finalAngle);
			t_charX += ball.getX();
			t_charZ += ball.getZ();
			m_characterMatrix.setIdentity();			
			m_characterMatrix.postTranslate(t_charX, t_charY, t_charZ);
			m_characterMatrix.postRotate(0.75f, 1, 0, 0);
			m_characterMatrix.postRotate(-t_angle2, 0, 0, 1);	
		} else {
			// None of the placement cases applied, so the drag maximum goes back to -1 and the
			// next drag starts from scratch.
			m_squaredDistance = -1;
		} 

		// Taken from the locked snapshot, so on the next frame the stopped-ball test compares
		// against this frame's state.
		m_previousBallState = ballState;	
	}

	
	private void renderWaypoints(GL10 gl) {
		GolfCourse course = GameEngine.getCurrentCourse();

		for (int i = 0; i < course.mTotalWayPoints; i++) {
			CameraWaypoint waypoint = (CameraWaypoint) course.mWaypoints.elementAt(i);
			float axisSize = 100;  // use when drawing axis for waypoints
			if (i == m_currentBallWaypoint) { // current waypoint
				drawLine(gl, waypoint.mX, waypoint.mY - axisSize, waypoint.mZ,
						waypoint.mX, waypoint.mY + axisSize, waypoint.mZ, 1, 0,
						1, 5);
			} else { // other waypoints
				drawLine(gl, waypoint.mX, waypoint.mY - axisSize, waypoint.mZ,
						waypoint.mX, waypoint.mY + axisSize, waypoint.mZ, 0, 1,
						1, 5);
			}
		}
	}


	/**
	 * Only adds scene nodes; render's following renderGraph call draws them. The opponent is added
	 * only in game states 7 or 13 with challenge type 1, the same condition under which
	 * logicUpdate animates it.
	 */
	private void renderCharacter() {
		DC3DSceneNode node = smTrackSceneManager.addNode();
		node.attachMesh(m_characterMesh);
		node.getTransform().set(m_characterMatrix);
		node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

		// opponent character
		if ((GameEngine.getGameState() == 7 || GameEngine.getGameState() == 13)
				&& GameEngine.getCurrentChallengeType() == 1) {
			DC3DSceneNode nodeOpponent = smTrackSceneManager.addNode();
			nodeOpponent.attachMesh(m_versusCharacterMesh);
			nodeOpponent.getTransform().set(m_versusCharacterMatrix);
			nodeOpponent.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		}
	}


	/**
	 * All particle effects share one unit quad, side 1, centred on the origin, two triangles, with
	 * UVs inset to 0.01..0.99. Each effect gets its own mesh so it can carry its own texture. The
	 * fire-trap, firefly, fan and magnet meshes are kept in fields for later use, and five systems
	 * fill the smParticleSystems slots.
	 */
	private void initializeParticles() {
		/** Particle mesh */
		// The quad's texture coordinates
		float[] textureBuffer = {
				0.01f, 0.99f,
				0.99f, 0.99f,
				0.99f, 0.01f,
				0.01f, 0.01f
		};
		
		// The quad's geometry
		float size = 1f;
		float[] vertexBuffer = {
			-(size/2), -(size/2), 0f,
			size/2, -(size/2), 0f,
			size/2, size/2, 0f,
			-(size/2), size/2, 0f
		};
		
		// Build IndexBuffer
		short[] indexBuffer = {
			0, 1, 2, // first triangle	            
			2, 3, 0  // second triangle
		};

		// Five slots, matching TOTAL_PARTICLE_SYSTEMS.
		smParticleSystems = new ParticleSystem[5];

		// quad
		DC3DMesh particleMesh=null;
		
		// fire trail
		mFireTexture = new DC3DTexture();
		ResourceManager.setTexture(mFireTexture, 9);
		smFireTrapParticleMesh= new DC3DMesh();
		smFireTrapParticleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		smFireTrapParticleMesh.setTexture(mFireTexture);
		// The fire-trap mesh also serves as the ball fire-trail mesh, and setupFiretrapParticles
		// hands it to every trap's system.
		particleMesh = smFireTrapParticleMesh;
		smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL] = new ParticleSystemBallFireTrail(smTrackSceneManager, particleMesh);

		// ball trail
		DC3DTexture fireTexture = new DC3DTexture();
		ResourceManager.setTexture(fireTexture, 4);
		particleMesh = new DC3DMesh();
		particleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		particleMesh.setTexture(fireTexture);
		smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL] = new ParticleSystemBallTrail(smTrackSceneManager, particleMesh);
		
		// dust cloud
		DC3DTexture dustTexture = new DC3DTexture();
		ResourceManager.setTexture(dustTexture, 5);
		DC3DMesh dustParticleMesh = new DC3DMesh();
		dustParticleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		dustParticleMesh.setTexture(dustTexture);
		smParticleSystems[PARTICLE_SYSTEM_DUST_CLOUD] = new ParticleSystemDustCloud(smTrackSceneManager, dustParticleMesh);

		// pick up item effect
		DC3DTexture starTexture = new DC3DTexture();
		ResourceManager.setTexture(starTexture, 8);
		DC3DMesh starParticleMesh = new DC3DMesh();
		starParticleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		starParticleMesh.setTexture(starTexture);
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS] = new ParticleSystemPickupEffect(smTrackSceneManager, starParticleMesh);

		// firefly mesh
		DC3DTexture fireflyTexture = new DC3DTexture();
		ResourceManager.setTexture(fireflyTexture, 6);
		smFireflyParticleMesh = new DC3DMesh();
		smFireflyParticleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		smFireflyParticleMesh.setTexture(fireflyTexture);

		// laser sparks
		DC3DTexture sparkTexture = new DC3DTexture();
		ResourceManager.setTexture(sparkTexture, 7);
		DC3DMesh sparkParticleMesh = new DC3DMesh();
		sparkParticleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		sparkParticleMesh.setTexture(sparkTexture);
		smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS] = new ParticleSystemLaserSparks(smTrackSceneManager, sparkParticleMesh);
		
		// prop particles
		// The fan
		DC3DTexture fanTexture = new DC3DTexture();
		ResourceManager.setTexture(fanTexture, 14);
		smFanParticleMesh = new DC3DMesh();
		smFanParticleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		smFanParticleMesh.setTexture(fanTexture);

		// Magnet
		DC3DTexture magnetTexture = new DC3DTexture();
		ResourceManager.setTexture(magnetTexture, 15);
		smMagnetParticleMesh = new DC3DMesh();
		smMagnetParticleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		smMagnetParticleMesh.setTexture(magnetTexture);
	}
	
	/**
	 * Re-picks the waypoint nearest the ball and re-places the golfer there. Particles are reset
	 * on every call; the camera distance and the fire-trap systems are rebuilt only when newGame
	 * is true.
	 */
	public void restart(boolean newGame){
		updateCurrentWaypoint(GameEngine.getBall());
		setCharacterPosition(GameEngine.getBall().getX(), GameEngine.getBall().getY(), GameEngine.getBall().getZ());		
		
		setupParticles();
		if(newGame) 
		{
			smCamDist = CAMERA_NEUTRAL_DIST * GameEngine.WORLD_SCALE;
			
			setupFiretrapParticles();
		}
	}
	
	/**
	 * Releases the GL-side resources of the fields listed here, then hands the props to
	 * BackgroundPropManager.cleanup.
	 */
	public void cleanup() {
		GLRenderer.unregisterResource(mFireTexture);
		GLRenderer.unregisterResource(smTrackPieceTex);
		GLRenderer.unregisterResource(smBallTex);
		GLRenderer.unregisterResource(m_testTexture);
		for (DC3DMesh m : mTrackSigns) {
			GLRenderer.unregisterResource(m);
		}
		GLRenderer.unregisterResource(m_characterMesh);
		GLRenderer.unregisterResource(m_versusCharacterMesh);
		GLRenderer.unregisterResource(mGroundMesh);
		GLRenderer.unregisterResource(smArrowMesh);
		GLRenderer.unregisterResource(smBallMesh);
		GLRenderer.unregisterResource(smCircleDragLineMesh);
		GLRenderer.unregisterResource(smFanParticleMesh);
		GLRenderer.unregisterResource(smFireflyParticleMesh);
		GLRenderer.unregisterResource(smGhostArrowMesh);
		GLRenderer.unregisterResource(smMagnetParticleMesh);
		GLRenderer.unregisterResource(smFireTrapParticleMesh);
		GLRenderer.unregisterResource(smCircleMesh);
		GLRenderer.unregisterResource(smShadowMesh);
		GLRenderer.unregisterResource(smTestMesh);
		GLRenderer.unregisterResource(smTrackMesh);
		mBackgroundProps.cleanup();
	}
		
	/**
	 * Resets all five systems and leaves them disabled. updateParticles re-enables the ball
	 * effects each frame as needed, and the dust and pickup systems stay off until their start
	 * methods run.
	 */
	private void setupParticles() {
		for (int i = 0; i < TOTAL_PARTICLE_SYSTEMS; i++) {
			smParticleSystems[i].reset();
			smParticleSystems[i].restartCounters();
			smParticleSystems[i].setEnabled(false);
		}		
		
	}
	
	/**
	 * Makes two passes over the course objects. The first counts the type 11 objects so the arrays
	 * can be sized. The second builds a system for each such object, with its origin 0.5 above the
	 * object, and records its list position so updateParticles can find the object again. The
	 * object list therefore must keep its order afterwards.
	 */
	private void setupFiretrapParticles() {
		GolfCourse course = GameEngine.getCurrentCourse();
		Vector objects = course.getObjectList();
		int totalObjects = objects.size();
		smTotalFireTraps = 0;
		
		// count firetraps
		for (int i = 0; i < totalObjects; i++) {
			ObjectGeneric object = (ObjectGeneric)objects.elementAt(i);
			if (object.mType == 11) {
				smTotalFireTraps++;
			}
		}
		
		// initialize
		smFireTrapsObjectIndices = new int[smTotalFireTraps];
		int fireTrapsIndex=0;
		smFireTrapsParticleSystems = new ParticleSystemFireTrap[smTotalFireTraps];
		int idx = 0;

		for (int i = 0; i < totalObjects; i++) {
			ObjectGeneric object = (ObjectGeneric)objects.elementAt(i);

			if (object.mType == 11) {
				// create the particle system
				ParticleSystemFireTrap fireTrap = new ParticleSystemFireTrap(smTrackSceneManager, smFireTrapParticleMesh);
				fireTrap.setOrigin(object.mX, object.mY + 0.5f, object.mZ);
				fireTrap.reset();
				fireTrap.restartCounters();
				smFireTrapsParticleSystems[idx] = fireTrap;
				idx++;

				smFireTrapsObjectIndices[fireTrapsIndex++]=i;
			}
		}
	}

	
	/**
	 * Only calls reset. Unlike setupParticles it neither restarts counters nor disables the
	 * systems, and it skips empty slots.
	 */
	public void resetParticles() {
		for (int i = 0; i < TOTAL_PARTICLE_SYSTEMS; i++) {
			if (smParticleSystems[i] != null) {
				smParticleSystems[i].reset();
			}
		}
	}
	
	/**
	 * The ball effects are mutually exclusive and chosen fresh each frame: fire trail over a fire
	 * pit, sparks over a laser zone, otherwise the plain trail while the ball state is 1 or 2. The
	 * dust and pickup systems keep whatever enabled state their start methods gave them.
	 */
	private void updateParticles(int deltaTime) {	
		BallObject ball = GameEngine.getBall();

		// ball trail effect
		smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL].setEnabled(false);
		smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL].setEnabled(false);	
		smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS].setEnabled(false);
		
		if (GameEngine.isBallOnFirepit)	{ // ball is above a fire pit
			smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL].setEnabled(true);
			smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL].setOrigin(ball.getX(), ball.getY(), ball.getZ());
		} else if (GameEngine.isBallOnLaser) { // ball is above a laser zone
			smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS].setEnabled(true);
			smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS].setOrigin(ball.getX(), ball.getY(), ball.getZ());
		} else if (ball.getState() == 1 || ball.getState() == 2) {
			smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL].setEnabled(true);
			smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL].setOrigin(ball.getX(), ball.getY(), ball.getZ());
		}
		
		// update
		for (int i = 0; i < TOTAL_PARTICLE_SYSTEMS; i++) {
			if (smParticleSystems[i] != null) {
				smParticleSystems[i].update(deltaTime);
			}
		}

		for (int i =0; i<smTotalFireTraps;i++)
		{
			// Each trap system follows its object's on/off state. The cast relies on the stored
			// list position still holding an ObjectFiretrap.
			ObjectFiretrap trap=(ObjectFiretrap)GameEngine.getCurrentCourse().getObjectList().elementAt(smFireTrapsObjectIndices[i]);
			smFireTrapsParticleSystems[i].setEnabled(trap.isOn());
			smFireTrapsParticleSystems[i].update(deltaTime);
		}
	}

	
	public int getCurrentWaypoint() {
		return m_currentBallWaypoint;
	}


	/**
	 * Finds the waypoint nearest the ball in 3D by a linear scan. Only a strictly shorter distance
	 * replaces the current pick, so ties keep the lower index. With no waypoints,
	 * m_currentBallWaypoint keeps its old value.
	 */
	private void updateCurrentWaypoint(BallObject ball) {
		GolfCourse course = GameEngine.getCurrentCourse();
		if (course.mTotalWayPoints >= 1) {
			m_currentBallWaypoint = 0;

			// first waypoint
			CameraWaypoint waypoint0 = (CameraWaypoint) course.mWaypoints.elementAt(0);
			float dx = ball.getX() - waypoint0.mX;
			float dy = ball.getY() - waypoint0.mY;
			float dz = ball.getZ() - waypoint0.mZ;
			float shortestDistance = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
			
			// rest
			for (int i = 1; i < course.mTotalWayPoints; i++) {
				CameraWaypoint waypoint = (CameraWaypoint) course.mWaypoints.elementAt(i);
				dx = ball.getX() - waypoint.mX;
				dy = ball.getY() - waypoint.mY;
				dz = ball.getZ() - waypoint.mZ;
				float distanceToWaypoint = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);

				if (distanceToWaypoint < shortestDistance) {
					shortestDistance = distanceToWaypoint;
					m_currentBallWaypoint = i;
				}
			}

		}
	}
	
	
	/**
	 * Moves the preview target from the point mirrored through the track centre toward the ball.
	 * Meanwhile the camera circles half a turn and closes in from CAMERA_MAX_DIST to
	 * CAMERA_NEUTRAL_DIST. Once the accumulated time reaches the duration, it returns
	 * EVENT_TRACK_PREVIEW_FINISHED and writes no new target.
	 */
	private int updateCameraPreviewTarget(int deltaTime) {
		int returnedEvent = EVENT_NONE;

		mCameraPreviewTimer += deltaTime;
		if (mCameraPreviewTimer >= CAMERA_PREVIEW_DURATION) {
			returnedEvent = EVENT_TRACK_PREVIEW_FINISHED; 
		} else {			
			// mid-point of the level
			float midX = 0.5f * (mBoundMinX + mBoundMaxX);
			float midZ = 0.5f * (mBoundMinZ + mBoundMaxZ);
			
			// calculate position and look-at based on a t-value (ranges from 0 to 1)
			float t = 1.0f * mCameraPreviewTimer / CAMERA_PREVIEW_DURATION;

			float ballX = GameEngine.getBall().getX();
			float ballY = GameEngine.getBall().getY() + 50 * GameEngine.WORLD_SCALE;
			float ballZ = GameEngine.getBall().getZ();

			// start on the opposite side of the mid-point and move towards the ball
			midX += midX - ballX;
			// With the track centre at x 0 and the ball at x 100, the start point is x -100. At t
			// = 0 the orbit centre is there, and at t = 1 it is over the ball.
			midZ += midZ - ballZ;
			float posX = midX + (ballX - midX) * t; 
			float posY = ballY;
			float posZ = midZ + (ballZ - midZ) * t; 

			// The distance shrinks linearly: at t = 0.5 it is 1200 - 300 * 0.5 = 1050 before
			// scaling.
			float dist = CAMERA_MAX_DIST - (CAMERA_MAX_DIST - CAMERA_NEUTRAL_DIST) * t;
			dist *= GameEngine.WORLD_SCALE;
			
			// half a turn around the target during the preview
			final float realAngle = 0.4f;
			// lookY is fixed at 0.4 before normalising, which keeps a constant downward pitch
			// while the yaw sweeps pi over the preview.
			float angle = mCameraPreviewStartAngle + 3.1415927f * t;
			float lookX = (float) Math.cos(angle);
			float lookY = realAngle;
			float lookZ = (float) Math.sin(angle);
			Utils.normalize(lookX, lookY, lookZ);
			lookX = Utils.tmpVecX;
			lookY = Utils.tmpVecY;
			lookZ = Utils.tmpVecZ;
			mNewCamX = posX + dist * lookX; 
			mNewCamY = posY + dist * lookY;
			mNewCamZ = posZ + dist * lookZ;
			mNewCamLookX = -lookX;
			mNewCamLookY = -lookY;
			mNewCamLookZ = -lookZ;
			mNewCamUpX = 0; 
			mNewCamUpY = 1;
			mNewCamUpZ = 0;
			
			// done
			mCamInstandCut = true;
		}

		return returnedEvent;
	}
	
	
	/**
	 * Per-frame logic. In game state 2 it advances the preview and returns that event. In any
	 * other state it runs the golfer's animation, the swing hit, golfer placement and the camera
	 * target, and returns EVENT_NONE. render then eases the camera toward the target set here.
	 */
	public int logicUpdate(int dt) {
		GolfCourse course = GameEngine.getCurrentCourse();
		updateParticles(dt);
		BallObject ball;
		ball = GameEngine.getBall();

		int returnedEvent = -1;

		int state = GameEngine.getGameState();
		if (state == 2) {
			// animate the camera through the level
			returnedEvent = updateCameraPreviewTarget(dt);
			synchronized(_characterLock) {
				updateCharacter(dt);
			}
			// camera
			updateCamera();
			setCamera();
		} else {
			if (state == 1) {
				smAimingCircleAnimationTimer += dt;
			}
			// update current waypoint
			if (ball.getState()==0 && course.mTotalWayPoints > 0) {
				updateCurrentWaypoint(ball);
			}					

			int currentState;
			synchronized(_characterLock) {
				currentState = m_characterMesh.getState();
				// The mesh's logicUpdate result is an animation event. While the golfer is in
				// swing state 2, an event of 0 marks the hit: the ball impulse is applied at that
				// moment and the follow-through state 3 starts.
				returnedEvent = m_characterMesh.logicUpdate(dt);
			}
			switch (currentState) {
			case 2:
				if (returnedEvent == 0) { // ball hit
					GameEngine.applyImpulse();
					synchronized(_characterLock) {
						m_characterMesh.setState(3);
					}
				}
				break;
			}
			
			// update character
			synchronized(_characterLock) {
				updateCharacter(dt);
			}

			if ((GameEngine.getGameState() == 7 || GameEngine.getGameState() == 13) 
					&& GameEngine.getCurrentChallengeType() == 1) { // update versus character  
				m_versusCharacterMesh.logicUpdate(dt);
			}

			// camera
			mTime += dt;
			// mTime is clamped into 0..100; reset() sets it back to 0.
			mTime = Math.min(mTime, 100);
			mTime = Math.max(mTime, 0);
			updateCamera();
			setCamera();

			returnedEvent = EVENT_NONE;
		}
		return returnedEvent;
	}

	// helper render method
	public void drawLine(GL10 gl, float x0, float y0, float z0, float x1, float y1, float z1, float r, float g, float b) {
		// Uses the default width of 1.
		drawLine(gl, x0, y0, z0, x1, y1, z1, r, g, b, 1);
	}
	
	// helper render method
	public void drawLine(GL10 gl, float x0, float y0, float z0, float x1, float y1, float z1, float r, float g, float b, float lineWidth) {
		// Draws one segment at alpha 0.5 through the primitive renderer, reusing mLineVertices as
		// a two-vertex buffer. Rendered type 0 is passed for lines.
		mPrimitiveRenderer.setRenderedType(0);
		mPrimitiveRenderer.setLineWidth(lineWidth);
		mPrimitiveRenderer.setColor(r, g, b, 0.5f);
		
		mLineVertices[0] = x0;
		mLineVertices[1] = y0;
		mLineVertices[2] = z0;
		mLineVertices[3] = x1;
		mLineVertices[4] = y1;
		mLineVertices[5] = z1;
		mPrimitiveRenderer.renderPrimitive(gl, mLineVertices, 2);
	}

	
	public DC3DSceneManager getSceneManager() {
		return smTrackSceneManager;
	}

		
	/**
	 * Centres the ground mesh under the last waypoint, which this class uses as the hole, 10
	 * scaled units below zero and tinted with GameEngine's ground colour. The course needs at
	 * least one waypoint.
	 */
	private void renderGroundPlane() {
		GolfCourse course = GameEngine.getCurrentCourse();
		CameraWaypoint holeWaypoint = (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints-1);
		float holeX = holeWaypoint.mX;
		float holeZ = holeWaypoint.mZ;
		DC3DSceneNode node = smTrackSceneManager.addNode();
		node.attachMesh(mGroundMesh);
		node.getTransform().postTranslateFast(holeX, -10 * GameEngine.WORLD_SCALE, holeZ);
		node.setColorEnabled(true);
		node.setColor(GameEngine.getGroundColor());
	}


	/**
	 * Draw order: the track scene with ball and golfer; then a cleared, depth-sorted pass holding
	 * the ball shadow and particles; then background layers 0 and 1 after prop fading; the sorted
	 * track pass; fire traps; faded background props on layer 3; and finally the aiming aids
	 * before switching to 2D. Camera easing happens here, once per rendered frame.
	 */
	public void render(GL10 gl) {	
		smTrackSceneManager.clearGraph();
		
		// clear rendering buffers
		smTrackSceneManager.clearDepthBuffer(gl);


		// position camera
		interpolateCamera();
		// The frustum is recomputed after the eased look-at is applied, so it matches this frame's
		// view before any nodes are added.
		smTrackSceneManager.getCamera().calculateFrustum();

		// render level mesh
		renderGroundPlane();
		DC3DSceneNode node = smTrackSceneManager.addNode(); 
		node.attachMesh(smTrackMesh);

		
		int state = GameEngine.getGameState();
		
		// render the ball
		node = smTrackSceneManager.addNode();  
		node.attachMesh(smBallMesh);
		BallObject ball = GameEngine.getBall();
		float[] trn = ball.getTransform();
		node.getTransform().copyFrom(trn);
		// The ball mesh is scaled to a quarter of BALL_DIAMETER on top of the transform copied
		// from the ball.
		float scale = 0.25f * GameEngine.BALL_DIAMETER;
		node.getTransform().postScale(scale,scale,scale);
		
		// other player's ball in versus mode
		if (GameEngine.isVersusChallenge() && GameEngine.mVersusMode.mPlayerPlaying >= 0) {
			// In versus play, the other player's ball is drawn translucent (alpha 0x66) at its
			// stored position unless that player is done.
			int i = GameEngine.mVersusMode.mPlayerPlaying == 0 ? 1 : 0; // 0 or 1
			PlayerState other = GameEngine.mVersusMode.getPlayer(i);
			if (!other.isDone) {
				node = smTrackSceneManager.addNode();  
				node.attachMesh(smBallMesh);
				node.setColorEnabled(true);
				node.setColor(0x66ffffff);
				node.getTransform().postTranslateFast(
						other.mBallX, other.mBallY, other.mBallZ);
				node.getTransform().postScale(scale,scale,scale);
			}
		}
		
		// add objects to scene
		GameEngine.getCurrentCourse().renderObjects(this);
		
		// render character and opaque objects in scene
		synchronized(_characterLock) {
			// Adding the golfer node and drawing the graph happen under one lock hold, so the
			// matrix cannot be rebuilt between the two.
			renderCharacter();
			smTrackSceneManager.renderGraph(gl, 0);
		}
			
		// add shadow
		smTrackSceneManager.clearGraph();
		// Depth sorting is on for the shadow and particle pass, and turned off again once that
		// pass is drawn.
		smTrackSceneManager.doZSorting(true);
		
		// add ball shadow 
		verticalLineIntersectionPoint(ball.getX(), ball.getZ(), false, true);
		// The cast above keeps the highest surface under the ball. The shadow is drawn only when
		// that surface is below the ball, raised 1.5 scaled units above it.
		if (mIntersectionPointY < ball.getY()) {
			// position the shadow at the intersection point
			node = smTrackSceneManager.addNode(); 
			node.attachMesh(smShadowMesh);
			node.getTransform().postTranslateFast(
					mIntersectionPointX,
					mIntersectionPointY + 1.5f * GameEngine.WORLD_SCALE,
					mIntersectionPointZ);
			node.setEffect(5);			
		}
		
		// render particles
		renderParticles();
		GameEngine.getCurrentCourse().renderObjectParticles(this);

		// render transparent objects
		smBackgroundSceneManager.getCamera().setFromCamera(smTrackSceneManager.getCamera());
		// Prop fading is skipped during the preview (game state 2).
		if (GameEngine.getGameState() != 2) {
			calculateAlphaForProps();
			GameEngine.getCurrentCourse().fixObjectAlpha();
		}

		smBackgroundSceneManager.prepareForRender();
		smBackgroundSceneManager.renderGraph(gl, 0);
		smBackgroundSceneManager.renderGraph(gl, 1);
		smTrackSceneManager.renderGraph(gl, 0);
		smTrackSceneManager.doZSorting(false);
		
		//render firetrap after all transparent objects to avoid visual clipping
		renderFiretraps(gl); 

		smBackgroundSceneManager.doZSorting(true);
		// Layer 3 holds the props that calculateAlphaForProps marked as fading. They are drawn
		// last and depth sorted, after everything else.
		smBackgroundSceneManager.renderGraph(gl, 3);
		smBackgroundSceneManager.doZSorting(false);
		
		// reset scene manager
		smTrackSceneManager.clearGraph();

		// render aiming circle
		if (state == 1 || state == 5) {
			renderAimingCircle(); 
		}

		// render arrow when in power drag state
		if (state == 5) {
			// render arrow
			renderAimingArrow();
			
			// ghost arrow
			if (GameEngine.getGhostArrowAvailable()) {
				node = smTrackSceneManager.addNode(); 
				node.attachMesh(smGhostArrowMesh);
				node.setEffect(1);
			}
		}
		
		smTrackSceneManager.renderGraph(gl, 0);
		DC3DSceneManager.enter2DMode(gl);
	}

	
	float t_directionLength, t_directionLength_old;	
	/**
	 * Rebuilds smArrowMesh each frame as a ribbon that follows the ground from the ball along the
	 * shot direction. Each step samples the height under a point and emits a pair of vertices
	 * offset sideways by arrowWidth, with stripes alternating by step parity. The second-to-last
	 * step adds a wider pointer pair, and the last step adds a single tip vertex.
	 */
	private void renderAimingArrow() {
		// calculate normalized line direction
		float dx = GameEngine.getBall().getX() - GameEngine.getImpulseLineX(); 
		float dz = GameEngine.getBall().getZ() - GameEngine.getImpulseLineZ(); 
		t_directionLength = (float) Math.sqrt(dx * dx + dz * dz);
		// With the impulse point on the ball there is no direction to normalise, so nothing is
		// drawn this frame.
		if (Math.abs(t_directionLength) <= 0.0001f) { // avoid division by zero in the following line
			return;
		}
		float invLen = 1.0f / t_directionLength;
		float t_normalizedDirectionX = dx * invLen; 
		float t_normalizedDirectionZ = dz * invLen; 
		
		// normalized Y=0 perpendicular vector
		float t_normalizedPerpX = -t_normalizedDirectionZ;
		float t_normalizedPerpZ = t_normalizedDirectionX;
	
		// Power curve: a length L gives L * L / 200, and mPowerPcg divides that by 200 again. L =
		// 200 gives 200 and mPowerPcg 1.0, and the drawn arrow length becomes a quarter of that,
		// 50.
		float impulseLength = GameEngine.getUpdatedImpulseLength();
		impulseLength *= impulseLength;
		impulseLength /= 200f;
		mPowerPcg = impulseLength / 200.0f;
		
		impulseLength *= 0.25f;
		
		// About one step per 20 scaled units, plus two, capped at 20. With WORLD_SCALE 1 and
		// length 50, that is 2 + 2 = 4 steps of 12.5. The cap keeps the writes inside the
		// 82-vertex, 240-index buffers from makeArrowMesh.
		int totalSteps = (int)(impulseLength/(20 * GameEngine.WORLD_SCALE))+2;
		totalSteps = Math.min(20, totalSteps); // 20 is max
		float ratio = impulseLength/totalSteps;

		// add arrow mesh shapes along the line
		GolfCourse course = GameEngine.getCurrentCourse();
		float[] arrowVertices = smArrowMesh.getVertices();
		float[] arrowUVs = smArrowMesh.getTextureCoords();
		float[] arrowColor = smArrowMesh.getColors();
		short[] arrowIndices = smArrowMesh.getIndices();
		int vertexIndex = 0;
		int indexCounter = 0;
		float arrowWidth = 8f * GameEngine.WORLD_SCALE ;
		float gapBetweenArrowParts = 0 * GameEngine.WORLD_SCALE ;
		float elev = 10f * GameEngine.WORLD_SCALE ;
		for (int i = 0; i < totalSteps; i++) {
			float t_x = GameEngine.getBall().getX() + i * t_normalizedDirectionX * ratio;
			float t_z = GameEngine.getBall().getZ() + i * t_normalizedDirectionZ * ratio;
			
			// calculate vertical intersection point
			float prevY = mIntersectionPointY;
			boolean skip = false;
			// prevY above is the previous step's height, since mIntersectionPointY is only
			// overwritten further down. Bridges (type 100) and loops (type 101) replace the ray
			// cast. Under or in line with a bridge the arrow lies at height 0, on the bridge it
			// takes the highest surface, and inside a loop it takes the loop's y.
			if (course.hasBridge() || course.hasLoop()) {
				Vector list = course.getObjectList();
				int total = list.size();
				for (int j = 0; j < total; j++) {
					ObjectGeneric obj = (ObjectGeneric) list.elementAt(j);
					if (obj.mType == 100) { // bridge
						ObjectBridge bridge = (ObjectBridge) obj;
						if (bridge.isPointAtBridge(t_x, t_z)) {
							if (bridge.pointInLineWithBottomOfBridge(
									GameEngine.getBall().getX(), 
									GameEngine.getBall().getZ())) { // find out if beneath bridge or in line with track				
								mIntersectionPointY = 0;
								mIntersectionPointX = t_x;
								mIntersectionPointZ = t_z;
								mIntersectionTriangle = 0;
								skip = true;
								break;
							} else {
								verticalLineIntersectionPoint(t_x, t_z, false, true);					
								skip = true;
								break;
							}
							
						}
					} else if (obj.mType == 101) { // loop
						ObjectLoop loop = (ObjectLoop) obj;
						if (loop.isInLoop(t_x, t_z)) {
							mIntersectionPointY = loop.mY;
							mIntersectionPointX = t_x;
							mIntersectionPointZ = t_z;
							mIntersectionTriangle = 0;
							skip = true;
							break;
						}
					}
				}
			}
			
			if (!skip) { 
				// The normal case takes the first triangle hit, not the highest one.
				verticalLineIntersectionPoint(t_x, t_z, false, false);				
				// raise arrow if on goal
				{
					final CameraWaypoint holeWaypoint = (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints - 1);
					float distX = holeWaypoint.mX - t_x;
					float distZ = holeWaypoint.mZ - t_z;
					final float HOLE_RADIUS = 10.4516f * GameEngine.WORLD_SCALE;
					// Within 10.4516 scaled units of the hole waypoint in x/z, the sample is
					// raised by 10 scaled units.
					if (distX * distX + distZ * distZ < HOLE_RADIUS * HOLE_RADIUS) {
						mIntersectionPointY += 10 * GameEngine.WORLD_SCALE;
					}					
				}
			}

			// no triangle found: lower the arrow gradually
			if (i > 0) {
				// After a miss, the height decays to 90% of the previous step, so a miss following
				// height 20 gives 18.
				if (mIntersectionTriangle == -1) {
					mIntersectionPointY = 0.9f * prevY;
				}
			}

			// calculate light intensity based on Y differences
			float lightNormal = 1f;
			if (i > 0) {
				final float difference = Math.abs(mIntersectionPointY - prevY);
				// Steep steps are darkened. A rise equal to the step length halves the brightness,
				// and a rise of twice the step length or more gives 0.
				lightNormal = 1f - 0.5f * difference / ratio;
				lightNormal = Math.max(lightNormal, 0);
			}

			// Colours are written for the current vertex and the next one, covering both vertices
			// of a pair. On odd steps an extra pair at the same point first closes the quad opened
			// by the previous even step. The indices written after it begin the next quad, which
			// is why they reach two vertices ahead.
			if (i < totalSteps - 1) {				
				// thick line by adding extra vertices
				if (i % 2 != 0) {
					arrowColor[vertexIndex * 4 + 0] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 1] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 2] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 3] = 0.7f;
					arrowColor[vertexIndex * 4 + 4] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 5] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 6] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 7] = 0.7f;

					arrowUVs[vertexIndex * 2 + 0] = 0.4375f;
					arrowUVs[vertexIndex * 2 + 1] = 0.25f;
					arrowUVs[vertexIndex * 2 + 2] = 0.4375f;
					arrowUVs[vertexIndex * 2 + 3] = 0.75f;

					arrowVertices[vertexIndex * 3 + 0] = mIntersectionPointX 
							+ (arrowWidth) * t_normalizedPerpX  
							- t_normalizedDirectionX * gapBetweenArrowParts;
					arrowVertices[vertexIndex * 3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * elev;
					arrowVertices[vertexIndex * 3 + 2] = mIntersectionPointZ 
							+ (arrowWidth) * t_normalizedPerpZ 
							- t_normalizedDirectionZ * gapBetweenArrowParts; 
					vertexIndex++;
					arrowVertices[vertexIndex * 3 + 0] = mIntersectionPointX 
							- (arrowWidth) * t_normalizedPerpX 
							- t_normalizedDirectionX * gapBetweenArrowParts;
					arrowVertices[vertexIndex * 3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * elev;
					arrowVertices[vertexIndex * 3 + 2] = mIntersectionPointZ 
							- (arrowWidth) * t_normalizedPerpZ 
							- t_normalizedDirectionZ * gapBetweenArrowParts; 
					vertexIndex++;
					arrowIndices[indexCounter++] = (short)(vertexIndex - 1 + 2); 
					arrowIndices[indexCounter++] = (short)(vertexIndex - 2 + 2);
					arrowIndices[indexCounter++] = (short)(vertexIndex + 2);
					arrowIndices[indexCounter++] = (short)(vertexIndex + 2);
					arrowIndices[indexCounter++] = (short)(vertexIndex + 1 + 2); 
					arrowIndices[indexCounter++] = (short)(vertexIndex - 1 + 2);
				}

				// add the top vertex
				arrowColor[vertexIndex * 4 + 0] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 1] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 2] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 3] = 0.7f;
				arrowColor[vertexIndex * 4 + 4] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 5] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 6] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 7] = 0.7f;
				
				//even
				if (i % 2 == 0) {
					arrowUVs[vertexIndex * 2 + 0] = 0.0625f;
					arrowUVs[vertexIndex * 2 + 1] = 0.25f;
					arrowUVs[vertexIndex * 2 + 2] = 0.0625f;
					arrowUVs[vertexIndex * 2 + 3] = 0.75f;
			      //odd
				}
				else {
					arrowUVs[vertexIndex * 2 + 0] = 0.4375f;
					arrowUVs[vertexIndex * 2 + 1] = 0.25f;
					arrowUVs[vertexIndex * 2 + 2] = 0.4375f;
					arrowUVs[vertexIndex * 2 + 3] = 0.75f;
				}
				
				
				arrowVertices[vertexIndex * 3 + 0] = mIntersectionPointX + (arrowWidth) * t_normalizedPerpX;
				arrowVertices[vertexIndex * 3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * elev;
				arrowVertices[vertexIndex * 3 + 2] = mIntersectionPointZ + (arrowWidth) * t_normalizedPerpZ; 
				vertexIndex++;
				arrowVertices[vertexIndex * 3 + 0] = mIntersectionPointX - (arrowWidth) * t_normalizedPerpX;
				arrowVertices[vertexIndex * 3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * elev;
				arrowVertices[vertexIndex * 3 + 2] = mIntersectionPointZ - (arrowWidth) * t_normalizedPerpZ; 
				vertexIndex++;

				// add indices
				if (i % 2 == 0) {
					arrowIndices[indexCounter++] = (short)(vertexIndex - 1); 
					arrowIndices[indexCounter++] = (short)(vertexIndex - 2);
					arrowIndices[indexCounter++] = (short)vertexIndex;
					arrowIndices[indexCounter++] = (short)vertexIndex;
					arrowIndices[indexCounter++] = (short)(vertexIndex + 1); 
					arrowIndices[indexCounter++] = (short)(vertexIndex - 1);
				}
				
				// The second-to-last step adds a pair twice arrowWidth wide at the same point. The
				// final step's tip triangle joins this pair to the single tip vertex.
				if (i == totalSteps - 2) {
					arrowColor[vertexIndex * 4 + 0] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 1] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 2] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 3] = 0.7f;
					arrowColor[vertexIndex * 4 + 4] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 5] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 6] = 1f * lightNormal;
					arrowColor[vertexIndex * 4 + 7] = 0.7f;
					arrowUVs[vertexIndex * 2 + 0] = 0.5f;
					arrowUVs[vertexIndex * 2 + 1] = 1.0f;
					arrowUVs[vertexIndex * 2 + 2] = 0.5f;
					arrowUVs[vertexIndex * 2 + 3] = 0.0f;
					float pointerWidth = 2 * arrowWidth; 
					arrowVertices[vertexIndex * 3 + 0] = mIntersectionPointX + (pointerWidth) * t_normalizedPerpX;
					arrowVertices[vertexIndex * 3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * elev;
					arrowVertices[vertexIndex * 3 + 2] = mIntersectionPointZ + (pointerWidth) * t_normalizedPerpZ;	
					vertexIndex++;
					arrowVertices[vertexIndex * 3 + 0] = mIntersectionPointX - (pointerWidth) * t_normalizedPerpX;
					arrowVertices[vertexIndex * 3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * elev;
					arrowVertices[vertexIndex * 3 + 2] = mIntersectionPointZ - (pointerWidth) * t_normalizedPerpZ;	
					vertexIndex++;
				}
			} else {
				// calculate light intensity
				arrowColor[vertexIndex * 4 + 0] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 1] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 2] = 1f * lightNormal;
				arrowColor[vertexIndex * 4 + 3] = 0.7f;

				// last arrowhead vertex
				arrowUVs[vertexIndex * 2 + 0] = 1.0f;
				arrowUVs[vertexIndex * 2 + 1] = 0.5f;
				arrowVertices[vertexIndex * 3 + 0] = mIntersectionPointX;
				arrowVertices[vertexIndex * 3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * elev;
				arrowVertices[vertexIndex * 3 + 2] = mIntersectionPointZ;	
				arrowIndices[indexCounter++] = (short)(vertexIndex - 1); 
				arrowIndices[indexCounter++] = (short)(vertexIndex - 2);
				arrowIndices[indexCounter++] = (short)vertexIndex;
			}
		}
		// Only the indices written this frame are drawn; vertex slots beyond them keep older data.
		smArrowMesh.setNumIndices(indexCounter);
		
		DC3DSceneNode node = smTrackSceneManager.addNode(); 
		node.attachMesh(smArrowMesh);
		node.setColorEnabled(true);
		node.setEffect(1);
		
	}

	
	private void updateCamera() {
	}


	public boolean getCameraCut() {
		return mCamInstandCut;
	}

	
	/**
	 * Chooses the camera target for the game state: the level-finished view in states 7 and 13,
	 * with a versus variant for challenge type 1; the preview in state 2; otherwise play.
	 */
	private void setCamera() { 		
		// set camera depending on game state
		if (GameEngine.getGameState() == 7
		|| GameEngine.getGameState() == 13) {
			if (GameEngine.getCurrentChallengeType() == 1) {
				setCameraVersusLevelFinished();
			} else {
				setCameraLevelFinished();
			}
		} else if (GameEngine.getGameState() == 2) {
			setCameraPreview();
		} else {
			setCameraPlay();
		}
	}
	
	// methods to set character's state from outside
	
	
	public void prepareSwing() {
		// State 1 is the aiming pose, the same one updateCharacter sets while dragging.
		m_characterMesh.setState(1);
	}

	
	/**
	 * Powers below 0.02 are raised to 0.02 before reaching the mesh.
	 */
	public void setSwingPower(float power) {
		m_characterMesh.setSwingPower(Math.max(0.02f, power));
	}
	
	
	/**
	 * State 2 is the swing. logicUpdate watches for the mesh's hit event in this state to apply
	 * the impulse.
	 */
	public void swing() {
		m_characterMesh.setState(2);
	}

	
	public void cancelSwing() {
		synchronized(_characterLock) {
			m_characterMesh.setState(0);		
		}
	}

	
	/**
	 * Returns the mesh reference itself. The lock only orders this read against swaps made under
	 * the same lock.
	 */
	public CharacterMesh getCharacter() {
		synchronized(_characterLock) {
			return m_characterMesh;
		}
	}

	
   /**
    * Exponential easing: each call keeps 85% of the applied pose and adds 15% of the target, so
    * 0.85^n of the gap remains after n calls, about 20% after ten. In free look mode it does
    * nothing, because setCameraPlay writes the scene camera directly there.
    */
   private void interpolateCamera() {
		if (!DCMinigolf3D.lookAroundOn) { 
			//interpolate camera position
			if (mCamInstandCut) {
				mCamX = mNewCamX;
				mCamY = mNewCamY;
				mCamZ = mNewCamZ;
				mCamLookX = mNewCamLookX;
				mCamLookY = mNewCamLookY;
				mCamLookZ = mNewCamLookZ;
				mCamUpX = mNewCamUpX;
				mCamUpY = mNewCamUpY;
				mCamUpZ = mNewCamUpZ;
			} else {
				float tweenTime = 0.15f;
				float t = 0.85f;
				mCamX = t * mCamX + tweenTime * mNewCamX;
				mCamY = t * mCamY + tweenTime * mNewCamY;
				mCamZ = t * mCamZ + tweenTime * mNewCamZ;
				mCamLookX = t * mCamLookX + tweenTime * mNewCamLookX;
				mCamLookY = t * mCamLookY + tweenTime * mNewCamLookY;
				mCamLookZ = t * mCamLookZ + tweenTime * mNewCamLookZ;
				mCamUpX = t * mCamUpX + tweenTime * mNewCamUpX;
				mCamUpY = t * mCamUpY + tweenTime * mNewCamUpY;
				mCamUpZ = t * mCamUpZ + tweenTime * mNewCamUpZ;
			}
			smTrackSceneManager.getCamera().setCameraLookAt(
					mCamX, mCamY, mCamZ,
					mCamLookX, mCamLookY, mCamLookZ,
					mCamUpX, mCamUpY, mCamUpZ);				
		}
   }   
	
	/**
	 * In free look, drives the LookAroundCamera from input and copies it straight into the scene
	 * camera. Otherwise it aims from a point around the ball at yaw smCamAngle with a fixed upward
	 * component, 50 scaled units above the ball, moving closer as the ball nears the hole.
	 */
	private void setCameraPlay() {
		if(DCMinigolf3D.lookAroundOn) {
			mCamInstandCut = true;
			mLookCamera.SetViewByMouse();
			mLookCamera.MoveCamera(1.0f * DCMinigolf3D.mZoomDown);
			mLookCamera.setCamera(smTrackSceneManager.getCamera());
		}
		else
		{	
			// camera positioned based on ball
			mCamInstandCut = false;
			float ballX = GameEngine.getBall().getX();
			float ballY = GameEngine.getBall().getY();
			float ballZ = GameEngine.getBall().getZ();
			float TOP_ANGLE = .4f;
			float BOTTOM_ANGLE = .4f;
			float ratio = (smCamDist - CAMERA_MIN_DIST)/(CAMERA_MAX_DIST-CAMERA_MIN_DIST);
			// TOP_ANGLE equals BOTTOM_ANGLE, so the ratio cancels and realAngle stays 0.4.
			final float realAngle = BOTTOM_ANGLE + (TOP_ANGLE - BOTTOM_ANGLE) * ratio;

			// zoom when close to hole
			float zoom = 1;
			GolfCourse course = GameEngine.getCurrentCourse();
			CameraWaypoint holeWaypoint = (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints - 1);
			float holeX = holeWaypoint.mX;
			float holeY = holeWaypoint.mY;
			float holeZ = holeWaypoint.mZ;
			float dx = holeX - ballX;
			float dy = holeY - ballY;
			float dz = holeZ - ballZ;
			// dist is a squared distance, compared against squared thresholds. Beyond 200 scaled
			// units the zoom stays 1. Between 80 and 200 it is 0.6 + 0.4 * dist / 200², so at
			// about 141 units, where dist is half of 200², the zoom is 0.8. Inside 80 units it is
			// 0.6.
			float dist = dx * dx + dy * dy + dz * dz;
			final float ZOOM_START = 200 * GameEngine.WORLD_SCALE;
			final float ZOOM_END = 80 * GameEngine.WORLD_SCALE;
			if (dist < ZOOM_END * ZOOM_END) {
				zoom = 0.6f;
			} else if (dist < ZOOM_START * ZOOM_START) {
				zoom = 0.6f + 0.4f * dist / (ZOOM_START * ZOOM_START);
			}
			float zoomDist = smCamDist * zoom;
			// The zoomed distance never drops below ZOOMED_CAMERA_MIN_DIST scaled.
			zoomDist = Math.max(ZOOMED_CAMERA_MIN_DIST * GameEngine.WORLD_SCALE, zoomDist);
			
			float lookX = (float) Math.cos(smCamAngle);
			float lookY = realAngle;
			float lookZ = (float) Math.sin(smCamAngle);
			Utils.normalize(lookX, lookY, lookZ);
			lookX = Utils.tmpVecX;
			lookY =	Utils.tmpVecY;
			lookZ =	Utils.tmpVecZ;
			mNewCamX = ballX + zoomDist * lookX; 
			mNewCamY = ballY + zoomDist * lookY + 50 * GameEngine.WORLD_SCALE;
			mNewCamZ = ballZ + zoomDist * lookZ;
			mNewCamLookX = -lookX;
			mNewCamLookY = -lookY;
			mNewCamLookZ = -lookZ;
			mNewCamUpX = 0; 
			mNewCamUpY = 1;
			mNewCamUpZ = 0;
			
			int state = GameEngine.getGameState();

			// camera panning
			if (state == 15) {
				// Pan mode: the sideways axis is the look direction turned a quarter turn in x/z
				// and normalised. The height is then held at least 250 scaled units above the ball
				// and at most 550 scaled units in absolute terms; the upper bound is applied last.
				mNewCamY -= mPanY;
				float sideX = -mNewCamLookZ;
				float sideZ = mNewCamLookX;
				float invLen = 1.0f / (float)Math.sqrt(sideX * sideX + sideZ * sideZ);
				sideX *= invLen;
				sideZ *= invLen;
				mNewCamX += mPanX * sideX;
				mNewCamZ += mPanX * sideZ;
				mNewCamY = Math.max(GameEngine.getBall().getY() + 250 * GameEngine.WORLD_SCALE, mNewCamY);
				mNewCamY = Math.min(550 * GameEngine.WORLD_SCALE, mNewCamY);
			}
			
			// States 3 and 4 snap on the next interpolateCamera call. State 10 snaps immediately
			// by applying the target here.
			if (state == 3 || state == 4) {
				mCamInstandCut = true;
			} else if (state == 10) {
				mCamInstandCut = true;
				interpolateCamera(); // instant cut
			}
		}
	}

	
	private void setCameraPreview() {

	}
	
	public float[] getCharacterMatrix() {
		synchronized(_characterLock) {
			return m_characterMatrix.getMatrix();
		}
	}

	
	/**
	 * Derives the yaw from elements 0 and 4 of the golfer's matrix plus a quarter turn, then
	 * orbits at smCamDist with an upward component of 0.5 around a point 70 scaled units above the
	 * matrix translation in elements 12 to 14. It eases toward this target and sets the applied up
	 * vector mCamUp* to +y.
	 */
	private void setCameraLevelFinished() {
		synchronized(_characterLock) {
			// make the camera look at the character
			float t_value0 = m_characterMatrix.getMatrix()[4];
			float t_value1 = m_characterMatrix.getMatrix()[0];
			float angle = Utils.aTan2(t_value1, t_value0);
			smCamAngle = 1.57075f+angle;
			mCamInstandCut = false;

			// set camera values		
			float characterX = m_characterMatrix.getMatrix()[12];
			float characterY = m_characterMatrix.getMatrix()[13] + 70 * GameEngine.WORLD_SCALE;
			float characterZ = m_characterMatrix.getMatrix()[14];

			final float realAngle = 0.5f;
			
			float lookX = (float)Math.cos(smCamAngle);
			float lookY = realAngle;
			float lookZ = (float)Math.sin(smCamAngle);
			Utils.normalize(lookX, lookY, lookZ);
			lookX = Utils.tmpVecX;
			lookY =	Utils.tmpVecY;
			lookZ =	Utils.tmpVecZ;
			mNewCamX = characterX + smCamDist * lookX; 
			mNewCamY = characterY + smCamDist * lookY;
			mNewCamZ = characterZ + smCamDist * lookZ;
			mNewCamLookX = -lookX;
			mNewCamLookY = -lookY;
			mNewCamLookZ = -lookZ;
			mCamUpX = 0;
			mCamUpY = 1;
			mCamUpZ = 0;
		}
	}
	
	/**
	 * Puts both golfers at the course's ball start, the position setCameraVersusLevelFinished
	 * frames.
	 */
	public void setVersusCharacterEndPosition() {
		setVersusCharacterPosition(GameEngine.getCurrentCourse().mBallStartX, GameEngine.getCurrentCourse().mBallStartY, 
				GameEngine.getCurrentCourse().mBallStartZ);
	}

	
	/**
	 * The same framing as setCameraLevelFinished, but centred on the course's ball start and
	 * snapping instantly instead of easing.
	 */
	private void setCameraVersusLevelFinished() {
		synchronized(_characterLock) {
			float t_value0 = m_characterMatrix.getMatrix()[4];
			float t_value1 = m_characterMatrix.getMatrix()[0];
			float angle = Utils.aTan2(t_value1, t_value0);
			smCamAngle = 1.57075f+angle;
			mCamInstandCut = true;

			// set camera values at the ball start position
			float firstWaypointX = GameEngine.getCurrentCourse().mBallStartX;
			float firstWaypointY = GameEngine.getCurrentCourse().mBallStartY + 70 * GameEngine.WORLD_SCALE;
			float firstWaypointZ = GameEngine.getCurrentCourse().mBallStartZ;

			final float realAngle = 0.5f;
			
			float lookX = (float)Math.cos(smCamAngle);
			float lookY = realAngle;
			float lookZ = (float)Math.sin(smCamAngle);
			Utils.normalize(lookX, lookY, lookZ);
			lookX = Utils.tmpVecX;
			lookY =	Utils.tmpVecY;
			lookZ =	Utils.tmpVecZ;
			mNewCamX = firstWaypointX + smCamDist * lookX; 
			mNewCamY = firstWaypointY + smCamDist * lookY;
			mNewCamZ = firstWaypointZ + smCamDist * lookZ;
			mNewCamLookX = -lookX;
			mNewCamLookY = -lookY;
			mNewCamLookZ = -lookZ;
			mCamUpX = 0;
			mCamUpY = 1;
			mCamUpZ = 0;
		}
	}

	
	// scales all vertices of the mesh
	private void adjustMeshScale(DC3DMesh mesh, float scale) {
		// Scales the mesh's vertex array in place, so calling it twice on one mesh scales the
		// vertices twice.
		for (int i = 0; i < mesh.getNumVertices() * 3; i++) {
			mesh.getVertices()[i] *= scale;
		}
	}

	
	private void renderParticles() {
		// Effect batching is switched on around all the particle systems' render calls and
		// switched off again afterwards.
		DC3DSceneNode.setEffectBatch(true);
		
		ParticleSystem ps;
		for (int i = 0; i < TOTAL_PARTICLE_SYSTEMS; i++) {
			ps = smParticleSystems[i];
			ps.render();
		}			
		
		DC3DSceneNode.setEffectBatch(false);
	}

	
	private void renderFiretraps(GL10 gl) {
		// Fire traps are batched the same way; render calls this after the transparent passes.
		DC3DSceneNode.setEffectBatch(true);
		
		for (int i = 0; i < smTotalFireTraps; i++) {
			smFireTrapsParticleSystems[i].render(gl);
		}
		
		DC3DSceneNode.setEffectBatch(false);
	}

	/**
	 * Maps how directly a normal faces the light to a brightness from 0.5 to 0.995. The dot works
	 * out to 0.707 * (nZ - nX). A normal of (-0.707, 0, 0.707) gives 1, which is clamped to 0.99,
	 * so the result is 0.995. A normal facing away gives 0, so the result is 0.5.
	 */
	private float getLightScale(float nX, float nY, float nZ) {
		// dot product
		float dot = (-nX) * LIGHT_X
				- nY * LIGHT_Y
				- (LIGHT_Z) * nZ;

		// limit dot
		dot = Math.max(0, dot);
		dot = Math.min(0.99f, dot);

		// diffuse component only
		float ret = 0.5f * dot + 0.5f;
		return ret;
	}


	private void reset() {
		mTime = 0;
	}


	public static void DumpMem(String message) {
		// Only when Debugger.DEBUG is set: it requests a collection first, then logs total minus
		// free memory next to the message.
		if (Debugger.DEBUG) {
			System.gc();
			Runtime r = java.lang.Runtime.getRuntime();
			long mem = r.totalMemory() - r.freeMemory(); 
			Debugger.verbose(message + ": " + mem);
		}
	}

	
	// float delta
	private static final float interpolate(float start, float end, float alpha) {
		// Linear blend: alpha 0 gives start and 1 gives end. Blending from 0 to 8 at alpha 0.25
		// gives 2.
		return (end - start) * alpha + start;
	}
	
	
	/**
	 * Prop layout resource per level index, in the same order as LEVEL_RIDS. loadLevel checks this
	 * table's length and treats -1 as no props.
	 */
	private static int[] LEVEL_DECORATIONS_RIDS = new int[] {
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_3_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_3_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_3_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_05,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_05,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_06,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_05,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_06,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_07,
		
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_05,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_05,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_05,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_06,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_05,
		
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_05,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_3_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_3_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_3_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_05,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_05,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_06,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_07,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_05,
		
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_05,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_05,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_05,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_06,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_05,
};
	
	/**
	 * Track mesh resource per level index. loadLevel indexes it without a bounds check, so the
	 * level number must lie within this table.
	 */
	private static int[] LEVEL_RIDS = new int[] {
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_01,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_02,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_03,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_01,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_02,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_03,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_04,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_01,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_02,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_03,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_04,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_05,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_01,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_02,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_03,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_04,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_05,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_06,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_01,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_02,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_03,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_04,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_05,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_06,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_07,
		
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_05,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_05,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_05,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_06,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_05,
		
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_01,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_02,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_03,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_04,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_05,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_3_01,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_3_02,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_3_03,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_01,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_02,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_03,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_04,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_05,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_01,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_02,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_03,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_04,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_05,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_06,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_07,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_01,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_02,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_03,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_04,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_05,
		
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_01,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_02,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_03,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_04,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_05,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_01,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_02,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_03,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_04,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_01,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_02,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_03,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_04,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_05,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_01,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_02,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_03,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_04,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_05,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_06,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_01,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_02,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_03,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_04,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_05,
};
	

	/**
	 * Builds two triangles forming a 400 by 400 square at y 0, centred on the origin, with
	 * positions only.
	 */
	private void makeTestMesh() {
		float xRadius = 200, zRadius = 200;
		float[] vertices = new float[] {
				-xRadius, 0, -zRadius,
				-xRadius, 0,  zRadius,
				xRadius, 0, -zRadius,

				xRadius, 0, -zRadius, 
				-xRadius, 0, zRadius,
				xRadius, 0,  zRadius
		};

		float[] fs = new float[] {
				0.01f,0.01f, 0.01f,0.99f, 0.99f,0.01f, 
				0.99f,0.01f, 0.01f,0.99f, 0.99f,0.99f
		};

		smTestMesh = new DC3DMesh();
		smTestMesh.createFromArrays(vertices, null, null, vertices.length / 3);
	}

	/**
	 * A flat quad 1.5 ball diameters across, at y 0 and centred on the origin; render moves it to
	 * the surface under the ball. Its index order (0,2,1 / 2,0,3) differs from the particle quad's
	 * (0,1,2 / 2,3,0).
	 */
	private void makeBallShadowMesh() {
		// The quad's texture coordinates
		float[] textureBuffer = {
				0.01f, 0.99f,
				0.99f, 0.99f,
				0.99f, 0.01f,
				0.01f, 0.01f
		};
		
		// The quad's geometry
		float meshSize = 1.5f * GameEngine.BALL_DIAMETER;
		float[] vertexBuffer = {
			-(meshSize/2), 0, -(meshSize/2),
			 (meshSize/2), 0, -(meshSize/2),
			 (meshSize/2), 0,  (meshSize/2),
			-(meshSize/2), 0,  (meshSize/2)
		};
		
		// Build IndexBuffer
		short[] indexBuffer = {
			0, 2, 1, // first triangle	            
			2, 0, 3  // second triangle
		};

		// Create Mesh and apply texture
		DC3DTexture shadowTexture = new DC3DTexture();
		ResourceManager.setTexture(shadowTexture, 16);
		smShadowMesh = new DC3DMesh();
		smShadowMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, 4, indexBuffer, 6);
		smShadowMesh.setTexture(shadowTexture);
	}
	
	/**
	 * Buffers sized for the 20-step cap in renderAimingArrow: 82 vertices and 240 indices. Static
	 * VBOs are off for both meshes, since renderAimingArrow and copyArrowToGhost rewrite their
	 * contents after creation.
	 */
	private void makeArrowMesh() {		
		int maxVertices = 82;
		float[] vertices = new float[maxVertices * 3];
		float[] uvs = new float[maxVertices * 2];
		float[] colors = new float[maxVertices * 4];
		short[] indices = new short[240];
		
		// normal arrow
		smArrowMesh = new DC3DMesh();
		smArrowMesh.useStaticVBO(false);
		smArrowMesh.createFromIndexedArrays(vertices, uvs, colors, vertices.length / 3, indices, indices.length);

		// ghost arrow
		smGhostArrowMesh = new DC3DMesh();
		smGhostArrowMesh.useStaticVBO(false);
		smGhostArrowMesh.createFromIndexedArrays(vertices, uvs, colors, vertices.length / 3, indices, indices.length);
		DC3DTexture tex = new DC3DTexture();
		int rid = 11;
		ResourceManager.setTexture(tex, rid);
		smArrowMesh.setTexture(tex);
		smGhostArrowMesh.setTexture(tex);
	}
	
	/**
	 * Saves the current arrow as the ghost arrow, which render shows in state 5 when GameEngine
	 * reports it available.
	 */
	public void doPlayerHit() {
		copyArrowToGhost();
	}
	
	
	/**
	 * Copies the arrow's vertex, colour and UV data for its whole vertex count, and its indices
	 * for the count last set by renderAimingArrow. Every fourth colour value, the alpha, becomes
	 * 0.4, so the ghost is fainter than the arrow's 0.7.
	 */
	private void copyArrowToGhost() {
		// vertex copy
		int numVerts = smArrowMesh.getNumVertices() * 3;
		float[] vertsFrom = smArrowMesh.getVertices(); 
		float[] vertsTo = smGhostArrowMesh.getVertices(); 
		int i;
		for (i = 0; i < numVerts; i++) {
			vertsTo[i] = vertsFrom[i];
		}
		
		// color copy
		int numColors = smArrowMesh.getNumVertices() * 4;
		float[] colorsFrom = smArrowMesh.getColors();
		float[] colorsTo = smGhostArrowMesh.getColors();
		for (i = 0; i < numColors; i++) {
			colorsTo[i] = colorsFrom[i];
			if (i % 4 == 3) {
				colorsTo[i] = 0.4f;
			}
		}
		
		// uv copy
		int numUvs = smArrowMesh.getNumVertices() * 2;
		float[] uvsFrom = smArrowMesh.getTextureCoords();
		float[] uvsTo = smGhostArrowMesh.getTextureCoords();
		for (i = 0; i < numUvs; i++) {
			uvsTo[i] = uvsFrom[i];
		}
		
		// index copy
		int numIndices = smArrowMesh.getNumIndices();
		short[] indicesFrom = smArrowMesh.getIndices();
		short[] indicesTo = smGhostArrowMesh.getIndices();
		for (i = 0; i < numIndices; i++) {
			indicesTo[i] = indicesFrom[i];
		}
		
		// set the number of faces to be rendered
		smGhostArrowMesh.setNumIndices(numIndices);
	}


	/**
	 * Casts a vertical line at (x, z) against the track triangles listed for the grid tiles
	 * containing the point. With both flags false it returns the first hit; findMaximumY keeps the
	 * highest hit and findMinimumY the lowest. Results land in the mIntersection* fields. A miss
	 * sets them to (x, 0, z) with triangle -1 and returns false. It needs the normals and plane
	 * distances built by loadLevel.
	 */
	boolean verticalLineIntersectionPoint(float x, float z, boolean findMinimumY, boolean findMaximumY) {
		int numTriangles = smTrackMesh.getNumIndices() / 3;
		float[] normals = smTrackMeshNormals.getNormals();
		float[] originDistArray = smTrackMeshNormals.getOriginDistance();
		float[] vertices = smTrackMesh.getVertices();
		short[] indices = smTrackMesh.getIndices();

		if (indices == null || vertices == null || originDistArray == null || normals == null) {
			return false;
		}

		float minimum = -Float.MAX_VALUE;
		float maximum = Float.MAX_VALUE;
		boolean found = false;
		// A point on a shared tile edge falls in both tiles, so the same triangle can be tested
		// twice; that only repeats a hit.
		for (int p = 0; p < NUM_PARTITIONS; p++) {
			// only collides partitioned tiles in the x,z space
			if (mPartitionedIndices[p] != null && pointInPartition(x, z, p)) {

				for(short triIdx : mPartitionedIndices[p]) { // foreach triangle do
					// plane
					int idx = triIdx * 3;
					float nY = normals[idx + 1];
					// Near-vertical faces have nY close to 0 and would divide by almost nothing in
					// the plane solve below.
					if (Math.abs(nY) < 0.0001f) {
						continue;
					}
					float nX = normals[idx];
					float nZ = normals[idx + 2];
					float originDist = originDistArray[triIdx];
					
					// triangle
					int idx1 = triIdx * 3;
					// An index or vertex out of range ends the whole search with false, leaving
					// the intersection fields as they were before this call.
					if (idx1 + 2 >= indices.length) {
						return false;
					}
					int vertexIdx = (int)indices[idx1] * 3;
					if (vertexIdx + 2 >= vertices.length) {
						return false;
					}
					float aX = vertices[vertexIdx + 0];
					float aZ = vertices[vertexIdx + 2];
					idx1++;
					vertexIdx = (int)indices[idx1] * 3;
					if (vertexIdx + 2 >= vertices.length) {
						return false;
					}
					float bX = vertices[vertexIdx + 0];
					float bZ = vertices[vertexIdx + 2];
					idx1++;
					vertexIdx = (int)indices[idx1] * 3;
					if (vertexIdx + 2 >= vertices.length) {
						return false;
					}
					float cX = vertices[vertexIdx + 0];
					float cZ = vertices[vertexIdx + 2];

					// skip triangles whose x,z bounds don't contain the point
					if ((x < aX && x < bX && x < cX) ||
							(x > aX && x > bX && x > cX) || 
							(z < aZ && z < bZ && z < cZ) ||
							(z > aZ && z > bZ && z > cZ)) {
						continue;
					}

					// triangle heights
					int idx2 = triIdx * 3;
					if (idx2 + 2 >= indices.length) {
						return false;
					}
					int vertexIdx2 = (int)indices[idx2] * 3;
					if (vertexIdx2 + 2 >= vertices.length) {
						return false;
					}
					float aY = vertices[vertexIdx2 + 1];
					idx2++;
					int vertexIdx3 = (int)indices[idx2] * 3;
					if (vertexIdx3 + 2 >= vertices.length) {
						return false;
					}
					float bY = vertices[vertexIdx3 + 1];
					idx2++;
					int vertexIdx4 = (int)indices[idx2] * 3;
					if (vertexIdx4 + 2 >= vertices.length) {
						return false;
					}
					float cY = vertices[vertexIdx4 + 1];

					// intersection of the vertical line with the triangle's plane
					float w = nX * x + nZ * z + originDist;						
					// Solves the plane n·p + d = 0 for y at this x and z: y = -(nX·x + nZ·z + d) /
					// nY. A flat floor with n = (0, 1, 0) and d = -5 gives y = 5.
					float a = w / nY;
					float aIntY = -a;
					float aIntX = x;
					float aIntZ = z;
					float bIntY = -a;
					float bIntX = x;
					float bIntZ = z;
					float cIntY = -a;
					float cIntX = x;
					float cIntZ = z;
					
					// vectors to the current point (x,z)
					Utils.cross(
							aX - bX, aY - bY, aZ - bZ,
							aX - aIntX, aY - aIntY, aZ - aIntZ);
					// Each edge is crossed with the vector from its start to the hit point. When
					// all three cross products point the same way, meaning their pairwise dot
					// products are not negative, the point is inside the triangle.
					float aPX = Utils.tmpVecX;
					float aPY =	Utils.tmpVecY;
					float aPZ =	Utils.tmpVecZ;
					Utils.cross(
							bX - cX, bY - cY, bZ - cZ,
							bX - bIntX, bY - bIntY, bZ - bIntZ);
					float bPX = Utils.tmpVecX;
					float bPY =	Utils.tmpVecY;
					float bPZ =	Utils.tmpVecZ;
					Utils.cross(
							cX - aX, cY - aY, cZ - aZ,
							cX - cIntX, cY - cIntY, cZ - cIntZ);
					float cPX = Utils.tmpVecX;
					float cPY =	Utils.tmpVecY;
					float cPZ =	Utils.tmpVecZ;

					// use them to check if the point lays inside the triangle
					float d1 = aPX * bPX + aPY * bPY + aPZ * bPZ;
					float d2 = aPX * cPX + aPY * cPY + aPZ * cPZ;
					float d3 = bPX * cPX + bPY * cPY + bPZ * cPZ;

					// if yes (approximately because of the constant) point found
					final float constant = 0.0001f;
					// The small tolerance also accepts points lying on edges and shared vertices.
					if (d1 >= -constant && d2 >= -constant && d3 >= -constant) {
						// find the solution based on input
						if (findMinimumY == false && findMaximumY == false) {
							mIntersectionPointX = aIntX;
							mIntersectionPointY = aIntY;
							mIntersectionPointZ = aIntZ;
							mIntersectionTriangle = triIdx;
							return true;
						} else {
							// maximum starts at +Float.MAX_VALUE and tracks the lowest y so far;
							// minimum starts at -Float.MAX_VALUE and tracks the highest.
							if (findMinimumY) {
								float currentY = aIntY;
								if (currentY < maximum) {
									mIntersectionPointX = aIntX;
									mIntersectionPointY = aIntY;
									mIntersectionPointZ = aIntZ;
									mIntersectionTriangle = triIdx;
									maximum = currentY;
									found = true;
								}
							}
							if (findMaximumY) {
								float currentY = aIntY;
								if (currentY > minimum) {
									mIntersectionPointX = aIntX;
									mIntersectionPointY = aIntY;
									mIntersectionPointZ = aIntZ;
									mIntersectionTriangle = triIdx;
									minimum = currentY;
									found = true;
								}
							}
						}
					}
				}
			}
		}
		
		if (found) {
			return true;
		} else {
			mIntersectionPointX = x;
			mIntersectionPointY = 0;
			mIntersectionPointZ = z;
			mIntersectionTriangle = -1;
			return false;
		}		
	}
	
	/**
	 * Builds the aiming ring: a quad 60 scaled units wide on the ground plane. It then rewrites
	 * the same arrays into the drag line: a strip lineWidth wide running along +z from 0 to
	 * lineWidth, with turned UVs. renderAimingCircle positions, turns and stretches that strip
	 * along z.
	 */
	private void makeAimingCircle() {
		// The quad's texture coordinates
		float[] textureBuffer = {
				0.01f, 0.99f,
				0.99f, 0.99f,
				0.99f, 0.01f,
				0.01f, 0.01f
		};
		
		// The quad's geometry
		float meshSize = 60 * GameEngine.WORLD_SCALE;
		float[] vertexBuffer = {
			-(meshSize/2), 0, -(meshSize/2),
			 (meshSize/2), 0, -(meshSize/2),
			 (meshSize/2), 0,  (meshSize/2),
			-(meshSize/2), 0,  (meshSize/2)
		};
		
		// Build IndexBuffer
		short[] indexBuffer = {
			0, 2, 1, // first triangle	            
			2, 0, 3  // second triangle
		};

		// Create Mesh and apply texture
		smCircleMesh = new DC3DMesh();
		smCircleMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, vertexBuffer.length/3, indexBuffer, indexBuffer.length);
		DC3DTexture tex = new DC3DTexture();
		int rid = 12;
		ResourceManager.setTexture(tex, rid);
		smCircleMesh.setTexture(tex);
		
		// line drag mesh
		textureBuffer[0] = 0.01f;
		textureBuffer[1] = 0.01f;
		textureBuffer[2] = 0.01f;
		textureBuffer[3] = 0.99f;
		textureBuffer[4] = 0.99f;
		textureBuffer[5] = 0.99f;
		textureBuffer[6] = 0.99f;
		textureBuffer[7] = 0.01f;
		float lineWidth = 20 * GameEngine.WORLD_SCALE;
		vertexBuffer[0] = -(lineWidth/2);
		vertexBuffer[1] = 0;
		vertexBuffer[2] = 0;
		vertexBuffer[3] = lineWidth/2;
		vertexBuffer[4] = 0;
		vertexBuffer[5] = 0;
		vertexBuffer[6] = lineWidth/2;
		vertexBuffer[7] = 0;
		vertexBuffer[8] = lineWidth;
		vertexBuffer[9] = -(lineWidth/2);
		vertexBuffer[10] = 0;
		vertexBuffer[11] = lineWidth;
		
		smCircleDragLineMesh = new DC3DMesh();
		smCircleDragLineMesh.createFromIndexedArrays(vertexBuffer, textureBuffer, null, vertexBuffer.length/3, indexBuffer, indexBuffer.length);
		tex = new DC3DTexture();
		rid = 13;
		ResourceManager.setTexture(tex, rid);
		smCircleDragLineMesh.setTexture(tex);
	}


	/**
	 * Adds the aiming ring at the ball, pulsing with s = sin(0.003 * timer): the size in x and z
	 * is 1 + 0.05·s and the alpha is 200 + 30·s. A timer of 524 gives s about 1, so the ring is
	 * scaled 1.05 with alpha 230.
	 */
	private void renderAimingCircle() {
		if (DEBUG_WAYPOINTS_CAMERA == false && DEBUG_PREVIEW_CAMERA == false) {
			boolean specialDraw = GameEngine.getGameState() == 5;
			if (!specialDraw) {		
				DC3DSceneNode node = smTrackSceneManager.addNode(); 
				node.attachMesh(smCircleMesh);
				node.setEffect(1);
				node.setColorEnabled(true);
				int alpha;
				float scale;
				if (specialDraw) {
					scale = 0;
					alpha = (int) 0x00b2;
				} else {
					scale = (float) Math.sin(0.003f * smAimingCircleAnimationTimer);
					alpha = (int)(200 + 30.0f * scale);
				}
				node.setColor( alpha << 24 | 0x00ffffff);
				node.getTransform().postTranslate(GameEngine.getBall().getX(), GameEngine.getBall().getY(), GameEngine.getBall().getZ());
				node.getTransform().postScale(1f + 0.05f * scale, 1, 1f + 0.05f * scale);
				
				// tail line
				float ballX = 0;
				float ballY = 0;
				float fingerX = 0;
				float fingerY = 0;
				boolean tailVisible = false;
				float dist = 0;
				final float CIRCLE_DIST = 30 * GameEngine.WORLD_SCALE;
				if (specialDraw) {
					ballX = GameEngine.getBall().getX();
					ballY = GameEngine.getBall().getZ();
					MousePicker picker = getMousePicker();
					picker.unprojectPoint(
							GLRenderer.scaleToCurrentX(GameEngine.mPressX), 
							GLRenderer.scaleToCurrentY(GameEngine.mPressY),    
							GLRenderer._width, 
							GLRenderer._height,
							getTrackSceneManager().getCamera(), 
							GameEngine.getBall().getY());
					fingerX = picker.getClickPointX();
					fingerY = picker.getClickPointZ();
					float dx = fingerX - ballX;
					float dy = fingerY - ballY;
					dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (dist >= CIRCLE_DIST) {
						tailVisible = true;
					}
					dist = Math.min(dist * 1.05f, 40);
				}
				if (tailVisible) {
					float angle = Utils.aTan2(fingerX - ballX, fingerY - ballY);
					for (angle -= 4.71238898038469 /*270*/; angle < 0; angle += 6.283185307179586 /*360*/){}
					
					// attach tail line mesh
					node = smTrackSceneManager.addNode(); 
					node.attachMesh(smCircleDragLineMesh);
					node.setEffect(1);
					node.setColorEnabled(true);
					node.setColor(0xd2ffffff);
					
					// set node transformation
					node.getTransform().postTranslateFast(GameEngine.getBall().getX(), GameEngine.getBall().getY(), GameEngine.getBall().getZ());
					node.getTransform().postRotate(-0.5f * angle / 3.1415927f + 0.5f, 0,1,0);
					node.getTransform().postTranslate(0, 0, CIRCLE_DIST);					
					node.getTransform().postScale(1, 1, ((dist - CIRCLE_DIST)) * GameEngine.WORLD_SCALE);
				}
			}
		}
	}
	
	
	/**
	 * Scans every vertex for the x/z extremes. With no vertices, the minimums stay at
	 * +Float.MAX_VALUE and the maximums at -Float.MAX_VALUE.
	 */
	private void calculateTrackBounds(DC3DMesh trackMesh) {
		int vertexCount = trackMesh.getNumVertices();
		float[] vertices = trackMesh.getVertices();
		mBoundMinX = Float.MAX_VALUE;
		mBoundMaxX = -Float.MAX_VALUE;
		mBoundMinZ = Float.MAX_VALUE;
		mBoundMaxZ = -Float.MAX_VALUE;
		float x, z;
		for (int i = 0; i < vertexCount * 3; i+=3) {
			x = vertices[i];
			z = vertices[i + 2];
			mBoundMinX = Math.min(x, mBoundMinX);
			mBoundMaxX = Math.max(x, mBoundMaxX);
			mBoundMinZ = Math.min(z, mBoundMinZ);
			mBoundMaxZ = Math.max(z, mBoundMaxZ);
		}
	}
	
	
	/**
	 * Loads the prop models and the track signs. Their placement comes later from addPropsToScene.
	 */
	private void initBackgroundProps() {
		mBackgroundProps = new BackgroundPropManager();
		mBackgroundProps.loadPropModels();
		initTrackSigns();
	}
	
	
	/**
	 * Fades background props that stand between the camera and the subject: the ball, or the
	 * golfer in states 7 and 13. A fadable node, one with drawing-order bit 1 set, fades when the
	 * camera-to-subject ray meets its bounding sphere and its centre is closer than 80% of the
	 * subject's squared x/z distance. The sphere test adds 5000 scaled units to the discriminant.
	 * Faded nodes move to layer 3; the others go back to opaque layer 1.
	 */
	private void calculateAlphaForProps() {
		float camX = smBackgroundSceneManager.getCamera().getCameraPosX();
		float camY = smBackgroundSceneManager.getCamera().getCameraPosY();
		float camZ = smBackgroundSceneManager.getCamera().getCameraPosZ();

		float rayX;
		float rayY;
		float rayZ;
		if (GameEngine.getGameState() != 7
			&& GameEngine.getGameState() != 13) {
			// use the ball position
			rayX = GameEngine.getBall().getX() - camX;
			rayY = GameEngine.getBall().getY() + 50 * GameEngine.WORLD_SCALE - camY;
			rayZ = GameEngine.getBall().getZ() - camZ;
		} else {
			// use the character position
			synchronized (_characterLock) {
				rayX = m_characterMatrix.getMatrix()[12] - camX;
				rayY = m_characterMatrix.getMatrix()[13] + 70 * GameEngine.WORLD_SCALE - camY;
				rayZ = m_characterMatrix.getMatrix()[14] - camZ;
			}
		}
		float distBall2 = rayX * rayX + rayZ * rayZ;
		
		//normalize this with the camera pos
		Utils.normalize(rayX, rayY, rayZ);
		rayX = Utils.tmpVecX;
		rayY = Utils.tmpVecY;
		rayZ = Utils.tmpVecZ;
		// About 1 after normalising; it still serves as the quadratic's leading term.
		float rayLengthSquared = rayX * rayX + rayY * rayY + rayZ * rayZ;
			
		final float MIN_DIST = 5000 * GameEngine.WORLD_SCALE;
		float INTERSECTION_BORDER =  5000 * GameEngine.WORLD_SCALE; // larger than actual radius
		for (int i = 0; i < smBackgroundSceneManager.getNumberOfSceneNodes(); i++) {
			DC3DSceneNode node = smBackgroundSceneManager.getSceneNode(i);
			
			// only check objects that may fade
			if ((node.getDrawingOrder() & 1) != 0) {
				DC3DBoundingSphere bounds = node.getBoundingSphere();
	
				float centerX = bounds.mX;
				float centerY = bounds.mY;
				float centerZ = bounds.mZ;
	
				float radius = bounds.mRadius;
	
				// check if ray hits the bounding sphere
				float rayCX = camX - centerX;
				float rayCY = camY - centerY;
				float rayCZ = camZ - centerZ;
				float b = 2 * (rayCX * rayX + rayCY * rayY + rayCZ * rayZ);
				float c = rayCX * rayCX + rayCY * rayCY + rayCZ * rayCZ - radius * radius;
				float disc = b * b - 4f * rayLengthSquared * c + INTERSECTION_BORDER;
				float dstX = camX - centerX;
				float dstZ = camZ - centerZ;
				float distCenter = dstX * dstX + dstZ * dstZ;
				// Compares squared x/z distances from the camera. A subject 100 away (10000) and a
				// prop centre 50 away (2500) give 0.8 * 10000 - 2500 = 5500, which is positive.
				float dist = 0.8f * distBall2 - distCenter;
				if (disc > 0 && dist > 0f) {
					// closer objects are more transparent than further away ones
					float alpha;
					alpha = 0.2f;
					// Past MIN_DIST the alpha stays 0.2. Below it the alpha rises toward 1 as dist
					// falls: at half of MIN_DIST it is 1 - 0.4 = 0.6, or 153 of 255.
					if (dist < MIN_DIST) {
						alpha = 1 - 0.8f * (dist / MIN_DIST);
					}
					int newAlpha = (int)(255f * alpha);
					node.setColorEnabled(true);
					int color = newAlpha << 24 | 0xffffff;
					node.setColor(color);
					node.setDrawingOrder(3);
				} else {
					node.setColorEnabled(false);
					node.setColor(0xffffffff);
					node.setDrawingOrder(1);
				}
			}
		}
	}	
	
	public void updateBackgroundPropTextures() {
		mBackgroundProps.updatePropTextures();
	}
	
	/**
	 * Loads the current theme's texture into smTrackPieceTex and points the track, every object
	 * mesh and all seven signs at it. The object meshes must already exist from loadObjectMeshes,
	 * and smTrackMesh from loadLevel.
	 */
	public void updateTrackObjectTextures() {
		// track piece
		int rid = TRACK_PIECE_TEXTURES[GameEngine.getCurrentTheme()];
		ResourceManager.setTexture(smTrackPieceTex, rid);
		smTrackMesh.setTexture(smTrackPieceTex);
		ObjectBorder.smMesh.setTexture(smTrackPieceTex);
		ObjectMagnet.smMesh.setTexture(smTrackPieceTex);
		ObjectFan.smMesh.setTexture(smTrackPieceTex);
		ObjectFan.smRotorMesh.setTexture(smTrackPieceTex);
		ObjectKnight.smMesh.setTexture(smTrackPieceTex);
		ObjectKnight.smMovingPartMesh.setTexture(smTrackPieceTex);
		ObjectSkull.smMesh.setTexture(smTrackPieceTex);
		ObjectSkull.smMovingPartMesh.setTexture(smTrackPieceTex);
		ObjectGate.smMesh.setTexture(smTrackPieceTex);
		ObjectGate.smMovingPartMesh.setTexture(smTrackPieceTex);
		ObjectLaserGate.smMeshOn.setTexture(smTrackPieceTex);
		ObjectLaserGate.smMeshOff.setTexture(smTrackPieceTex);
		ObjectFiretrap.smMeshOn.setTexture(smTrackPieceTex);
		ObjectFiretrap.smMeshOff.setTexture(smTrackPieceTex);
		ObjectExtraTime.smMesh.setTexture(smTrackPieceTex);
		ObjectFlagPole.smMesh.setTexture(smTrackPieceTex);
		
		//track signs
		for (int i = 0; i < NUMBER_OF_TRACK_SIGNS; i++) {
			mTrackSigns[i].setTexture(smTrackPieceTex);
		}			
	}
	
	
	// add new scene nodes according to the prop descriptions
	// uses the BackgroundPropManager -> the prop file description contains prop id, position, rotation and scale 
	private void addPropsToScene(byte[] propBytes) {
		// Each 42-byte record holds a 2-byte prop id and ten little-endian floats: position (3), a
		// rotation quaternion as w, x, y, z (4), and scale (3). Bytes after the last whole record
		// are ignored, and billboards and unknown ids are skipped. Props with effect 2 or 5 are
		// added in the second pass, after the others.
		smBackgroundSceneManager.clearGraph();
		
		// 2 passes, #1 opaque props #2 transparent props
		for (int i = 0; i < 2; i++) {
			int lumpSize = 42;
			byte[] bytes = propBytes;
			int total = bytes.length / lumpSize;
			int idx;

			for (int p = 0; p < total; p++) {
				idx = p * lumpSize;
				short propId = getLEShort(bytes, idx);
				BackgroundProp prop = mBackgroundProps.getPropById(propId);
				if (prop != null && prop.isBillBoard() == false) {
					// sort these props
					if (i == 0 && (prop.mEffect == 2
							|| prop.mEffect == 5)) {
						continue;
					}
					if (i == 1 && (prop.mEffect != 2
							&& prop.mEffect != 5)) {
						continue;
					}

					DC3DSceneNode node = smBackgroundSceneManager.addNode();
					
					if(prop.mId == 300)// prop is the current track sign
					{
						// Prop id 300 draws the sign mesh of the current challenge level instead
						// of its own mesh.
						node.attachMesh(mTrackSigns[MapScreen.getCurrentChallengeLevelIndex()]);
					}
					else
					{
						node.attachMesh(prop.mMesh);    
					}
					node.setEffect(prop.mEffect); 
					// skip the prop id
					idx += 2;

					// scaling
					node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

					// translation
					float x;
					float y;
					float z;
					x = getLEFloat(bytes, idx); idx += 4;
					y = getLEFloat(bytes, idx); idx += 4;
					z = getLEFloat(bytes, idx); idx += 4;
					// File (x, y, z) maps to (x, z - 2.5, -y), swapping y and z and negating the
					// old y. The quaternion below gets the same axis change.
					node.getTransform().postTranslate(x, z - 2.5f, -y);
				
					// rotation
					float w;
					w = getLEFloat(bytes, idx); idx += 4;
					x = getLEFloat(bytes, idx); idx += 4;
					y = getLEFloat(bytes, idx); idx += 4;
					z = getLEFloat(bytes, idx); idx += 4;
					node.getTransform().postRotateQuat(x, z, -y, w);

					// scale
					x = getLEFloat(bytes, idx); idx += 4;
					y = getLEFloat(bytes, idx); idx += 4;
					z = getLEFloat(bytes, idx); idx += 4;
					// Scale gets the same y/z swap, without any sign flip.
					node.getTransform().postScale(x, z, y);
					
					// bounding sphere and picking
					mTempBounds.calculateFromMesh(node.getMesh(), node.getTransform());
					node.setBoundingSphere(mTempBounds);
					
					// mark props that may be faded out
					if (prop.needsAlphaFading) {
						// Drawing order 1 marks the node for calculateAlphaForProps to consider
						// for fading.
						node.setDrawingOrder(1);
					}
				}
			}
		}
	}
	
	
	/**
	 * For each of the 16 tiles, lists every triangle that has at least one vertex inside that
	 * tile, so a triangle can appear in several tiles. Tiles with no triangles become null.
	 * Triangle numbers are cast to short.
	 */
	private void buildPartitionedIndices(DC3DMesh mesh) {
		int numTriangles = mesh.getNumIndices() / 3;
		short[] indices = mesh.getIndices();
		float[] vertices = mesh.getVertices();

		// The starting capacity guesses four times an even share of the triangles per tile; the
		// vector is emptied for each tile.
		intVector tmpIndices = new intVector(4 * numTriangles / NUM_PARTITIONS);
		for (int p = 0; p < NUM_PARTITIONS; p++) {
			tmpIndices.removeAllElements();
			for (int i = 0; i < numTriangles; i++) {
				// vertices
				int idx = i * 3;
				int idx1 = idx + 1;
				int vertexIdx = (int)indices[idx] * 3;
				float aX = vertices[vertexIdx + 0];
				float aZ = vertices[vertexIdx + 2];
				int idx2 = idx1 + 1;
				vertexIdx = (int)indices[idx1] * 3;
				float bX = vertices[vertexIdx + 0];
				float bZ = vertices[vertexIdx + 2];
				vertexIdx = (int)indices[idx2] * 3;
				float cX = vertices[vertexIdx + 0];
				float cZ = vertices[vertexIdx + 2];

				// add to partition if any vertex is in that tile
				if (pointInPartition(aX, aZ, p) 
						|| pointInPartition(bX, bZ, p) 
						|| pointInPartition(cX, cZ, p)) {
					tmpIndices.addElement(i);
				}
			}
			// rebuild array from vector
			if (tmpIndices.size() > 0) {
				mPartitionedIndices[p] = new short[tmpIndices.size()];
				for (int j = 0; j < tmpIndices.size(); j++) {
					mPartitionedIndices[p][j] = (short)tmpIndices.elementAt(j);
				}
			} else {
				mPartitionedIndices[p] = null;
			}
		}
	}


	/**
	 * Tiles are numbered row by row: partition 6 is row 1, column 2. Both edges are inclusive.
	 * With bounds x 0..400, dimX is 100, so column 2 covers x 200..300.
	 */
	private boolean pointInPartition(float x, float z, int partition) {
		// calculate partition
		float dimX = (mBoundMaxX - mBoundMinX) / TRACK_PARTITION_SIZE;
		float dimZ = (mBoundMaxZ - mBoundMinZ)  /TRACK_PARTITION_SIZE;
		int row = partition / TRACK_PARTITION_SIZE;
		int col = partition % TRACK_PARTITION_SIZE;
		float startX = mBoundMinX + col * dimX;
		float startZ = mBoundMinZ + row * dimZ;

		// test if point in tile
		return x >= startX && x <= startX + dimX
				&& z >= startZ && z <= startZ + dimZ;
	}
	
	
	/**
	 * Moves and enables the dust system without resetting it, unlike the pickup effect below.
	 */
	public void startDustCloudParticles(float x, float y, float z) {
		smParticleSystems[PARTICLE_SYSTEM_DUST_CLOUD].setOrigin(x, y, z);
		smParticleSystems[PARTICLE_SYSTEM_DUST_CLOUD].setEnabled(true);
	}
	
	
	/**
	 * Resets and restarts the star burst before moving and enabling it, so each pickup starts the
	 * effect fresh.
	 */
	public void startPickUpEffectParticles(float x, float y, float z) {
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].reset();
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].restartCounters();
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].setOrigin(x, y, z);
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].setEnabled(true);
	}
	
	private void initializeGroundMesh() {
		mGroundMesh = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GROUND_PLANE);
		mGroundMesh.createFromFile( bytes);
		// Scaled once at load, like the track.
		adjustMeshScale(mGroundMesh, GameEngine.WORLD_SCALE);
	}
	
	
	/**
	 * Loads all seven sign meshes; updateTrackObjectTextures gives them their texture later.
	 */
	private void initTrackSigns() {
		int[] RIDS = {
				ResourceIDs.RID_MESH_TRACK_SIGN_1,
				ResourceIDs.RID_MESH_TRACK_SIGN_2,
				ResourceIDs.RID_MESH_TRACK_SIGN_3,
				ResourceIDs.RID_MESH_TRACK_SIGN_4,
				ResourceIDs.RID_MESH_TRACK_SIGN_5,
				ResourceIDs.RID_MESH_TRACK_SIGN_6,
				ResourceIDs.RID_MESH_TRACK_SIGN_7};
		for (int i = 0; i < NUMBER_OF_TRACK_SIGNS; i++) {
			mTrackSigns[i] = new DC3DMesh();
			byte[] bytes = Toolkit.getResourceBytes(RIDS[i]);
			mTrackSigns[i].createFromFile( bytes);
		}
	}
	
	
	/**
	 * theme indexes mMainMenuEnvironments (0 to 3). The menu camera restarts from 0, and the next
	 * renderMainMenu reapplies its projection.
	 */
	public void loadMainMenuProps(int theme) {
		mMainMenuCameraTimer = 0;
		_needsMainMenuCamera = true;
		
		synchronized(DC3DSceneManager.SceneGraphLock) {
			addPropsToScene(mMainMenuEnvironments[theme]);
		}
	}
	
	
	/**
	 * Draws only the background scene, along the menu camera path. The 45-degree projection set
	 * here stays on the background camera until setDefaultCameraProjection copies the track
	 * projection back.
	 */
	public void renderMainMenu(GL10 gl) {
		
		if (_needsMainMenuCamera) { 
			smBackgroundSceneManager.getCamera().setPerspectiveProjection(45f, 
					GLRenderer._width/(float)GLRenderer._height, 
					NEAR_CLIP, FAR_CLIP);
			_needsMainMenuCamera = false;
		}
		
		
		// clear rendering buffers
		smBackgroundSceneManager.clearDepthBuffer(gl);
		
		// position
		mMainMenuCamera.positionCamera(mMainMenuCameraTimer, smBackgroundSceneManager);

		// render props
		smBackgroundSceneManager.getCamera().calculateFrustum();
		smBackgroundSceneManager.prepareForRender();
		smBackgroundSceneManager.renderGraph(gl, 0);
		smBackgroundSceneManager.renderGraph(gl, 1);

		DC3DSceneManager.enter2DMode(gl);
	}
	
	
	public void updateMainMenuCamera(int dt) {
		// With dt 1000 the path parameter grows by 0.75.
		mMainMenuCameraTimer += 0.75f * dt / 1000f;
	}
}
