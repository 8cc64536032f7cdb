package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

/**
 * Holds the loaded animations and texture atlases as static state. textureInfo stores one 9-byte
 * entry per texture id; byte 0 of each entry is the atlas index into mTextures.
 */
public class ResourceManager {

    private static final String ANIMATION_FILE_NAME = "anim";

    private static final int BYTES_PER_IMAGE = 9;

    /**
     * Holds the whole "anim" file only while readAllAnimations runs; it is null at all other
     * times.
     */
    private static byte[] mAnimationBytes;
    private static byte[] textureInfo;
    
    /**
     * Indexed by animation id. readAllAnimations fills entries 0 to count-1, so a file listing
     * more than 131 animations throws ArrayIndexOutOfBoundsException.
     */
    private static final SpriteObject[] mAnimationList = new SpriteObject[131]; //create list for all animations that is used to store all animation handlers.

    /**
     * Indexed by atlas (packed image) index. A null entry means that atlas is not currently
     * loaded.
     */
    public static DC3DTexture[] mTextures = new DC3DTexture[17]; // link dc3dtextures to textureInfo data

    // Theme specific textures. This is data coming from the texture file
    private static final int[] THEME_TEXTURES = { // [4] texture id's for each theme
        // theme id 0
        17,
        21,
        22,
        ResourceIDs.RID_INVALID,
        // theme id 1
        18,
        23,
        24,
        ResourceIDs.RID_INVALID, 
        // theme id 2
        19,
        27,
        28,
        30,
        // theme id 3
        20,
        25,
        26,
        29,
    };
    
    /**
     * Returns null for RID_INVALID, and also for an id whose entry has not been loaded yet. Any
     * other id must be in 0..130.
     */
    public static SpriteObject getAnimation(int _Animation) {
        return _Animation == ResourceIDs.RID_INVALID ? null : mAnimationList[_Animation];
    }
    
    public static SpriteObject getLocalizedAnimation(int _Animation) {
        return null;
    }

