package com.talriro.minigolfcommon.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Loads animation blobs and keeps the nested-animation cache; the ENABLE_ switches select the
 * renderable kinds AnimationFrame reads and draws. Blob layout (big-endian): u8 flags (bit 0: frames
 * use the short coordinate form); s16 x, s16 y (bounding-box origin offset); s16 w, s16 h; u16 frame
 * count F; F x u16 frame duration in ms; F frame records as AnimationFrame.loadFrameData reads them.
 * A nested renderable's animOffset is the byte offset of another such blob in the blob being loaded.
 */
public class DavinciUtilities {

    public static final boolean ENABLE_COLLISION_BOXES = true;
    public static final boolean ENABLE_NESTED_ANIMATIONS = true;
    public static final boolean ENABLE_CLIP_RECTS = true;
    public static final boolean ENABLE_LINES = true;
    public static final boolean ENABLE_RECTS = true;
    public static final boolean ENABLE_FILLED_RECTS = true;
    public static final boolean ENABLE_FILLED_CIRCLES = true;
    public static final boolean ENABLE_FILLED_POLYGONS = true;

    private static Vector smCache;

    // The blob being loaded and its pixel id list, while loadAnimation runs.
    private static byte[] smBlob;
    private static Vector smPixelIds;

    /**
     * Creates the nested-animation cache before animations are loaded. Like ResourceManager's
     * animations, which a later start keeps, the cached ones are never dropped.
     */
    public static void initialize() {
        if (smCache == null) {
            smCache = new Vector();
        }
    }

    /** Returns the blob's animation as the only sequence, or null if the blob is cut short. */
    public static Animation[] loadAnimation(byte[] blob, Vector pixelIds) {
        smBlob = blob;
        smPixelIds = pixelIds;
        try {
            return new Animation[] { readAnimation(0) };
        } catch (IOException ex) {
            if (Debugger.EXCEPTION_ON) {
                Debugger.exceptionCaught(ex, "loadAnimation");
            }
            return null;
        } finally {
            smBlob = null;
            smPixelIds = null;
        }
    }

    /** Loads the nested blob at animOffset of the blob being loaded and returns its cache id. */
    public static int loadAnimationIntoCache(int animOffset) throws IOException {
        smCache.addElement(new SpriteObject(new Animation[] { readAnimation(animOffset) }, true));
        return smCache.size() - 1;
    }

    public static SpriteObject getSpriteObjectFromCache(int id) {
        return (SpriteObject) smCache.elementAt(id);
    }

    private static Animation readAnimation(int offset) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(smBlob, offset, smBlob.length - offset));
        boolean shortCoordinates = (dis.read() & 1) != 0;
        return new Animation(dis, shortCoordinates, smPixelIds);
    }
}
