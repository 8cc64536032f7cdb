/*
 * Holds the game's platform layer as static state: packed image textures and their size table,
 * drawing transform values, a single tracked pointer, and asset and record storage reads. It also
 * holds store and browser launchers and many stub hooks that only print or return constants.
 * initialize must run first, because getImageWidth and getImageHeight read the table it loads.
 * Input callbacks write the pointer fields, and the polling methods later read them. Textures are
 * cached per index until resetState clears them all.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;

public class iWrapper {
    /**
     * Each image has a fixed-size record in imageInfo. Width sits at byte 5 and height at byte 7
     * of its record.
     */
    public final static int BYTES_PER_IMAGE = 9;
    private static final int MAX_TEXTURE_SIZE = 1024;
    private static final int MAX_TEXTURES = 32;
    private static DC3DTexture[] _upsellBackgrounds = new DC3DTexture[5];
    private static boolean smPointerDown;
    private static int smPointerX;
    private static int smPointerY;
    /**
     * Public monitor object that other classes can synchronize on; nothing in this class locks it.
     */
    public static Object lock1 = new Object();
    private static float mScaleX, mScaleY;
    private static int mPivotX, mPivotY;
    private static float mRotation;
    private static float mAlpha;
    private static int mClipX, mClipY, mClipW, mClipH;
    private static boolean mIsGameRegistered;
    private static byte[] imageInfo;
    private static float mTextureBorderX, mTextureBorderY;

    public static DC3DTexture[] getImageTextures() {
        return smImageTextures;
    }

    public static byte[] getImageInfo() {
        return imageInfo;
    }

    /**
     * Texture cache indexed by packed image number, so indices must be below MAX_TEXTURES (32).
     */
    private static DC3DTexture[] smImageTextures = new DC3DTexture[MAX_TEXTURES];

    /**
     * Resets the transform to scale 1 and alpha 1, clears the texture border, and sets a 320x480
     * clip rectangle at the origin.
     */
    public static void initialize() {
        DavinciUtilities.initialize();
        imageInfo = readResourceBytes("im");
        mScaleX = mScaleY = 1.0f;
        mAlpha = 1.0f;
        mTextureBorderX = 0;
        mTextureBorderY = 0;
        mClipX = 0;
        mClipY = 0;
        mClipW = 320;
        mClipH = 480;
    }

    public static int getClipX() {
        return mClipX;
    }

    public static int getClipY() {
        return mClipY;
    }

    public static int getClipW() {
        return mClipW;
    }

    public static int getClipH() {
        return mClipH;
    }

    public static int getPivotX() {
        return mPivotX;
    }

    public static int getPivotY() {
        return mPivotY;
    }

    public static float getTextureBorderX() {
        return mTextureBorderX;
    }

    public static float getTextureBorderY() {
        return mTextureBorderY;
    }

    public static void setTextureBorder(float x, float y) {
        mTextureBorderX = x;
        mTextureBorderY = y;
    }

    /**
     * Draws a polygon of noOfSeg line segments. Each segment joins the points at successive angles
     * of 2π/noOfSeg around (x, y), so 4 segments give a diamond. Coordinates are truncated to int.
     */
    public static void drawCircle(Graphics g, float radius, int noOfSeg, int x, int y) {
        float step = (float) Math.PI * 2 / noOfSeg;
        float angle = 0;
        float xa = x + (float) Math.cos(angle) * radius;
        float ya = y + (float) Math.sin(angle) * radius;
        for (int i = 0; i < noOfSeg; i++) {
            angle += step;
            float xs = x + (float) Math.cos(angle) * radius;
            float ys = y + (float) Math.sin(angle) * radius;
            g.drawLine((int) xa, (int) ya, (int) xs, (int) ys);
            xa = x + (float) Math.cos(angle) * radius;
            ya = y + (float) Math.sin(angle) * radius;
        }
    }

    /**
     * Big-endian 32-bit read. The first byte is left unmasked because its sign bit lands in bit 31
     * anyway. Example: bytes 00 00 01 00 give 256.
     */
    private static int readInt(byte[] b, int offset) {
        return ((b[offset++]) << 24) | ((b[offset++] & 0xFF) << 16) | ((b[offset++] & 0xFF) << 8) | (b[offset++] & 0xFF);
    }

    public static int getImageWidth(int imageIndex) {
        // Example: image 3 has offset 27, so its width is the short at bytes 32 and 33.
        int offset = imageIndex * BYTES_PER_IMAGE;
        int width = iWrapper.readShort(imageInfo, offset + 5);
        return width;
    }

    public static int getImageHeight(int imageIndex) {
        int offset = imageIndex * BYTES_PER_IMAGE;
        int height = iWrapper.readShort(imageInfo, offset + 7);
        return height;
    }

    public static void setRotation(float theta) {
        mRotation = theta;
    }

    public static void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public static void setPivotPoint(int pivotX, int pivotY) {
        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    public static float getScaleX() {
        return mScaleX;
    }

    public static float getScaleY() {
        return mScaleY;
    }

    public static float getRotation() {
        return mRotation;
    }

    /**
     * Big-endian 16-bit read. Example: bytes 0x01, 0x2C give 300. Values above 32767 come back
     * negative.
     */
    public static short readShort(byte[] b, int offset) {
        return (short) ((((b[offset]) & 0xFF) << 8) | (b[offset + 1] & 0xFF));
    }

    public static void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public static float getAlpha() {
        return mAlpha;
    }

    /**
     * Loads the texture only on the first request for an index; later calls reuse the cached one.
     * Images 2, 3 and 4 are also handed to the renderer's priority list.
     */
    public static void loadPackedImage(int imageIndex) {
        String fileName = "img" + imageIndex + ".png";
        if (smImageTextures[imageIndex] == null) {
            DC3DTexture img = new DC3DTexture(fileName);
            smImageTextures[imageIndex] = img;

            //Register high priority images to the high priority renderer
            if (imageIndex == 2 ||
                    imageIndex == 3 ||
                    imageIndex == 4)
                GLRenderer.registerPriorityResource(img);
        }
    }

    public static void loadPackedImagePVR(int imageIndex) {
        loadPackedImage(imageIndex);
    }

    public static void freePackedImage(GL10 gl, int imageIndex) {
        if (smImageTextures[imageIndex] != null) {
            smImageTextures[imageIndex] = null;
        }
    }

    /**
     * Unregisters every slot, including empty ones, before clearing it, so each cached texture
     * must be loaded again afterwards.
     */
    public static void resetState() {
        for (int i = 0; i < smImageTextures.length; i++) {
            GLRenderer.unregisterResource(smImageTextures[i]);
            smImageTextures[i] = null;
        }
    }


    /**
     * The type argument is ignored; the buffer is written under the given name only.
     */
    public static void saveRecordstore(String name, byte buffer[], int type) {
        Toolkit.writeRecord(name, buffer);
    }

    public static byte[] loadRecordstoreBytes(String name) {
        return Toolkit.readRecord(name);
    }

    /**
     * Reads a whole asset into one array sized by available(). If opening fails, the stream stays
     * null and the next call throws, so the method returns null; any read failure also gives null.
     */
    public static byte[] readResourceBytes(String name) {
        InputStream is = null;
        try {
            is = (InputStream) Toolkit.GetCurrentActivity().getResources().getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] b = null;
        try {
            b = new byte[is.available()];

            int Size = is.read(b, 0, b.length);

            // A single read may return fewer bytes than asked for, so reading goes on until the
            // array is full.
            while (Size < b.length) {
                Size += is.read(b, Size, b.length
                        - Size);
            }

            is.close();
        } catch (Exception e) {
            b = null;
        }
        System.gc();
        return (b);
    }


    public static void stopMusic() {
        Toolkit.stopCurrentMusic();
    }

    public static void stopAllSounds() {
    }

    public static void preloadSoundEffect(int sfxID) {
    }

    /**
     * Reports zero unless the tracked pointer is down; otherwise the count comes from the toolkit.
     */
    public static int getNumberOfPressedFingers() {
        int toReturn = 0;
        if (smPointerDown) {
            toReturn = Toolkit.getNumPointersPressed();
        }
        return (toReturn);
    }

    /**
     * Only one pointer position is tracked, so fingerIndex does not change the result; the same
     * holds for the Y getter.
     */
    public static int getPressedFingerX(int fingerIndex) {
        return smPointerX;
    }

    public static int getPressedFingerY(int fingerIndex) {
        return smPointerY;
    }

    public static void pointerPressed(int x, int y, Object event) {
        smPointerDown = true;
        smPointerX = x;
        smPointerY = y;
    }

    /**
     * Keeps the last coordinates, so the finger getters still return the release point.
     */
    public static void pointerReleased(int x, int y, Object event) {
        smPointerDown = false;
    }

    public static void pointerDragged(int x, int y, Object event) {
        smPointerDown = true;
        smPointerX = x;
        smPointerY = y;
    }

    /**
     * Event type 0 counts as a press and 1 as a release; any other type leaves the pointer state
     * unchanged.
     */
    public static void keyEventOccurred(int aKeyCode, int eventType) {
        if (eventType == 0) {
            smPointerDown = true;
        } else if (eventType == 1) {
            smPointerDown = false;
        }
    }

    public static void touchEvent(int[][] touches) {


    }

    public static boolean isPointerPressedIn(int x, int y, int w, int h) {
        // If the pointer is pressed and in the respective location, then return true.
        if (smPointerDown && smPointerX >= x && smPointerX <= (x + w) &&
                smPointerY >= y && smPointerY <= (y + h)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same inclusive test as isPointerPressedIn, but without the pointer-down check. Note the
     * argument order x, w, y, h.
     */
    public static boolean isSelectedIndex(int indexx, int indexy, int x, int w, int y, int h) {
        if (indexx >= x && indexx <= (x + w) && indexy >= y && indexy <= (y + h)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getDefaultLanguage() {
        return 0;
    }

    public static String getVersionNumber() {
        return Statics.VERSION_NO;
    }

    public static void launchBrowserWithInfoKey(String key) {
        // The info key is not used; the same fixed store address is always opened.
        final String URL = "http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=APP_STORE_ID&mt=8";

        // Launch failures are swallowed silently, so callers get no signal that nothing opened.
        try {
            DCMinigolf3D.getInstance().platformRequest(new String(URL));
        } catch (Exception e) {

        }
    }

    public static void launchBrowserWithURL(String url) {
        try {
            DCMinigolf3D.getInstance().platformRequest(new String(url));
        } catch (Exception e) {

        }
    }


    public static void launchAndroidMarketWithAppSearch() {
        String URL = null;
        // Uses an http store link on that device flag and a market scheme link otherwise.
        if (Statics.KINDLE_FIRE_DEVICE) {
            URL = "http://www.amazon.com/gp/mas/dl/android?p=com.talriro.minigolffull";
        } else {
            URL = "market://details?id=com.talriro.minigolffull";
        }
        try {
            DCMinigolf3D.getInstance().platformRequest(new String(URL));
        } catch (Exception e) {

        }
    }


    public static void launchAndroidMarketWithDCSearch() {
        String URL = null;
        if (Statics.KINDLE_FIRE_DEVICE) {
            URL = "http://www.amazon.com/gp/mas/dl/android?p=com.talriro.minigolffull&showAll=1.";
        } else {
            URL = "market://search?q=Example Game Studio";
        }
        try {
            DCMinigolf3D.getInstance().platformRequest(new String(URL));
        } catch (Exception e) {

        }
    }

    /**
     * Returns null until loadUpsellBackgrounds has run. The index must be 0 to 4.
     */
    public static DC3DTexture getUpsellBackground(int language) {
        return _upsellBackgrounds[language];
    }

    public static void loadUpsellBackgrounds() {
        // Slot order by language is English, French, Italian, German and Spanish, and
        // getUpsellBackground relies on it.
        _upsellBackgrounds[0] = new DC3DTexture("upsell_en.png");
        _upsellBackgrounds[1] = new DC3DTexture("upsell_fr.png");
        _upsellBackgrounds[2] = new DC3DTexture("upsell_it.png");
        _upsellBackgrounds[3] = new DC3DTexture("upsell_de.png");
        _upsellBackgrounds[4] = new DC3DTexture("upsell_es.png");
    }

    public static void setLanguage() {

    }


    public static void setupIREG() {

    }

    public static void initIREG() {
    }

    /**
     * Marks the game registered and persists state straight away, so the flag survives a restart.
     */
    public static void startIREG() {
        setGameRegistered(true);
        DCMinigolf3D.saveForIPhone();
        System.out.println("IREG Started");

    }

    public static void setupCBAR() {
    }

    public static void showCBAR() {
    }


    public static void hideCBAR() {
    }


    public static void setGameRegistered(boolean gameRegistered) {
        mIsGameRegistered = gameRegistered;
    }

    public static boolean isGameRegistered() {
        return mIsGameRegistered;
    }

    public static void startGMG() {
        System.out.println("GMG Running");
    }

    public static void sendFlurryEvent(String key) {
        System.out.println("Flurry Event " + key);
    }

    public static void sendITrackEvent(String sceneKey, String msgType, String msgAction, String msgKey, String msgVal) {
        System.out.println("ITrack Event " + sceneKey + " " + msgType + " " + msgAction + " " + msgKey + " " + msgVal);
    }

    public static float getAccelerationX() {
        return 0;
    }

    public static float getAccelerationY() {
        return 0;
    }

    public static float getAccelerationZ() {
        return 0;
    }

    public static boolean isVersion30() {
        return false;
    }

    public static void openAppMusicPlayer() {
        System.out.println("Opening music player");
    }

    public static void stopCurrentAppMusicPlayerMusic() {
        System.out.println("Stopping music player");
    }

    static void showBlueToothPicker() {

    }

    static int getBlueToothConnectionState() {
        return 0;
    }

    /**
     * Only prints the first size bytes of the buffer; nothing is transmitted.
     */
    static void sendBlueToothData(byte buffer[], int size) {
        System.out.println("Sending blue tooth data");
        for (int i = 0; i < size; i++) {
            System.out.print(buffer[i] + "  ");
        }
        System.out.println();
    }

    static void killBlueToothConnection() {
        // Resets the shared cheat state, which is the only effect of closing the connection.
        BluetoothConnection.cheatState = 0;
    }

    /**
     * Reads a file-system path rather than an asset. If opening fails, null is returned. A failure
     * after the array is allocated returns the partly filled array.
     */
    static byte[] loadFile(String Name) {
        byte[] b = null;
        try {
            FileInputStream is = new FileInputStream(Name);

            b = new byte[is.available()];

            int Size = is.read(b, 0, b.length);

            while (Size < b.length) {
                Size += is.read(b, Size, b.length
                        - Size);
            }

            is.close();
        } catch (Exception e) {
            System.err.println("Error loading " + Name);
            e.printStackTrace();
            return b;
        }
        return b;
    }

    public static void playMovie(String name) {
        System.out.println("Play movie " + name);
    }

    public static void stopMovie() {
        System.out.println("Stop movie");
    }

    public static void releaseMovie() {

    }

    /**
     * Always true, so callers waiting for playback go on at once.
     */
    public static boolean isMovieFinished() {
        return true;
    }
}
