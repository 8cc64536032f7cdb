package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A bitmap font: glyph rectangles in a font image, read from a metrics stream (big-endian): u16 glyph
 * count G, u16 line height, s8 character spacing, s8 empty-string width, then G x { u16 char, u16 x,
 * u16 y, u8 w, u8 h } (pixels of the image, which are base 480x320 units). A character without a glyph
 * uses the glyph of ' '. Positions are base units, top-down; anchors are GraphicsGL's (lcdui) values,
 * and an anchor without a vertical flag puts y at the bottom of the text.
 */
public class ImageFont {

    // GraphicsGL's sprite batch indexes its vertices with bytes: 64 quads at most.
    private static final int MAX_BATCH_GLYPHS = 64;

    private final DC3DTexture mImage;
    private final int mHeight;
    private final int mSpacing;
    private final int mEmptyStringWidth;
    private final char[] mChars;
    private final int[] mGlyphX;
    private final int[] mGlyphY;
    private final int[] mWidths;
    private final int[] mHeights;
    private int mSpaceIndex;

    /** Every caller passes null, 0, -1 for the last three; the metrics hold all the font needs. */
    public ImageFont(DC3DTexture image, DataInputStream metrics, String extraChars, int param1, int param2) throws IOException {
        mImage = image;
        int count = metrics.readUnsignedShort();
        mHeight = metrics.readUnsignedShort();
        mSpacing = metrics.readByte();
        mEmptyStringWidth = metrics.readByte();
        mChars = new char[count];
        mGlyphX = new int[count];
        mGlyphY = new int[count];
        mWidths = new int[count];
        mHeights = new int[count];
        for (int i = 0; i < count; i++) {
            mChars[i] = metrics.readChar();
            mGlyphX[i] = metrics.readUnsignedShort();
            mGlyphY[i] = metrics.readUnsignedShort();
            mWidths[i] = metrics.readUnsignedByte();
            mHeights[i] = metrics.readUnsignedByte();
            if (mChars[i] == ' ') {
                mSpaceIndex = i;
            }
        }
    }

    /** Glyph index of c; the space glyph for a character the font lacks. */
    public int getCharIndex(char c) {
        for (int i = 0; i < mChars.length; i++) {
            if (mChars[i] == c) {
                return i;
            }
        }
        return mSpaceIndex;
    }

    /** Advance of c: its glyph width plus the character spacing. */
    public int charWidth(char c) {
        return mWidths[getCharIndex(c)] + mSpacing;
    }

    public int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += charWidth(s.charAt(i));
        }
        return width;
    }

    public int stringWidth(CharArrayString s) {
        int width = 0;
        for (int i = 0; i < s.getLength(); i++) {
            width += charWidth(s.getCharAt(i));
        }
        return width;
    }

    public void drawString(GraphicsGL g, String s, int x, int y, int anchor) {
        drawStringScaled(g, s, x, y, anchor, 1.0f, 1.0f, false);
    }

    public void drawString(GraphicsGL g, CharArrayString s, int x, int y, int anchor) {
        drawStringScaled(g, s.getString(), x, y, anchor, 1.0f, 1.0f, false);
    }

    /**
     * Draws s scaled about its anchor point. The plain path honours GraphicsGL's pivot, scale,
     * rotation and alpha; the batch (useBatch) honours only alpha.
     */
    public void drawStringScaled(GraphicsGL g, String s, int x, int y, int anchor, float scaleX, float scaleY, boolean useBatch) {
        if ((anchor & GraphicsGL.RIGHT) != 0) {
            x -= (int) (stringWidth(s) * scaleX);
        } else if ((anchor & GraphicsGL.HCENTER) != 0) {
            x -= (int) (stringWidth(s) * scaleX) / 2;
        }
        if ((anchor & GraphicsGL.VCENTER) != 0) {
            y -= (int) (mHeight * scaleY) / 2;
        } else if ((anchor & GraphicsGL.TOP) == 0) {
            y -= (int) (mHeight * scaleY);
        }

        int texture = mImage.getTextureId();
        float texW = mImage.getPaddedWidth();
        float texH = mImage.getPaddedHeight();
        if (useBatch) {
            g.startSpriteBatch(texture);
        }
        float penX = x;
        for (int i = 0; i < s.length(); i++) {
            int index = getCharIndex(s.charAt(i));
            int w = (int) (mWidths[index] * scaleX);
            int h = (int) (mHeights[index] * scaleY);

            // Base top-down to physical y-up pixels, keeping the glyph's aspect and centre as
            // GraphicsGL.drawImage(int imageIndex, ...) does.
            int width = GLRenderer.scaleToCurrentHeight(w);
            int height = GLRenderer.scaleToCurrentHeight(h);
            int px = GLRenderer.scaleToCurrentX((int) penX) + (GLRenderer.scaleToCurrentWidth(w) - width) / 2;
            int py = GLRenderer.scaleToCurrentY(320 - y - h);
            float cropX = mGlyphX[index] / texW;
            float cropY = mGlyphY[index] / texH;
            float cropW = mWidths[index] / texW;
            float cropH = mHeights[index] / texH;

            if (useBatch) {
                if (i > 0 && i % MAX_BATCH_GLYPHS == 0) {
                    g.endSpriteBatch();
                    g.startSpriteBatch(texture);
                }
                g.addToSpriteBatch(px, py, width, height, cropX, cropY, cropW, cropH);
            } else {
                g.drawImage(texture, px, py, width, height, cropX, cropY, cropW, cropH);
            }
            penX += (mWidths[index] + mSpacing) * scaleX;
        }
        if (useBatch) {
            g.endSpriteBatch();
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public int getEmptyStringWidth() {
        return mEmptyStringWidth;
    }

    public int[] getCharacterWidths() {
        return mWidths;
    }

    public int[] getCharacterHeights() {
        return mHeights;
    }

    public int getCharacterSpacing() {
        return mSpacing;
    }

    public DC3DTexture getImage() {
        return mImage;
    }
}
