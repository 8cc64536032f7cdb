/*
 * Holds the fixed table of background decoration props and loads their meshes and shared textures
 * for rendering. The constructor fills a fixed-size prop array in order, choosing theme groups by
 * version flags. loadPropModels then builds each mesh, gives it a texture through a small cache in
 * getTexture, and records billboard ids. updatePropTextures rebuilds that cache for meshes that
 * already exist, and cleanup unregisters everything. Every scan over the props stops at the first
 * null slot, so the table must stay packed from index 0.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import lanviLix.util.intVector;

public class BackgroundPropManager {
	/**
	 * Capacity of the prop table. The largest build adds 23 pirate, 32 Camelot (separator
	 * included), 30 Transylvania and 21 space entries, which is 106, so at most 14 more fit before
	 * count overflows the array.
	 */
	private static final int MAX_PROPS = 120;
	/**
	 * Number of distinct texture resources the cache can hold; mTextures and mLoadedTextures both
	 * use this length.
	 */
	private static final int MAX_TEXTURES = 40;
	
	private DC3DTexture[] mTextures = new DC3DTexture[MAX_TEXTURES];
	/**
	 * Parallel to mTextures: slot i holds the resource id loaded into mTextures[i], or RID_INVALID
	 * when the slot is free. Slots fill from index 0 upward and are only reset all together, so
	 * the first RID_INVALID marks the end of the used slots.
	 */
	public int[] mLoadedTextures = new int[MAX_TEXTURES];
	/**
	 * Packed from index 0; the first null entry ends the list for every scan except cleanup.
	 */
	private BackgroundProp[] mProps;
	/**
	 * Ids of props whose isBillBoard() was true at load time; filled only by loadPropModels, so
	 * isBillboard answers false before that call.
	 */
	private intVector mBillboards = new intVector(20);

	/**
	 * Package-private; builds only the prop table and loads no mesh or texture, which is left to
	 * loadPropModels.
	 */
	BackgroundPropManager() {
		// Initialize mLoadedTextures
		for (int i=0; i<mLoadedTextures.length; i++) {
			// Starts every cache slot as free, which getTexture needs to find an empty slot on its
			// first lookup.
			mLoadedTextures[i] = ResourceIDs.RID_INVALID;
		}
		
		// Index of the next free prop slot; each entry takes count++, so entries stay contiguous
		// whichever groups are skipped.
		int count = 0;
		mProps = new BackgroundProp[MAX_PROPS];
		
		/*************************
		 * PIRATE
		 *************************/
		if ( !Statics.IPHONE_LITE_VERSION  && !Toolkit.GetIsTrialVersion()) { // Pirate theme only in the full version
			// The pirate group takes the first 23 slots only when neither the lite flag nor the
			// trial flag is set; otherwise Camelot starts at index 0.
			mProps[count++] = new BackgroundProp(501,    ResourceIDs.RID_MESH_DECOS_PIRATE_01, 27, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(502, 	ResourceIDs.RID_MESH_DECOS_PIRATE_02, 27, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(503,    ResourceIDs.RID_MESH_DECOS_PIRATE_03, 27, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(504, 	ResourceIDs.RID_MESH_DECOS_PIRATE_04, 27, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(505, 	ResourceIDs.RID_MESH_DECOS_PIRATE_05, 27, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(506,    ResourceIDs.RID_MESH_DECOS_PIRATE_06, 27, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(507, 	ResourceIDs.RID_MESH_DECOS_PIRATE_07, 27, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(508, 	ResourceIDs.RID_MESH_DECOS_PIRATE_08, 27, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(509, 	ResourceIDs.RID_MESH_DECOS_PIRATE_09, 27, 0, 0, false, true);
			
			mProps[count++] = new BackgroundProp(510, 	ResourceIDs.RID_MESH_DECOS_PIRATE_10, 28, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(511, 	ResourceIDs.RID_MESH_DECOS_PIRATE_11, 28, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(512,    ResourceIDs.RID_MESH_DECOS_PIRATE_12, 28, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(513, 	ResourceIDs.RID_MESH_DECOS_PIRATE_13, 28, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(514, 	ResourceIDs.RID_MESH_DECOS_PIRATE_14, 28, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(515, 	ResourceIDs.RID_MESH_DECOS_PIRATE_15, 28, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(516,    ResourceIDs.RID_MESH_DECOS_PIRATE_16, 28, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(517, 	ResourceIDs.RID_MESH_DECOS_PIRATE_17, 28, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(518, 	ResourceIDs.RID_MESH_DECOS_PIRATE_18, 28, 0, 0, false, true);
			
			mProps[count++] = new BackgroundProp(519, 	ResourceIDs.RID_MESH_DECOS_PIRATE_19, 28, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(520, 	ResourceIDs.RID_MESH_DECOS_PIRATE_20, 28, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(521, 	ResourceIDs.RID_MESH_DECOS_PIRATE_21, 30, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(522, 	ResourceIDs.RID_MESH_DECOS_PIRATE_22, 30, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(523, 	ResourceIDs.RID_MESH_DECOS_PIRATE_23, 30, 0, 0, false, false);
		}
		/*************************
		 * CAMELOT
		 *************************/
		mProps[count++] = new BackgroundProp(201,   ResourceIDs.RID_MESH_DECOS_CAMELOT_01, 22, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(202,	ResourceIDs.RID_MESH_DECOS_CAMELOT_02, 22, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(203,   ResourceIDs.RID_MESH_DECOS_CAMELOT_03, 22, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(204, ResourceIDs.RID_MESH_DECOS_CAMELOT_04, 22, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(205, ResourceIDs.RID_MESH_DECOS_CAMELOT_05, 10, 5, 0, true, false);
            
		mProps[count++] = new BackgroundProp(206, ResourceIDs.RID_MESH_DECOS_CAMELOT_06, 22, 0, 0, false, true);
		mProps[count++] = new BackgroundProp(207, ResourceIDs.RID_MESH_DECOS_CAMELOT_07, 22, 0, 0, false, true);
		mProps[count++] = new BackgroundProp(208, ResourceIDs.RID_MESH_DECOS_CAMELOT_08, 22, 0, 0, false, true);
		mProps[count++] = new BackgroundProp(209, ResourceIDs.RID_MESH_DECOS_CAMELOT_09, 10, 5, 0, true, false);
		mProps[count++] = new BackgroundProp(210, ResourceIDs.RID_MESH_DECOS_CAMELOT_10, 22, 0, 0, false, true);
		mProps[count++] = new BackgroundProp(211, ResourceIDs.RID_MESH_DECOS_CAMELOT_11, 10, 5, 0, true, false);
		mProps[count++] = new BackgroundProp(212, ResourceIDs.RID_MESH_DECOS_CAMELOT_12, 22, 0, 0, false, false);
		
		mProps[count++] = new BackgroundProp(213, ResourceIDs.RID_MESH_DECOS_CAMELOT_13, 21, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(214, ResourceIDs.RID_MESH_DECOS_CAMELOT_14, 21, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(215, ResourceIDs.RID_MESH_DECOS_CAMELOT_15, 10, 5, 0, true, false);
		mProps[count++] = new BackgroundProp(216, ResourceIDs.RID_MESH_DECOS_CAMELOT_16, 21, 0, 0, false, false);		
		mProps[count++] = new BackgroundProp(217, ResourceIDs.RID_MESH_DECOS_CAMELOT_17, 10, 5, 0, true, false);
		mProps[count++] = new BackgroundProp(218, ResourceIDs.RID_MESH_DECOS_CAMELOT_18, 21, 0, 0, false, true);
		
		mProps[count++] = new BackgroundProp(219, ResourceIDs.RID_MESH_DECOS_CAMELOT_19, 10, 5, 0, true, false);
		mProps[count++] = new BackgroundProp(220, ResourceIDs.RID_MESH_DECOS_CAMELOT_20, 21, 0, 0, false, true);
		mProps[count++] = new BackgroundProp(221, ResourceIDs.RID_MESH_DECOS_CAMELOT_21, 21, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(222, ResourceIDs.RID_MESH_DECOS_CAMELOT_22, 10, 5, 0, true, false);
		
		mProps[count++] = new BackgroundProp(223, ResourceIDs.RID_MESH_DECOS_CAMELOT_23, 21, 0, 0, false, true);
		mProps[count++] = new BackgroundProp(224, ResourceIDs.RID_MESH_DECOS_CAMELOT_24, 10, 5, 0, true, false);
		mProps[count++] = new BackgroundProp(225, ResourceIDs.RID_MESH_DECOS_CAMELOT_25, 21, 0, 0, false, true);

		mProps[count++] = new BackgroundProp(226, ResourceIDs.RID_MESH_DECOS_CAMELOT_26, 10, 5, 0, true, false);
		mProps[count++] = new BackgroundProp(227, ResourceIDs.RID_MESH_DECOS_CAMELOT_27, 21, 0, 0, false, true);
		mProps[count++] = new BackgroundProp(228, ResourceIDs.RID_MESH_DECOS_CAMELOT_28, 22, 0, 0, false, true);

		mProps[count++] = new BackgroundProp(229, ResourceIDs.RID_MESH_DECOS_CAMELOT_29, 32, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(230, ResourceIDs.RID_MESH_DECOS_CAMELOT_30, 32, 0, 0, false, false);
		mProps[count++] = new BackgroundProp(231, ResourceIDs.RID_MESH_DECOS_CAMELOT_31, 32, 0, 0, false, false);
				
		// Kept as a real object instead of null because a null slot would end every scan here and
		// hide the later groups. The load loops skip it by its RID_INVALID mesh id, and
		// getPropById can still find id 300.
		mProps[count++] = new BackgroundProp(300, ResourceIDs.RID_INVALID, -1, 0, 0, false, false); // Separator entry without a mesh
		
		/*************************
		 * TRANSYLVANIA
		 *************************/
		if (!Statics.IPHONE_LITE_VERSION && !Toolkit.GetIsTrialVersion()) {
			mProps[count++] = new BackgroundProp(301,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_01, 24, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(302,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_02, 24, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(303,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_03, 24, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(304,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_04, 24, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(305,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_05, 24, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(306,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_06, 24, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(307,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_07, 24, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(308,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_08, 24, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(309,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_09, 24, 0, 0, false, true);

			mProps[count++] = new BackgroundProp(310,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_10, 24, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(311,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_11, 24, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(312,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_12, 24, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(313,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_13, 24, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(314,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_14, 23, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(315,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_15, 23, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(316,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_16, 23, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(317,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_17, 23, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(318,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_18, 23, 0, 0, false, false);

			mProps[count++] = new BackgroundProp(319,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_19, 23, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(320,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_20, 23, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(321,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_21, 23, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(322,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_22, 23, 0, 0, false, false);

			mProps[count++] = new BackgroundProp(323,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_23, 23, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(324,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_24, 23, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(325,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_25, 23, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(326,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_26, 23, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(327,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_27, 23, 0, 0, false, true);
			
			mProps[count++] = new BackgroundProp(328,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_28, 31, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(329,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_29, 31, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(330,    ResourceIDs.RID_MESH_DECOS_TRANSYLVANIA_30, 31, 0, 0, false, false);
		}
		
		/*************************
		 * SPACE
		 *************************/
		if (!Toolkit.GetIsTrialVersion()) {
			mProps[count++] = new BackgroundProp(401, 	ResourceIDs.RID_MESH_DECOS_SPACE_01, 25, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(402,     ResourceIDs.RID_MESH_DECOS_SPACE_02, 25, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(403,     ResourceIDs.RID_MESH_DECOS_SPACE_03, 25, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(404,     ResourceIDs.RID_MESH_DECOS_SPACE_04, 25, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(405,     ResourceIDs.RID_MESH_DECOS_SPACE_05, 25, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(406,     ResourceIDs.RID_MESH_DECOS_SPACE_06, 25, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(407,     ResourceIDs.RID_MESH_DECOS_SPACE_07, 25, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(408,     ResourceIDs.RID_MESH_DECOS_SPACE_08, 25, 0, 0, false, true);

			mProps[count++] = new BackgroundProp(409,    ResourceIDs.RID_MESH_DECOS_SPACE_09, 26, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(410,    ResourceIDs.RID_MESH_DECOS_SPACE_10, 26, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(411,    ResourceIDs.RID_MESH_DECOS_SPACE_11, 26, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(412,    ResourceIDs.RID_MESH_DECOS_SPACE_12, 26, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(413,    ResourceIDs.RID_MESH_DECOS_SPACE_13, 26, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(414,    ResourceIDs.RID_MESH_DECOS_SPACE_14, 26, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(415,    ResourceIDs.RID_MESH_DECOS_SPACE_15, 26, 0, 0, false, true);
			mProps[count++] = new BackgroundProp(416,    ResourceIDs.RID_MESH_DECOS_SPACE_16, 26, 0, 0, false, true);

			mProps[count++] = new BackgroundProp(417,    ResourceIDs.RID_MESH_DECOS_SPACE_17, 29, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(418,    ResourceIDs.RID_MESH_DECOS_SPACE_18, 29, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(419,    ResourceIDs.RID_MESH_DECOS_SPACE_19, 29, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(420,    ResourceIDs.RID_MESH_DECOS_SPACE_20, 29, 0, 0, false, false);
			mProps[count++] = new BackgroundProp(421,    ResourceIDs.RID_MESH_DECOS_SPACE_21, 29, 0, 0, false, false);
		}

	} 

	/**
	 * Releases all meshes and textures and empties the prop table. Afterwards every scan meets a
	 * null at index 0, so lookups return null and loadPropModels does nothing until a new manager
	 * is built.
	 */
	public void cleanup() {
		int i;
		
		//unregister textures
		for (i=0; i<mTextures.length; i++) {
			GLRenderer.unregisterResource(mTextures[i]);
			mTextures[i] = null;
		}
		
		//unregister boardprops
		for (i=0; i<mProps.length; i++) {
			if (mProps[i] != null) {
				GLRenderer.unregisterResource(mProps[i].mMesh);
				mProps[i] = null;
			}
		}
		
		//Initialize mLoadedTextures
		for (i=0; i<mLoadedTextures.length; i++) {
			mLoadedTextures[i] = ResourceIDs.RID_INVALID;
		}
	}
	
	/**
	 * Returns the cached texture for rid or creates one in the first free slot. Example: with
	 * slots holding 27, 28 and then RID_INVALID, a request for 28 returns mTextures[1] unchanged,
	 * while a request for 30 builds a new texture in slot 2 and records 30 there. Props that ask
	 * for the same rid therefore share one DC3DTexture.
	 */
	private DC3DTexture getTexture(int rid, boolean hasAlpha) {
		int emplySlot = 0;
		for (int i=0; i<mLoadedTextures.length; i++) {
			// Checking for a match before checking for a free slot in each pass works because used
			// slots are packed, so no loaded rid can sit after the first free one.
			if (mLoadedTextures[i] == rid) {
				// Texture already loaded
				return mTextures[i]; 
			} else if (mLoadedTextures[i] == ResourceIDs.RID_INVALID) {
				// Found empty slot
				emplySlot = i;
				break;
			}
		}
		
		// If we make it here, create a new texture
		mTextures[emplySlot] = new DC3DTexture();
		// The slot is recorded as loaded only after the texture is set up, so a matching rid later
		// returns this same object.
		ResourceManager.setTexture(mTextures[emplySlot], rid);
		mLoadedTextures[emplySlot] = rid;
		
		return mTextures[emplySlot];
	}
	
	/**
	 * Builds every prop's mesh from its resource bytes and attaches its texture, in table order.
	 * It must run before updatePropTextures, which uses prop.mMesh without creating it, and before
	 * isBillboard can report anything.
	 */
	public void loadPropModels() {
		for (int i=0; i<mProps.length; i++) {
			BackgroundProp prop = mProps[i];
			// If this slot is empty, then we are done looking for props
			if (prop == null) {
				// Stopping here relies on the table being packed; a null in the middle would leave
				// every later prop unloaded.
				break;
			}
			
			// If there is no mesh in this prop, go to the next prop
			if (prop.mMeshRid == ResourceIDs.RID_INVALID) {
				// Skips entries such as the separator, which have no mesh and so need no texture.
				continue;
			}

			// load the mesh and set the texture on it
			prop.mMesh = new DC3DMesh();		
			byte[] bytes = Toolkit.getResourceBytes(prop.mMeshRid);
			// The mesh is parsed from the raw resource bytes before a texture is attached, so
			// setTexture acts on a mesh that is already built.
			prop.mMesh.createFromFile(bytes);
			
			// Now determine which texture to use
			DC3DTexture tex = getTexture(prop.mTextureRid, prop.hasAlphaTexture);
			prop.mMesh.setTexture(tex);
			
			// If this is a billboard, add it to the billboard list
			if (prop.isBillBoard()) {
				// Stores the prop id, not the prop, so isBillboard can be asked with an id alone.
				mBillboards.add(prop.mId);
			}
		}
	}
	
	/**
	 * Linear search in table order that returns the first prop with the given id, or null when the
	 * id is absent or the table is empty. With the full build, id 201 is found at index 23, after
	 * the 23 pirate entries.
	 */
	public BackgroundProp getPropById(int id) {
		for (int i=0; i<mProps.length; i++) {
			BackgroundProp retVal = mProps[i];
			if (retVal == null) {
				return null;
			}
			if (retVal.mId == id) {
				return retVal;
			}
		}
	
		return null;
	}
	
	/**
	 * Compares by reference, so only the exact mesh object built by loadPropModels matches; an
	 * equal-looking copy does not.
	 */
	public BackgroundProp getPropByMesh(DC3DMesh mesh) {
		for (int i=0; i<mProps.length; i++) {
			BackgroundProp retVal = mProps[i];
			if (retVal == null) {
				return null;
			}
			if (retVal.mMesh == mesh) {
				return retVal;
			}
		}
	
		return null;
	}
	
	public boolean isBillboard(int id) {
		return mBillboards.contains(id);
	}

	/**
	 * Drops every cached texture reference and builds the cache again, then gives each prop with a
	 * mesh its texture. Unlike cleanup, it does not unregister the old textures, and it needs
	 * loadPropModels to have run first so each prop.mMesh exists.
	 */
	public void updatePropTextures() {
		// Initialize mLoadedTextures and mTextures
		for (int i=0; i<MAX_TEXTURES; i++) {
			// Both arrays must be reset together, or getTexture could return a null texture for a
			// rid that is still recorded as loaded.
			mTextures[i] = null;
			mLoadedTextures[i] = ResourceIDs.RID_INVALID;
		}
		
		// Update texture for board properties
		for (int i=0; i<mProps.length; i++) {
			BackgroundProp prop = mProps[i];
			// If this slot is empty, then we are done looking for props
			if (prop == null) {
				break;
			}
			
			// If there is no mesh in this prop, go to the next prop
			if (prop.mMeshRid == ResourceIDs.RID_INVALID) {
				continue;
			}
			
			// Now determine which texture to use
			DC3DTexture tex = getTexture(prop.mTextureRid, prop.hasAlphaTexture);
			prop.mMesh.setTexture(tex);
		}
	}
}
