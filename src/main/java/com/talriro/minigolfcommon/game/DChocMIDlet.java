package com.talriro.minigolfcommon.game;

import android.graphics.BitmapFactory;

import javax.microedition.midlet.MIDlet;

/**
 * The framework MIDlet: it runs the game's logicUpdate on a game thread of its own, never on the
 * GL or UI thread, and turns the MIDlet lifecycle into app events (2 initialised, 0 paused,
 * 1 resumed). Pause and destroy never wait for the game thread, which may be blocked in
 * GLRenderer.queueAction while the GL thread is paused.
 */
public abstract class DChocMIDlet extends MIDlet {

	private static DChocMIDlet smInstance;
	// the game thread of the last MIDlet made; a new one waits for it to end first
	private static Thread smGameThread;

	private Thread mThread;
	private Thread mPreviousThread;
	private boolean mPaused;
	private boolean mDestroyed;
	private volatile long mLastTime;
	private volatile int mRealDeltaTime = Statics.INITIAL_DELTA_TIME;

	protected DChocMIDlet() {
		smInstance = this;
	}

	/**
	 * Null after destroy, so the host makes a new MIDlet.
	 */
	public static DChocMIDlet getInstance() {
		return smInstance;
	}

	public static BitmapFactory.Options GetBmpFactoryOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return options;
	}

	protected void startApp() {
		if (mThread == null) {
			resetState();
			mPreviousThread = smGameThread;
			mThread = smGameThread = new Thread(this::runGame, "Game");
			mThread.start();
			return;
		}
		resetTimer();
		appEventOccurred(1);
		synchronized (this) {
			mPaused = false;
			notifyAll();
		}
	}

	protected void pauseApp() {
		synchronized (this) {
			mPaused = true;
		}
		appEventOccurred(0);
	}

	/**
	 * Also entered from appEventOccurred(0) inside pauseApp.
	 */
	protected void destroyApp(boolean unconditional) {
		synchronized (this) {
			mDestroyed = true;
			notifyAll();
		}
		if (smInstance == this) {
			smInstance = null;
		}
	}

	/**
	 * Waits while paused; false once destroyed.
	 */
	private synchronized boolean isRunning() {
		while (mPaused && !mDestroyed) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		return !mDestroyed;
	}

	private void runGame() {
		if (mPreviousThread != null) {
			try {
				mPreviousThread.join();
			} catch (InterruptedException e) {
			}
		}
		iWrapper.initialize();
		ResourceManager.readAllAnimations();
		// The GL thread completes an action it has no case for with -1 once it draws a frame.
		GLRenderer.queueAction(GLRenderer.Action.LOAD_COMPRESSED_TEXTURE, null);
		if (!isRunning()) {
			return;
		}
		appEventOccurred(2);
		resetTimer();
		while (isRunning()) {
			long now = System.currentTimeMillis();
			mRealDeltaTime = (int) (now - mLastTime);
			mLastTime = now;
			logicUpdate(mRealDeltaTime);
		}
	}

	/**
	 * The next real delta time is Statics.INITIAL_DELTA_TIME, whatever time has passed.
	 */
	public void resetTimer() {
		mLastTime = System.currentTimeMillis() - Statics.INITIAL_DELTA_TIME;
	}

	/**
	 * The real milliseconds between the last two logic updates.
	 */
	public int getRealDeltaTime() {
		return mRealDeltaTime;
	}

	/**
	 * Called before the first start; the game resets its own state here.
	 */
	protected void resetState() {
	}

	public abstract void logicUpdate(int realDeltaTime);

	public abstract void doDraw(GraphicsGL g);

	public abstract void appEventOccurred(int event);

	public abstract void keyEventOccurred(int keyCode, int type);

	public abstract void pointerEventOccurred(int x, int y, int type);

	public abstract void handlePointerEvents(int dt);

	public abstract void touchEventOccurred(int[][] touches, int[] gestures);

	public abstract IMenu getNewMenuObject();

	public abstract String[][] getHighscoreTables();

	public abstract String getFormattedScore(int table, int column, int score);
}
