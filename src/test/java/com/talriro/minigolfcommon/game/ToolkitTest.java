/*
 * Checks Toolkit under Robolectric in three areas. Pointer and pinch events on an 800 × 480
 * surface reach the MIDlet scaled to a 480 × 320 base. Texts follow the selected language and
 * parameters are substituted. Records written under a name read back.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Touch in base coordinates, texts from the asset "l", records kept by name. */
@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

	@Before
	public void setUp() {
		// Each test sets a fresh Robolectric activity as Toolkit's current activity.
		Toolkit.SetCurrentActivity(Robolectric.setupActivity(android.app.Activity.class));
	}

	@Test
	public void touchReachesTheMIDletInBaseCoordinates() throws Exception {
		// On an 800 × 480 surface, x scales by 480/800 and y by 320/480. The press at 400, 240
		// becomes 240, 160, the drag at 200, 120 becomes 120, 80, and the release at the corner
		// becomes 480, 320.
		GLRenderer._width = 800;
		GLRenderer._height = 480;
		// The MIDlet is created before the events so that its calls list captures them.
		DChocMIDletTest.RecordingMIDlet m = new DChocMIDletTest.RecordingMIDlet();
		Toolkit.getInstance().pointerPressedMG(400, 240);
		// A zero-size area at the scaled point counts as pressed.
		assertTrue(iWrapper.isPointerPressedIn(240, 160, 0, 0));
		Toolkit.getInstance().pointerDraggedMG(200, 120);
		Toolkit.getInstance().pointerReleasedMG(800, 480);
		// a pinch below 1 moves the camera away
		Toolkit.getInstance().onScale(0.75f);
		assertEquals(0.25f, Toolkit.getZoomFactor(), 1e-6f);
		// Each expected entry is base x, base y and a third number. The scale event appears last,
		// at the release position 480, 320.
		assertEquals(Arrays.asList("240,160,0", "120,80,2", "480,320,1", "480,320,6"), m.calls);
		m.doDestroyApp(true);
	}

	@Test
	public void textsFollowTheSelectedLanguage() {
		// Language 1's TID_LANGUAGE_CODE text is "fr"; after switching back to language 0, entry 3
		// of the five descriptions has "de" in its second column.
		Toolkit.setSelectedLanguage(1);
		assertEquals("fr", Toolkit.getText(TextIDs.TID_LANGUAGE_CODE));
		Toolkit.setSelectedLanguage(0);
		assertEquals(5, Toolkit.getLanguageDescriptions().length);
		assertEquals("de", Toolkit.getLanguageDescriptions()[3][1]);
		// {0} is replaced at every occurrence, not only the first.
		assertEquals("3 of 5, 3", Toolkit.replaceParameters("{0} of {1}, {0}", new String[] { "3", "5" }));
	}

	@Test
	public void recordIsReadBackAndNullWhenAbsent() {
		// A name that was never written reads back as null.
		assertNull(Toolkit.readRecord("absent"));
		Toolkit.writeRecord("career", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, Toolkit.readRecord("career"));
	}
}
