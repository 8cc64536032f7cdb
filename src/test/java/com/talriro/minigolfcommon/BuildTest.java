/*
 * Checks under Robolectric that the running application reports its package name, loads the midlet
 * entry from the bundled jad.properties asset, and resolves the app_name string.
 */
package com.talriro.minigolfcommon;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest and assets the build packs with aapt are what the running app sees. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void appSeesItsManifestAndAssets() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.talriro.minigolfcommon", app.getPackageName());
		Properties jad = new Properties();
		// The asset is opened through the AssetManager and closed by try-with-resources; if the
		// file were absent, open would throw and fail the test.
		try (InputStream in = app.getAssets().open("jad.properties")) {
			jad.load(in);
		}
		assertEquals("com.talriro.minigolfcommon.game.DCMinigolf3D", jad.getProperty("midlet"));
		assertEquals("Minigolf", app.getString(R.string.app_name));
	}
}
