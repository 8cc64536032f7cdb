/*
 * Stand-in for the MIDlet class of the J2ME-on-Android bridge library (J2AB), which is not
 * served by any registry: the three statics the host Activity sets, the lifecycle entry points
 * that call the abstract MIDP methods, and platformRequest as an Android VIEW intent.
 * The class names no Android type: Robolectric loads javax.* classes outside its sandbox, where
 * the app's Android classes are other classes, so the activity is held as an Object and the
 * intent is made through the activity's own class loader.
 */
package javax.microedition.midlet;

import java.util.Properties;

public abstract class MIDlet {

	public static Object DEFAULT_ACTIVITY;
	public static Object DEFAULT_TOOLKIT;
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
	 * Opens the URL with the activity: startActivity(new Intent(ACTION_VIEW, Uri.parse(url))) in
	 * a new task. Returns false: the MIDlet need not exit first.
	 */
	public boolean platformRequest(String url) {
		try {
			ClassLoader loader = DEFAULT_ACTIVITY.getClass().getClassLoader();
			Class<?> uri = loader.loadClass("android.net.Uri");
			Class<?> intent = loader.loadClass("android.content.Intent");
			Object view = intent.getConstructor(String.class, uri).newInstance("android.intent.action.VIEW",
					uri.getMethod("parse", String.class).invoke(null, url));
			intent.getMethod("addFlags", int.class).invoke(view, 0x10000000);
			DEFAULT_ACTIVITY.getClass().getMethod("startActivity", intent).invoke(DEFAULT_ACTIVITY, view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot open " + url, e);
		}
		return false;
	}
}
