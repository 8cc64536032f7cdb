/*
 * Stand-in for the MIDP Graphics class of the J2AB bridge library: the anchor constants and the
 * one drawing call the game names. The game draws through GraphicsGL, so nothing here draws.
 */
package javax.microedition.lcdui;

public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public void drawLine(int x1, int y1, int x2, int y2) {
	}
}
