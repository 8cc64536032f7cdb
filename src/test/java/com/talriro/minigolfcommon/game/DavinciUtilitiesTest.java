/*
 * Builds animation blobs by hand and loads them through DavinciUtilities.loadAnimation into a
 * SpriteObject. The checks cover what the reader takes from each part: the bounding box, per-frame
 * sizes and collision boxes, and frame durations turned into start times. They also cover the
 * short form chosen by a flag bit, and a record whose offset leads to a second blob that is loaded
 * into the cache.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Blob parsing: header, frame durations and records (long and short form), nested blobs. */
public class DavinciUtilitiesTest {

    /**
     * A long-form blob with box (-4,-6,40,30) and frames of 100 and 200 ms: frame 0 is 30x20 with
     * box 7 at (-5,300,40,10) and one image, frame 1 is 50x20 with no box and nothing to draw.
     */
    static byte[] twoFrameBlob() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Leading flag byte 0 selects the long form, in which the values below are written as
        // 16-bit shorts.
        out.writeByte(0);
        out.writeShort(-4); out.writeShort(-6); out.writeShort(40); out.writeShort(30);
        // Frame count 2, then one duration per frame.
        out.writeShort(2); out.writeShort(100); out.writeShort(200);
        out.writeShort(30); out.writeShort(20); out.writeByte(1);
        out.writeByte(7); out.writeShort(-5); out.writeShort(300); out.writeShort(40); out.writeShort(10);
        out.writeShort(1);
        out.writeByte(1); out.writeShort(2); out.writeShort(3); out.writeByte(0); out.writeInt(628); out.writeByte(0);
        out.writeShort(50); out.writeShort(20); out.writeByte(0); out.writeShort(0);
        return bytes.toByteArray();
    }

    @Test
    public void readsBoxFramesBoxesAndDurations() throws IOException {
        SpriteObject sprite = new SpriteObject(DavinciUtilities.loadAnimation(twoFrameBlob(), null), true);
        assertEquals(-4, sprite.getPivotX());
        assertEquals(-6, sprite.getPivotY());
        assertEquals(40, sprite.getWidth());
        assertEquals(30, sprite.getHeight());
        assertEquals(2, sprite.getFrameCount());
        // Frame starts accumulate durations: frame 2 starts at 100 + 200 = 300 ms, the end of the
        // last frame.
        assertEquals(300, sprite.getCurrentAnimationData().getFrameStart(2));
        CollisionBox box = sprite.getCollisionBox(7);
        assertEquals(-5, box.getX());
        assertEquals(300, box.getY());
        assertEquals(40, box.getWidth());
        assertEquals(10, box.getHeight());
        sprite.setAnimationFrame(1);
        assertEquals(50, sprite.getFrameWidth());
        // Frame 1 wrote a box count of 0, so box 7 is found only while frame 0 is current.
        assertNull(sprite.getCollisionBox(7));
    }

    @Test
    public void flagBitZeroSelectsTheShortForm() throws IOException {
        // The leading byte 1 has bit zero set, which switches the reader to the short form.
        byte[] blob = {1, 0, 0, 0, 0, 0, 10, 0, 10, 0, 1, 0, 50,
                (byte) 200, 9, 1, 2, (byte) -5, 6, (byte) 250, 8, 0, 0};
        SpriteObject sprite = new SpriteObject(DavinciUtilities.loadAnimation(blob, null), true);
        assertEquals(200, sprite.getFrameWidth());
        assertEquals(-5, sprite.getCollisionBox(2).getX());
        assertEquals(250, sprite.getCollisionBox(2).getWidth());
    }

    @Test
    public void nestedOffsetPointsAtABlobInsideTheLoadedOne() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeShort(0); out.writeShort(0); out.writeShort(10); out.writeShort(10);
        out.writeShort(1); out.writeShort(0);
        out.writeShort(10); out.writeShort(10); out.writeByte(0);
        out.writeShort(1); out.writeByte(9); out.writeShort(0); out.writeShort(0); out.writeByte(0);
        // The offset counts from the start of the outer blob; the int itself takes four bytes, so
        // bytes.size() + 4 is exactly where the appended two-frame blob begins.
        out.writeInt(bytes.size() + 4);
        out.write(twoFrameBlob());

        DavinciUtilities.initialize();
        SpriteObject sprite = new SpriteObject(DavinciUtilities.loadAnimation(bytes.toByteArray(), null), true);
        // Index 4 of the loaded renderables holds the id under which the inner sprite was cached.
        // Reading its box 7 back at y 300 shows the inner blob was parsed from the right offset.
        int cacheId = sprite.getCurrentAnimationData().getFrame(0).getRenderables()[4];
        assertEquals(300, DavinciUtilities.getSpriteObjectFromCache(cacheId).getCollisionBox(7).getY());
    }
}
