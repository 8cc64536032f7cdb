/*
 * Decodes one animation frame from a binary stream and then draws it through GraphicsGL.
 * loadFrameData reads the frame size, an optional set of collision boxes and a list of
 * renderables. The renderables go into one flat int array with six slots per entry, and both
 * doDraw overloads walk that array. So loadFrameData has to run before drawing or lookups find
 * anything. The two static alignment flags are shared by every frame. Their setters keep at most
 * one of them true, and doDraw reads them to chain image anchors.
 */
package com.talriro.minigolfcommon.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class represents a single frame of the animation.
 */
public class AnimationFrame {

    /**
     * Filled from the stream by loadFrameData or set directly; stays 0 until one of those happens.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Null rather than an empty array when the stream reports zero boxes, so readers must check
     * for null.
     */
    private CollisionBox[] mCollisionBox;
    /**
     * Six ints per renderable with the type in slot 0. Images hold x, y, image index and 0. Nested
     * animations hold x, y and a cache id in slot 4. Clip rects hold x, y, w, h. Shapes hold the
     * packed colour in slot 1 and coordinates in slots 2 to 5.
     */
    private int[] mRenderable;
    private boolean mHasNestedAnimations;

    // Quad alignment
    private static boolean _alignSide;
    /**
     * Static, so toggling it changes how every frame draws images until it is cleared.
     */
    private static boolean _alignQuad;

    /** Creates a new instance of AnimationFrame */
    public AnimationFrame(boolean emptyFrame, Animation parent) {

        // Width and height remain 0 here; only loadFrameData or the setters give them values.
        mHasNestedAnimations = false;

        if (emptyFrame) {
            mCollisionBox = null;
            mRenderable = null;
        } /* END IF */
    }

    /** Get width of current frame */
    public int getWidth() {
        return mWidth;
    }

    /** Get height of current frame */
    public int getHeight() {
        return mHeight;
    }

    /** Set the width of the current frame */
    public void setWidth(int width) {
        mWidth = width;
    }

    /** Set the height of the current frame */
    public void setHeight(int height) {
        mHeight = height;
    }

    /** Load this frame's data */
    public void loadFrameData(DataInputStream dis, boolean shortCoordinates, Vector pixelIds) throws IOException {
        int elementCount;
        int index;
        int type;
        int tmpColor;

        // READ IN FRAME WIDTH AND HEIGHT, COLLISION BOX COUNT--------------------------------------------------------

        if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && !shortCoordinates) {
            // The long form reads signed 16-bit values; the short form below reads unsigned bytes,
            // limiting the size to 0..255.
            mWidth = (int) dis.readShort();
            mHeight = (int) dis.readShort();
        } else {
            mWidth = dis.read();
            mHeight = dis.read();
        }

        // The box count is one unsigned byte, so a frame can carry 0 to 255 boxes.
        elementCount = dis.read();
        if (elementCount == 0) {
            mCollisionBox = null;
        } else {
            // Slots are only filled in the loop below when collision boxes are enabled.
            mCollisionBox = new CollisionBox[elementCount];
        }

        // READ IN COLLISION BOX DATA--------------------------------------------------------

