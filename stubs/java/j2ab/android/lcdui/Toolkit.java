/*
 * Stand-in for the toolkit interface of the J2AB bridge library, which the host Activity
 * implements.
 */
package j2ab.android.lcdui;

import android.os.Handler;
import android.view.View;

public interface Toolkit {

	Handler getHandler();

	void invokeAndWait(Runnable runnable);

	int getResourceId(String resourceName);

	View inflate(int resourceId);

	int getScreenWidth();

	int getScreenHeight();
}
