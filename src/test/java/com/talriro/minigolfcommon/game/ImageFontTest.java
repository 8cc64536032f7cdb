/*
 * Feeds ImageFont a hand-written metrics stream of three glyphs. It checks that string widths add
 * each glyph's width plus the font's spacing, and that unknown characters are measured as the
 * space.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Metrics reading, widths (glyph width plus spacing) and the space fallback. */
public class ImageFontTest {

    private static ImageFont font() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: glyph count 3 and height 16, then a byte of -1 that every width below reflects
        // as spacing.
        out.writeShort(3); out.writeShort(16); out.writeByte(-1); out.writeByte(3);
        char[] chars = {'A', ' ', '\u00e9'};
        int[] widths = {10, 4, 8};
        for (int i = 0; i < 3; i++) {
            out.writeChar(chars[i]); out.writeShort(i * 16); out.writeShort(0); out.writeByte(widths[i]); out.writeByte(16);
        }
        return new ImageFont(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, 0, -1);
    }

    @Test
    public void stringWidthSumsGlyphWidthsPlusSpacing() throws IOException {
        ImageFont font = font();
        // Each glyph counts its width minus one: A gives 10 - 1, space 4 - 1 and e-acute 8 - 1,
        // for a total of 19.
        assertEquals(9 + 3 + 7, font.stringWidth("A \u00e9"));
        CharArrayString text = new CharArrayString(5);
        text.append("AA");
        assertEquals(18, font.stringWidth(text));
        assertEquals(16, font.getHeight());
        assertEquals(3, font.getEmptyStringWidth());
    }

    @Test
    public void unknownCharacterFallsBackToSpace() throws IOException {
        ImageFont font = font();
        assertEquals(2, font.getCharIndex('\u00e9'));
        assertEquals(1, font.getCharIndex('Z'));
        // Z is absent, so it takes the space's index 1 and its width 4 - 1 = 3.
        assertEquals(3, font.charWidth('Z'));
    }
}
