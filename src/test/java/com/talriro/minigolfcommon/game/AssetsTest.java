/*
 * Loads the 2D resources through the game's readers under a Robolectric Activity and checks what
 * drawing and layout code reads from them. It covers animation frames, collision boxes and divisor
 * sizes, and checks the image table against the sizes of the PNG sheets. It also checks that each
 * of the 9 fonts has a glyph for every character of every text in all 5 languages. PNG sizes come
 * from pngSize, which reads the file header directly.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generated 2D assets, read by the game's own readers: animations, image table, fonts. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    /**
     * {id, frames, first box, last box}: the frame count and the boxes every frame must hold, as the
     * callers dereference them (-1: no box needed).
     */
    private static final int[][] NEEDS = {
        {59, 1, 0, 0}, {61, 6, 0, 0}, {65, 7, 0, -1}, {66, 7, 0, -1}, {67, 4, 0, 0}, {69, 6, 0, 0},
        {70, 6, 0, 0}, {71, 2, 0, 0}, {72, 2, 0, 0}, {73, 9, 0, 0}, {77, 9, 0, 0}, {83, 3, 0, 0},
        {84, 3, 0, 0}, {85, 3, 0, 0}, {88, 8, 0, 0}, {90, 6, 0, 0}, {91, 1, 0, 5}, {92, 6, 0, 0},
        {94, 1, 0, 4}, {95, 1, 0, 4}, {96, 1, 0, 7}, {97, 1, 0, 5}, {99, 6, 0, -1}, {100, 5, 0, -1},
        {102, 6, 0, -1}, {106, 9, 0, 0}, {111, 5, 0, 0}, {112, 5, 0, 0}, {113, 5, 0, -1},
        {114, 10, 0, -1}, {115, 1, 0, 2}, {117, 2, 0, 0}, {120, 1, 0, 4}, {121, 1, 3, 12},
        {122, 1, 0, 8}, {125, 1, 0, 1}, {126, 11, 0, 0}, {127, 5, 0, -1}, {128, 9, 0, -1},
        {129, 11, 0, 0},
    };

    @Before
    public void setUp() {
        // pngSize opens its assets through the Activity set here.
        Toolkit.SetCurrentActivity(Robolectric.setupActivity(android.app.Activity.class));
    }

    @Test
    public void everyAnimationLoadsWithTheFramesAndBoxesItsCallersRead() {
        iWrapper.initialize();
        ResourceManager.readAllAnimations();
        // Every animation id from 0 to 130 is read, and its renderables are walked in records of 6
        // ints.
        for (int id = 0; id < 131; id++) {
            Animation a = ResourceManager.getAnimation(id).getCurrentAnimationData();
            for (int f = 0; f < a.getFrameCount(); f++) {
                int[] r = a.getFrame(f).getRenderables();
                for (int i = 0; r != null && i < r.length; i += 6) {
                    // A record whose first int is 1, which the message calls an image, must have a
                    // non-negative value at offset 3.
                    assertTrue("image of " + id, r[i] != 1 || r[i + 3] >= 0);
                }
            }
        }
        for (int[] need : NEEDS) {
            SpriteObject s = ResourceManager.getAnimation(need[0]);
            assertTrue("frames of " + need[0], s.getFrameCount() >= need[1]);
            for (int f = 0; f < s.getFrameCount(); f++) {
                s.setAnimationFrame(f);
                // For {121, 1, 3, 12}, every frame of animation 121 must hold boxes 3 through 12.
                // A last box of -1 makes this loop run zero times.
                for (int b = need[2]; b <= need[3]; b++) {
                    assertNotNull(need[0] + " frame " + f + " box " + b, s.getCollisionBox(b));
                }
            }
        }
        // divisors: centre slices of the buttons and 9-piece frames, rows, tutorial middle
        for (int id : new int[] {69, 70, 73, 77, 83, 84, 85, 90, 92}) {
            ResourceManager.getAnimation(id).setAnimationFrame(1);
            // Only frame 1 is checked, and its box 0 must have a positive width.
            assertTrue(ResourceManager.getAnimation(id).getCollisionBox(0).getWidth() > 0);
        }
        ResourceManager.getAnimation(67).setAnimationFrame(1);
        assertTrue(ResourceManager.getAnimation(67).getCollisionBox(0).getHeight() > 0);
        // the upsell slide ends in place at 700 ms
        ResourceManager.getAnimation(88).setElapsedTime(700);
        assertEquals(0, ResourceManager.getAnimation(88).getCollisionBox(0).getY());
        // loading bar and scroll handle are drawn at device y-up positions: filled rectangles only
        for (int id : new int[] {74, 75, 118}) {
            // The first int of the first record is its kind, and 2 marks a filled rectangle.
            assertEquals(2, ResourceManager.getAnimation(id).getCurrentAnimationData().getFrame(0).getRenderables()[0]);
        }
    }

    @Test
    public void imageTableCoversEveryImageOnExistingSheets() throws IOException {
        byte[] im = iWrapper.readResourceBytes("im");
        // Each of the 291 entries takes 9 bytes: a sheet number, then four shorts at offsets 1, 3,
        // 5 and 7.
        assertEquals(291 * 9, im.length);
        for (int i = 0; i < 291; i++) {
            int sheet = im[i * 9];
            int[] size = pngSize("img" + sheet + ".png");
            assertTrue(sheet >= 0 && sheet < 10);
            // The shorts at offsets 1 and 5 must together fit within the sheet's width, and those
            // at 3 and 7 within its height.
            assertTrue(iWrapper.readShort(im, i * 9 + 1) + iWrapper.readShort(im, i * 9 + 5) <= size[0]);
            assertTrue(iWrapper.readShort(im, i * 9 + 3) + iWrapper.readShort(im, i * 9 + 7) <= size[1]);
        }
        for (String lang : new String[] {"en", "fr", "it", "de", "es"}) {
            assertEquals(480, pngSize("upsell_" + lang + ".png")[0]);
        }
        // the splash is drawn with the whole texture, so it must not be padded
        int[] logo = pngSize("3200");
        // x & (x-1) is zero only for a power of two or zero: 256 & 255 is 0, while 300 & 299 is
        // not. OR-ing the two results checks width and height at once.
        assertEquals(0, (logo[0] & (logo[0] - 1)) | (logo[1] & (logo[1] - 1)));
        assertNotNull(pngSize("3201"));
    }

    @Test
    public void everyFontCoversEveryTextOfEveryLanguage() throws IOException {
        for (int k = 0; k < 9; k++) {
            ImageFont font = new ImageFont(null, Toolkit.getResourceStream(3100 + k), null, 0, -1);
            // The index the font gives a space is treated as the missing-character index, so any
            // other character that maps to it fails.
            int space = font.getCharIndex(' ');
            // The font's height must not exceed the PNG height of its image 3000+k.
            assertTrue(font.getHeight() <= pngSize(Integer.toString(3000 + k))[1]);
            for (int lang = 0; lang < 5; lang++) {
                Toolkit.setSelectedLanguage(lang);
                for (int id = 0; id < TextIDs.TEXT_COUNT; id++) {
                    // The upper-case form of each text is checked as well.
                    String text = Toolkit.getText(id) + Toolkit.getText(id).toUpperCase();
                    for (char c : text.toCharArray()) {
                        assertTrue("font " + k + " lacks " + c, c == ' ' || font.getCharIndex(c) != space);
                    }
                }
            }
        }
        // Puts the selected language back to 0 once every font has passed.
        Toolkit.setSelectedLanguage(0);
    }

    private static int[] pngSize(String asset) throws IOException {
        DataInputStream in = new DataInputStream(Toolkit.GetCurrentActivity().getAssets().open(asset));
        // 0x89504E47 is the first four bytes of the PNG signature. Skipping the other four
        // signature bytes and IHDR's length and type leaves width and then height as big-endian
        // ints.
        assertEquals(0x89504E47, in.readInt());
        in.skipBytes(12);
        int[] size = {in.readInt(), in.readInt()};
        in.close();
        return size;
    }
}
