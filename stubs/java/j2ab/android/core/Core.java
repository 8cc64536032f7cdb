/*
 * Stand-in for the core of the J2AB bridge library, which maps MIDP commands to the Android
 * options menu. The game defines no commands, so the menu is only kept.
 */
package j2ab.android.core;

import android.view.Menu;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

public class Core {

	public static WindowManager DEFAULT_WINDOW_MANAGER;

	private static MIDlet midlet;
	private static Menu menu;

	public Core(Menu menu) {
		Core.menu = menu;
	}

	public static void setMidlet(MIDlet m) {
		midlet = m;
	}

	public static void handleOptionMenu(Menu m) {
		menu = m;
	}
}
