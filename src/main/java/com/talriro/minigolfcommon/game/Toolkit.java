package com.talriro.minigolfcommon.game;

import android.app.Activity;
import android.content.Context;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The framework's view of the device: the host activity, the logical 480x320 screen, resources
 * and texts from the assets, records in the app's private files, sounds, and touch input, which
 * the single instance receives from the view and passes on in base screen coordinates.
 */
public class Toolkit implements MGTouchListener {

	// file extensions by the sound format codes of Statics
	public static final String[] SOUND_FILE_EXTENSIONS = { "", ".mid", ".mid", ".ott", ".mmf", ".spf", ".wav",
			".wav", ".amr", ".ott", ".mid", ".mp3", ".mp3" };

	private static final Toolkit smInstance = new Toolkit();

	private static Activity smActivity;
	private static boolean smIsTrialVersion;

	// texts[language][text id], read from the asset "l" on first use
	private static String[][] smTexts;
	private static String[][] smLanguageDescriptions;
	private static volatile int smSelectedLanguage;

	private static volatile int smPointersPressed;
	private static int smPointerX, smPointerY;
	private static volatile float smZoomFactor;

	public static Toolkit getInstance() {
		return smInstance;
	}

	public static void SetCurrentActivity(Activity activity) {
		smActivity = activity;
	}

	public static Activity GetCurrentActivity() {
		return smActivity;
	}

	public static void SetIsTrialVersion(boolean isTrialVersion) {
		smIsTrialVersion = isTrialVersion;
	}

	public static boolean GetIsTrialVersion() {
		return smIsTrialVersion;
	}

	public static int getScreenWidth() {
		return Statics.REAL_SCREEN_WIDTH;
	}

	public static int getScreenHeight() {
		return Statics.REAL_SCREEN_HEIGHT;
	}

	/*
	 * Resources: resource rid is the asset named by its decimal id.
	 */
	public static DataInputStream getResourceStream(int rid) throws IOException {
		return new DataInputStream(smActivity.getAssets().open(Integer.toString(rid)));
	}

	public static byte[] getResourceBytes(int rid) {
		try {
			return readAll(getResourceStream(rid));
		} catch (IOException e) {
			throw new RuntimeException("no resource " + rid, e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static DC3DTexture getImage(int rid) {
		return new DC3DTexture(rid);
	}

	/*
	 * Texts: the asset "l" holds one text per line, TextIDs.TEXT_COUNT lines per language.
	 */
	private static synchronized String[][] texts() {
		if (smTexts == null) {
			ArrayList<String> lines = new ArrayList<String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						smActivity.getAssets().open(TextIDs.LANGUAGE_BINARY_FILE), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException("no texts", e);
			}
			int languages = lines.size() / TextIDs.TEXT_COUNT;
			String[][] texts = new String[languages][];
			smLanguageDescriptions = new String[languages][];
			for (int i = 0; i < languages; i++) {
				texts[i] = lines.subList(i * TextIDs.TEXT_COUNT, (i + 1) * TextIDs.TEXT_COUNT).toArray(new String[0]);
				smLanguageDescriptions[i] = new String[] { texts[i][TextIDs.TID_LANGUAGE_NAME],
						texts[i][TextIDs.TID_LANGUAGE_CODE] };
			}
			smTexts = texts;
		}
		return smTexts;
	}

	public static String getText(int textId) {
		return texts()[smSelectedLanguage][textId];
	}

	/**
	 * Parameter i replaces every "{i}" in the text.
	 */
	public static String replaceParameters(String text, String[] params) {
		for (int i = 0; i < params.length; i++) {
			text = text.replace("{" + i + "}", params[i]);
		}
		return text;
	}

	/**
	 * One row per language: its own name and its code.
	 */
	public static String[][] getLanguageDescriptions() {
		texts();
		return smLanguageDescriptions;
	}

	public static void setSelectedLanguage(int index) {
		smSelectedLanguage = index;
	}

	public static int getSelectedLanguageIndex() {
		return smSelectedLanguage;
	}

	/**
	 * Property 7 is the code of the selected language; null until the texts are loaded.
	 */
	public static Object getToolkitProperty(int id) {
		if (id == 7 && smTexts != null) {
			return getText(TextIDs.TID_LANGUAGE_CODE);
		}
		return null;
	}

	/*
	 * Records: one file per name in the app's private files.
	 */
	public static synchronized byte[] readRecord(String name) {
		try {
			return readAll(smActivity.openFileInput(name));
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			throw new RuntimeException("cannot read record " + name, e);
		}
	}

	public static synchronized void writeRecord(String name, byte[] data) {
		try {
			FileOutputStream out = smActivity.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException("cannot write record " + name, e);
		}
	}

	/*
	 * Sounds
	 */
	public static int getSoundFormat(int rid) {
		return Statics.SOUND_FORMAT;
	}

	public static void stopCurrentMusic() {
		SoundManager.getInstance().stopMusic();
	}

	/*
	 * Soft keys are a J2ME leftover: nothing on this platform shows them or reacts to them.
	 */
	public static void createSoftKey(int id, int width, DC3DTexture icon, int type) {
	}

	public static void removeAllSoftKeys() {
	}

	public static void setSoftkeyImageFont(ImageFont font) {
	}

	/*
	 * Touch: device pixels become base 480x320 coordinates, for iWrapper's pointer state and then
	 * the MIDlet's event buffer (0 pressed, 2 dragged, 1 released).
	 */
	public void pointerPressedMG(int x, int y) {
		toBase(x, y);
		iWrapper.pointerPressed(smPointerX, smPointerY, null);
		DChocMIDlet.getInstance().pointerEventOccurred(smPointerX, smPointerY, 0);
	}

	public void pointerDraggedMG(int x, int y) {
		toBase(x, y);
		iWrapper.pointerDragged(smPointerX, smPointerY, null);
		DChocMIDlet.getInstance().pointerEventOccurred(smPointerX, smPointerY, 2);
	}

	public void pointerReleasedMG(int x, int y) {
		toBase(x, y);
		iWrapper.pointerReleased(smPointerX, smPointerY, null);
		DChocMIDlet.getInstance().pointerEventOccurred(smPointerX, smPointerY, 1);
	}

	private static void toBase(int x, int y) {
		smPointerX = GLRenderer.scaleFromCurrentWidth(x);
		smPointerY = GLRenderer.scaleFromCurrentHeight(y);
	}

	public void setPointersPressedCount(int pointersPressedCount) {
		smPointersPressed = pointersPressedCount;
	}

	public static int getNumPointersPressed() {
		return smPointersPressed;
	}

	/**
	 * A pinch step: zoom event 6 at the last pointer position.
	 */
	public void onScale(float scaleFactor) {
		smZoomFactor = 1 - scaleFactor;
		DChocMIDlet.getInstance().pointerEventOccurred(smPointerX, smPointerY, 6);
	}

	/**
	 * A zoom key held: key event 6 for that key.
	 */
	public static void onScale1(float scaleFactor, int keyCode) {
		smZoomFactor = 1 - scaleFactor;
		DChocMIDlet.getInstance().keyEventOccurred(keyCode, 6);
	}

	/**
	 * Positive (camera away) for a scale below 1, negative for a scale above 1.
	 */
	public static float getZoomFactor() {
		return smZoomFactor;
	}
}