    /**
     * File layout: a 4-byte count, then a 6-byte index entry per animation (4-byte absolute
     * offset, 2-byte size). Example: the index entry for animation 2 starts at 4 + 2*6 = 16.
     */
    public static void readAllAnimations() {
        mAnimationBytes = iWrapper.readResourceBytes(ANIMATION_FILE_NAME);
        int _numAnim = Utils.readInt(mAnimationBytes, 0); //read first four bytes to find out how many animations are inside the anim resource
        int _byteOffset = 4; //sum 4 to skip first four bytes that have number of animations
        for(int _i = 0; _i < _numAnim; _i++ ){ //repeat animation load to create all animations
            // Both fields are read before the null check, so the cursor always advances 6 bytes.
            // This keeps later entries aligned even when an animation is already loaded and is
            // skipped.
            final int _animOffset = Utils.readInt(mAnimationBytes, _byteOffset); //read 4 bytes to know the beginning of each animation ( called animOffset)
            _byteOffset += 4;
            final int _animSize = Utils.readShort(mAnimationBytes, _byteOffset); //read next 2 bytes to know the size of each animation ( called animSize)
            _byteOffset+=2;
            if( mAnimationList[_i] == null ){
                final byte[] _animResourceBytes = new byte[_animSize]; // create array of bytes that has as size the animation size
                // _animOffset counts from the start of the file, not from the end of the index.
                System.arraycopy(mAnimationBytes, _animOffset, _animResourceBytes, 0, _animSize); //copy data from animBytes to array
                mAnimationList[_i] = new SpriteObject(DavinciUtilities.loadAnimation(_animResourceBytes,null),true); //create animation using all data sent
                if( noLooping(_i) ){ //check which animation is not allow to loop
                    mAnimationList[_i].setAnimation(0, 1, false);
                }
            }
        }
        // Each animation already owns a copy of its own slice, so the raw file can be dropped.
        mAnimationBytes = null;
    }
    
    
    private static boolean noLooping( int _anim ){ //function that check if animation must play once.
        return false;
    }
    
    
    /**
     * Must run before setTexture or getPackedImageForTextureId, because both read textureInfo.
     * Loads atlases 0..16 except any atlas holding a texture of any theme; loadThemeTextures loads
     * those.
     */
    public static void initializeTextures( Object activity ) {
        textureInfo = iWrapper.readResourceBytes( "tex" );
        
        // During the initialization we are only going to create the textures
        // that are shared by all themes
        for ( int i = 0; i < 17; i++ ) {
            // Reset first, so an atlas skipped here is left null rather than keeping an earlier
            // object.
            mTextures[i] = null;
            
            boolean load = true;
            // Scans every theme, not only the current one, so an atlas used by any theme is left
            // for loadThemeTextures.
            for ( int t = 0; t < THEME_TEXTURES.length; t++ )
            {
                if ( THEME_TEXTURES[t] != ResourceIDs.RID_INVALID )
                {
                    int p = ResourceManager.getPackedImageForTextureId( THEME_TEXTURES[t] );
                    if ( p == i ) {
                        load = false;
                        break;
                    }
                }
            }

            if ( load )
            {
                // The first atlas uses a different file identifier than the rest.
                DC3DTexture loadedTex = null;
                if ( i == 0 )
                {
                    loadedTex = new DC3DTexture("tex" + i + ".png");
                }
                else
                {
                    loadedTex = new DC3DTexture("tex" + i + ".mp3");
                }
                mTextures[i] = loadedTex;
            }
        }
    }
    
    
    public static final void setTexture(DC3DTexture texture, int texID) { // change parameters in texture

        // Example: texID 3 gives pos 27. The atlas index is byte 27 and x is read from bytes
        // 28-29.
        final int pos = texID * BYTES_PER_IMAGE; //create local variable for start postion that is calculated using the number of bytes per image stored in textureInfo

        final int packID = textureInfo[pos];

        DC3DTexture packedImage = mTextures[packID]; // packed image that contains the texture

        int pngResourceID = -1;
        // These defaults of 1 keep the divisions below from dividing by zero when the atlas is not
        // loaded. In that case the texture gets id -1 and unscaled pixel values.
        int packedHeight = 1;
        int packedWidth = 1;
        int pngWidth = 1;
        int pngHeight = 1;

        if (packedImage != null) { //if the packed image is loaded take its sizes and texture id
            pngResourceID = packedImage.getTextureId();
            packedHeight = (int) packedImage.getHeight();
            packedWidth = (int) packedImage.getWidth();
            pngWidth = packedImage.getPaddedWidth();
            pngHeight = packedImage.getPaddedHeight();
            packedImage.setObserver(texture); // register the texture as observer of the packed image
        }

        // every image entry has 9 bytes: pack index ( 0 ), X ( 1,2 ), Y ( 3,4 ), Width ( 5,6 ), Height ( 7,8 )
        final float x = 1.0f * Utils.readShort(textureInfo, pos + 1);
        final float y = 1.0f * Utils.readShort(textureInfo, pos + 3);
        final float w = 1.0f * Utils.readShort(textureInfo, pos + 5);
        final float h = 1.0f * Utils.readShort(textureInfo, pos + 7);

        // Converts pixels to 0..1 atlas coordinates. Example: x=64 in a 512-wide atlas gives
        // 0.125.
        texture.set(pngResourceID, x / packedWidth, y / packedHeight, w / packedWidth, h / packedHeight, pngWidth, pngHeight); // set normalized coordinates inside the packed image
    }
    
    
    /**
     * Requires textureInfo loaded by initializeTextures. The result is the signed byte at the
     * entry start and is used directly as an mTextures index.
     */
    public static int getPackedImageForTextureId( int texId ) // returns the index of the packed image that holds the texture
    {
    	int pos = texId * BYTES_PER_IMAGE; //create local variable for start postion that is calculated using the number of bytes per image stored in _TextureInfo

        return textureInfo[pos];
    }
    
    
    /**
     * THEME_TEXTURES holds 4 ids per theme, so theme must be 0..3; for example, theme 2 uses
     * entries 8..11. First every atlas used by any theme is freed, then only the chosen theme's
     * atlases are created. An atlas that was already loaded is therefore recreated.
     */
    public static void loadThemeTextures( int theme, Object activity )
    {
        int p;
        for ( int i = 0; i < THEME_TEXTURES.length; i++ )
        {
            if ( THEME_TEXTURES[i] != ResourceIDs.RID_INVALID )
            {
                p = ResourceManager.getPackedImageForTextureId( THEME_TEXTURES[i] );
                if ( ResourceManager.mTextures[p] != null )
                {
                    // The GL id is read and the free is queued before the reference is dropped;
                    // after nulling, the id is no longer reachable.
                    GLRenderer.queueAction( GLRenderer.Action.FREE_TEXTURE, ResourceManager.mTextures[p].getTextureId() );
                    GLRenderer.unregisterResource( ResourceManager.mTextures[p] );
                    ResourceManager.mTextures[p] = null;
                }
            }
        }

        int TEXTURES_PER_THEME = 4;
        for ( int i = 0; i < TEXTURES_PER_THEME; i++ )
        {
            if ( THEME_TEXTURES[(TEXTURES_PER_THEME*theme) + i] !=  ResourceIDs.RID_INVALID )
            {
                p = ResourceManager.getPackedImageForTextureId( THEME_TEXTURES[(TEXTURES_PER_THEME*theme) + i] );

                DC3DTexture loadedTex = null;
                if ( p == 0 )
                {
                    loadedTex = new DC3DTexture("tex" + p + ".png");
                }
                else
                {
                    loadedTex = new DC3DTexture("tex" + p + ".mp3");
                }
                ResourceManager.mTextures[p] = loadedTex;
            }
        }
    }
    
    /**
     * After this, textureInfo is null, so initializeTextures must run again before setTexture or
     * loadThemeTextures.
     */
    public static void cleanup() {
        for ( int i = 0; i < mTextures.length; i++ ) {
            GLRenderer.unregisterResource( mTextures[i] );
            mTextures[i] = null;
        }
        mAnimationBytes = null;
        textureInfo = null;
    }
}
