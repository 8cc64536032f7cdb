/*
 * Stand-in for the MIDlet class of the J2ME-on-Android bridge library (J2AB), which is not
 * served by any registry: the three statics the host Activity sets, the lifecycle entry points
 * that call the abstract MIDP methods, and platformRequest as an Android VIEW intent.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Properties;

public abstract class MIDlet {

	public static Activity DEFAULT_ACTIVITY;
	public static j2ab.android.lcdui.Toolkit DEFAULT_TOOLKIT;
	public static Properties DEFAULT_APPLICATION_PROPERTIES;

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public final void doStartApp() throws MIDletStateChangeException {
		startApp();
	}

	public final void doPauseApp() {
		pauseApp();
	}

	public final void doDestroyApp(boolean unconditional) throws MIDletStateChangeException {
		destroyApp(unconditional);
	}

	/**
	 * Opens the URL with the activity's VIEW intent. Returns false: the MIDlet need not exit first.
	 */
	public boolean platformRequest(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DEFAULT_ACTIVITY.startActivity(intent);
		return false;
	}
}