        if (DavinciUtilities.ENABLE_COLLISION_BOXES) {
            int tmpX, tmpY, tmpWidth, tmpHeight;
            for (int i = 0; i < elementCount; i++) {

                // READ COLLISION BOX ID
                index = dis.read();

                // READ COLLISION BOX DATA
                if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && !shortCoordinates) {
                    // Long coordinates are four signed shorts in the order x, y, width, height.
                    tmpX = (int) dis.readShort();
                    tmpY = (int) dis.readShort();
                    tmpWidth = (int) dis.readShort();
                    tmpHeight = (int) dis.readShort();
                } else {
                    // The short form reads x and y as signed bytes (-128..127) and width and
                    // height as unsigned bytes (0..255).
                    tmpX = (int) dis.readByte();
                    tmpY = (int) dis.readByte();
                    tmpWidth = dis.read();
                    tmpHeight = dis.read();
                }

                // The id byte read first is kept in the box so getCollisionBox can match on it.
                mCollisionBox[i] = new CollisionBox(tmpX, tmpY, tmpWidth, tmpHeight, index);
            }
        }

        // READ IN RENDERABLE DATA--------------------------------------------------------

        elementCount = dis.readShort();
        // The renderable count is a signed short, and each entry takes six ints; for example, 3
        // renderables allocate 18 ints.
        if (elementCount == 0) {
            mRenderable = null;
        } else {
            mRenderable = new int[elementCount * 6];
        }

        for (int i = 0; i < elementCount; i++) {

            // Base slot for this entry; renderable 2 starts at slot 12.
            index = i * 6;

            // The type is read first but stored in slot 0 only after its branch finishes, at the
            // end of the loop body.
            type = dis.read();

            if (type == 1) { // IMAGE --------------------------
                if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && !shortCoordinates) {
                    mRenderable[index + 1] = (int) (dis.readShort());
                    mRenderable[index + 2] = (int) (dis.readShort());
                } else {
                    mRenderable[index + 1] = (int) dis.readByte();
                    mRenderable[index + 2] = (int) dis.readByte();
                }

                // The flip byte is split into its high nibble plus one and its low nibble; 0x21
                // gives 3 and 1.
                int flipData = dis.read();
                int flipX = (flipData >> 4) + 1;
                int flipY = flipData & 0x0F;
                // The 4-byte pixel id is the key looked up in the image index table.
                int pixelDataId = dis.readInt();
                dis.read(); // unused byte

                // With no collecting vector, the id is resolved now and gives -1 if it is missing
                // from the table. Otherwise the id is appended to pixelIds and slot 3 gets 0.
                if (pixelIds == null) {
                    mRenderable[index + 3] = getImageIndexForPixelId(pixelDataId);
                } else {
                    pixelIds.addElement(new Integer(pixelDataId));
                    mRenderable[index + 3] = (int) 0;
                }

                // Images keep slot 4 at 0, so that slot is only meaningful for nested animations.
                mRenderable[index + 4] = (int) 0;
            } else if (DavinciUtilities.ENABLE_NESTED_ANIMATIONS && type == 9) {

                // Set as soon as any nested renderable appears; nothing in this class resets it
                // afterwards.
                mHasNestedAnimations = true;

                if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && !shortCoordinates) {
                    mRenderable[index + 1] = (int) dis.readShort();
                    mRenderable[index + 2] = (int) dis.readShort();
                } else {
                    mRenderable[index + 1] = (int) dis.readByte();
                    mRenderable[index + 2] = (int) dis.readByte();
                }

                // unused byte
                dis.read();

                // The 4-byte offset goes to loadAnimationIntoCache. Its result is stored in slot
                // 4, and doDraw later uses that value as the cache id.
                int animOffset = dis.readInt();

                // Load the nested animation into the cache.
                mRenderable[index + 4] = DavinciUtilities.loadAnimationIntoCache(animOffset);

            } else if (DavinciUtilities.ENABLE_CLIP_RECTS && type == 7) {
                // A clip rect fills slots 1 to 4 with x, y, width and height; the short form reads
                // width and height unsigned.
                if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && !shortCoordinates) {
                    mRenderable[index + 1] = (int) dis.readShort();
                    mRenderable[index + 2] = (int) dis.readShort();
                    mRenderable[index + 3] = (int) dis.readShort();
                    mRenderable[index + 4] = (int) dis.readShort();
                } else {
                    mRenderable[index + 1] = (int) dis.readByte();
                    mRenderable[index + 2] = (int) dis.readByte();
                    mRenderable[index + 3] = dis.read();
                    mRenderable[index + 4] = dis.read();
                }
            } else {

                // READ RENDERABLE DATA
                // Alpha, red, green, blue. Format as: (alpha << 24) | (red << 16) | (green << 8) | blue
                int alpha = dis.read();
                // The four channel bytes are read in alpha, red, green, blue order.
                int red = dis.read();
                int green = dis.read();
                int blue = dis.read();
                // For example, alpha 255, red 16, green 32, blue 48 packs to 0xFF102030, which is
                // negative as an int because alpha fills the sign bit.
                tmpColor = (alpha << 24) | (red << 16) | (green << 8) | blue;

                boolean isPolyType = false;
                // A polygon point is 2 values (x, y) and a bezier point is 6.
                int ptsMultiplier = 2;
                if (DavinciUtilities.ENABLE_FILLED_POLYGONS) {
                    // Bezier (8) or polygon (6).
                    if (type == 8 || type == 6) {
                        if (type == 8) {
                            ptsMultiplier = 6;
                        }
                        isPolyType = true;
                    }
                }

                if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && !shortCoordinates) {
                    // Non-polygon shapes read exactly four shorts into slots 2 to 5.
                    int pointCount = 4;

                    if (DavinciUtilities.ENABLE_FILLED_POLYGONS && isPolyType) {
                        // GET POINT COUNT ----------------------------
                        pointCount = dis.read();
                        // The point-count byte is multiplied to get the number of values to skip.
                        // A bezier with 3 points skips 18 shorts, and its slots 2 to 5 stay 0.
                        pointCount *= ptsMultiplier;

                        // SKIP POINTS -------------------------------
                        for (int j = 0; j < pointCount; j++) {
                            dis.readShort();
                        }
                    } else {
                        for (int j = 0; j < pointCount; j++) {
                            mRenderable[index + 2 + j] = (int) dis.readShort();
                        }
                    }

                } else {
                    if (DavinciUtilities.ENABLE_FILLED_POLYGONS && isPolyType) {
                        // GET POINT COUNT ----------------------------
                        int pointCount = dis.read();
                        // Same skip in the short form; 3 polygon points skip 6 bytes.
                        pointCount *= ptsMultiplier;

                        // SKIP POINTS -------------------------------
                        for (int j = 0; j < pointCount; j++) {
                            dis.readByte();
                        }
                    } else {
                        // The first coordinate pair is signed, allowing offsets left of or above
                        // the frame origin.
                        mRenderable[index + 2] = (int) dis.readByte();
                        mRenderable[index + 3] = (int) dis.readByte();

                        // A line's second pair is an endpoint and is read signed. Other shapes
                        // read width and height unsigned.
                        if (DavinciUtilities.ENABLE_LINES && type == 4) {
                            mRenderable[index + 4] = (int) dis.readByte();
                            mRenderable[index + 5] = (int) dis.readByte();
                        } else {
                            mRenderable[index + 4] = dis.read();
                            mRenderable[index + 5] = dis.read();
                        }
                    }
                }

                // The colour goes in slot 1 after the coordinates because the coordinate reads
                // only touch slots 2 to 5.
                mRenderable[index + 1] = tmpColor;
            }

            // Written last for every branch, so slot 0 always holds the type byte read at the
            // start of the entry.
            mRenderable[index] = type;

        }
    }

    /** Draw a single frame of the animation */
    public void doDraw(GraphicsGL g, int x, int y, int nestedAnimationTime) {
        // Draws at scale 1 in both axes, so image offsets are used as loaded.
        doDraw(g, x, y, 1f, 1f, nestedAnimationTime);
    }

    /** Draw a single frame of the animation */
    public void doDraw(GraphicsGL g, int x, int y, float scaleX, float scaleY, int nestedAnimationTime) {

        // A frame with no renderables leaves the count at 0 and draws nothing.
        int rendCount = 0;

        if (mRenderable != null) {
            // Six integers per renderable.
            rendCount = mRenderable.length / 6;
        }

        for (int i = 0; i < rendCount; i++) {
            int type = mRenderable[i * 6];
            int index = i * 6;
            if (type == 1) {

                int imgX = (int) (mRenderable[(i * 6) + 1]);
                int imgY = (int) (mRenderable[(i * 6) + 2]);
                int imgID = (int) (mRenderable[(i * 6) + 3]);

                // Quad alignment applies only when the frame holds at most 8 renderables in total.
                // Each image registers itself as anchor i. Image 1 aligns to anchor 0, image 2 to
                // anchor 1, and image 3 to anchors 1 and 2.
                if (_alignQuad && rendCount <= 8) {

                    g.setNextDrawAsAnchor(i);

                    switch (i) {
                    case 1: {
                        g.setDrawAlignedToAnchor(0, 1);
                        break;
                    }
                    case 2: {
                        g.setDrawAlignedToAnchor(1, 8);
                        break;
                    }
                    case 3: {
                        g.setDrawAlignedToAnchor(1, 8);
                        g.setDrawAlignedToAnchor(2, 1);
                        break;
                    }
                    default:
                        break;
                    }
                } else if (_alignSide) {
                    // Side alignment chains only image 1 to anchor 0.
                    g.setNextDrawAsAnchor(i);
                    if (i == 1) {
                        g.setDrawAlignedToAnchor(0, 1);
                    }
                }
                // Offsets are scaled before the draw position is added; with x 100, offset 10 and
                // scale 2, the image lands at 120.
                g.drawImage(imgID, (int) ((float) imgX * scaleX + x), (int) ((float) imgY * scaleY + y), scaleX, scaleY);

            } else {

                if (DavinciUtilities.ENABLE_CLIP_RECTS && type == 7) {
                    // Clipping rectangle: not drawn.

                } else if (DavinciUtilities.ENABLE_NESTED_ANIMATIONS && type == 9) {

                    // The nested position is not multiplied by the scale; the scale is passed on
                    // to drawScaled instead.
                    int nestedX = mRenderable[index + 1] + x;
                    int nestedY = mRenderable[index + 2] + y;
                    int animID = mRenderable[index + 4];
                    SpriteObject object = null;
                    {
                        object = DavinciUtilities.getSpriteObjectFromCache(animID);

                        // In assert builds, a missing cached object is reported and that
                        // renderable is skipped.
                        if (Debugger.ASSERT_ON) {
                            Debugger.doAssert(object != null, "Nested animation " + animID + " = null. RID "
                                    + (object != null ? object.getCurrentAnimationData().getRID() : "unknown"));
                            if (object == null) {
                                continue;
                            }
                        }
                    }
                    // The nested bounds must overlap the clip rect strictly to draw. For example,
                    // with clip x 0 and width 240, nestedX 250, animation x 5 and width 20 give a
                    // left edge of 245, which is not below 240, so nothing is drawn.
                    Animation animationData = object.getCurrentAnimationData();

                    // Optimization:
                    // Determine bounds of the nested animation and update only if within the clipping rectangle.

                    if (nestedX - animationData.getX() + animationData.getWidth() > g.getClipX()
                        && nestedY - animationData.getY() + animationData.getHeight() > g.getClipY()
                        && nestedX - animationData.getX() < g.getClipX() + g.getClipWidth()
                        && nestedY - animationData.getY() < g.getClipY() + g.getClipHeight()) {

                        // The nested object is reset to animation 0 and given the parent's time,
                        // so the nested animation follows the parent frame's clock.
                        object.setAnimation(0, -2, false);
                        object.setElapsedTime(nestedAnimationTime);
                        object.drawScaled(g, nestedX, nestedY, scaleX, scaleY);
                    }
                } else {
                    // Color.
                    int col = mRenderable[(i * 6) + 1];

                    // Of the shape types, only type 2 issues a draw call in this chain.
                    if (DavinciUtilities.ENABLE_LINES && type == 4) {
                        // Line.
                    } else if (DavinciUtilities.ENABLE_RECTS && type == 3) {
                        // Rectangle.
                    } else if (DavinciUtilities.ENABLE_FILLED_RECTS && type == 2) {
                        // Filled rectangle, scaled and positioned to the current screen size.

                        int width = GLRenderer.scaleToCurrentWidth(mRenderable[(i * 6) + 4]);
                        // Filled rects scale through GLRenderer's current-screen scaling, not
                        // scaleX or scaleY. Width and height come from slots 4 and 5, and the
                        // position from slots 2 and 3.
                        int height = GLRenderer.scaleToCurrentHeight(mRenderable[(i * 6) + 5]);

                        int xPos = GLRenderer.scaleToCurrentWidth(mRenderable[(i * 6) + 2]) + x;
                        int yPos = GLRenderer.scaleToCurrentHeight(mRenderable[(i * 6) + 3]) + y;

                        // Fills the rect with the packed ARGB colour from slot 1.
                        g.fillRect(xPos, yPos, width, height, col);
                    } else if (DavinciUtilities.ENABLE_FILLED_CIRCLES && type == 5) {
                        // Filled circle.
                    } else if (DavinciUtilities.ENABLE_FILLED_POLYGONS && type == 6) {
                        // Polygon.
                    } else if (DavinciUtilities.ENABLE_FILLED_POLYGONS && type == 8) {
                        // Bezier.
                    }
                }
            }
        }
        if (DavinciUtilities.ENABLE_CLIP_RECTS) {
        }
    }

    /**
     * Returns the internal array itself, or null when the frame has no boxes.
     */
    public CollisionBox[] getCollisionBoxes() {
        return mCollisionBox;
    }

    /** Get collision box with given identification number */
    public CollisionBox getCollisionBox(int id) {
        // With collision boxes disabled, every lookup returns null.
        if (DavinciUtilities.ENABLE_COLLISION_BOXES) {
            int length = 0;

            if (mCollisionBox != null) {
                length = mCollisionBox.length;
            }

            // Debug builds count duplicate ids and warn; the lookup below still returns the first
            // match.
            if (Debugger.DEBUG) {
                int occurances = 0;
                for (int i = 0; i < length; i++) {
                    int type = mCollisionBox[i].getId();
                    if (type == id) {
                        occurances++;
                    }
                }

                if (occurances > 1) {
                    Debugger.verbose("Warning! Collision box id " + id + " found " + occurances + " times!");
                }
            }

            // Linear scan in load order that returns the first box with the id, or null if none
            // matches or there are no boxes.
            for (int i = 0; i < length; i++) {
                int type = mCollisionBox[i].getId();
                if (type == id) {
                    return mCollisionBox[i];
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the internal six-slots-per-entry array, or null when the frame has no renderables.
     */
    public int[] getRenderables() {
        return mRenderable;
    }

    public boolean hasNestedAnimations() {
        // The stored flag counts only when nested animations are enabled.
        if (DavinciUtilities.ENABLE_NESTED_ANIMATIONS) {
            return mHasNestedAnimations;
        } else {
            return false;
        }
    }

    /**
     * The table holds pairs: a pixel id at each even position and its image index right after it.
     * Table entries {500, 3} map pixel 500 to 3; an id not in the table gives -1.
     */
    private static short getImageIndexForPixelId(int pixelId) {
        short indexToReturn = -1;
        for (int i = 0; i < AnimationIDs.RESOURCE_IMAGE_INDICES.length; i += 2) {
            if (AnimationIDs.RESOURCE_IMAGE_INDICES[i] == pixelId) {
                indexToReturn = (short) AnimationIDs.RESOURCE_IMAGE_INDICES[i + 1];
                break;
            }
        }
        return indexToReturn;
    }

    public static void setAlignQuad(boolean onOff) {
        // Turning quad on clears side, and turning it off leaves side as it was, so the two flags
        // are never both true.
        _alignQuad = onOff;
        _alignSide = _alignSide && !onOff;
    }

    public static void setAlignSide(boolean onOff) {
        // Mirror of setAlignQuad: turning side on clears quad.
        _alignSide = onOff;
        _alignQuad = _alignQuad && !onOff;
    }

    public static void clearAlignment() {
        // Resets both static flags, so all frames draw images without anchor chaining.
        _alignQuad = false;
        _alignSide = false;
    }

}
