package com.talriro.minigolfcommon.game;

/**
 * The framework's generic menu object. The game draws its menus with MenusWindowsManager, so this
 * one only keeps the fonts that generic menus would use.
 */
public class MenuObject implements IMenu {

	private static ImageFont smNormalFont;
	private static ImageFont smSelectedFont;

	public MenuObject() {
	}

	public static void setDefaultImageFonts(ImageFont normal, ImageFont selected) {
		smNormalFont = normal;
		smSelectedFont = selected;
	}

	/**
	 * Generic menus keep no scroll position here, so there is nothing to reset after a pause.
	 */
	public static void resetScrollAfterPause() {
	}
}
