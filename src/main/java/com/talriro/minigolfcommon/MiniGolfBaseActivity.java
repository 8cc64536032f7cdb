/*
 * Hosts a J2ME-style minigolf game inside an Android activity, drawing it on a GL surface view and
 * passing lifecycle and key events to the game's MIDlet singleton. onCreate sets up the
 * full-screen landscape window, the event handler and the view. The first onResume builds the
 * MIDlet from the asset jad.properties and starts it. Later pause and resume calls freeze and
 * restart it together with the sound manager and the GL view. invokeAndWait and getHandler let
 * other threads run work on the thread that created the activity.
 */
package com.talriro.minigolfcommon;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.DChocMIDlet;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.MiniGolfGLSurfaceView;
import com.talriro.minigolfcommon.game.SoundManager;

import j2ab.android.core.Core;
import j2ab.android.lcdui.Toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MiniGolfBaseActivity extends Activity implements Toolkit{

	public static final boolean USE_BACK_AS_NAVIGATION = true;
	public static final boolean RESET_APP_ON_DESTROY = false;
	
	private View defaultView;
	private Thread eventThread;
	private Handler handler;
	private Object lock = new Object();
	private Menu menu;
	private Core core;
	private static final String MIDLET_PROPERTY = "midlet";
	private static final String JAD_PROPERTIES = "jad.properties";
	private static final String SYSTEM_OUT = "System.out";
	private static final String SYSTEM_ERR = "System.err";
	private MiniGolfGLSurfaceView _view;
	private boolean _isAudioResuming = false;
	
	/**
	 * Registers this activity and the trial flag with the game Toolkit when the object is built,
	 * which is before onCreate runs.
	 */
	public MiniGolfBaseActivity (boolean isTrialVersion)
	{
		com.talriro.minigolfcommon.game.Toolkit.SetCurrentActivity(this);
		com.talriro.minigolfcommon.game.Toolkit.SetIsTrialVersion(isTrialVersion);
	}
	
	public Handler getHandler() {
		return this.handler;
	}
	
	/**
	 * Runs the runnable on the event thread and blocks until it finishes. The caller posts while
	 * already holding lock, and the wrapper needs lock before it can run, so its notify cannot
	 * come before the caller's wait has released the lock. On interrupt the trace is printed and
	 * the call returns, possibly before the runnable has run.
	 */
	public void invokeAndWait(final Runnable runnable) {
		if (Thread.currentThread() == eventThread) {
			runnable.run();
		} else {
			Runnable r = new Runnable() {
				public void run() {
					synchronized (lock) {
						runnable.run();
						lock.notify();						
					}
				}
			};
			synchronized (lock) {
				handler.post(r);
				try {
					lock.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public View getDefaultView() {
		return defaultView;
	}
	
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    BufferUtils.init();
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    // The window feature and flags are set before setContentView, which Android requires for
	    // requestWindowFeature.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFormat(PixelFormat.TRANSPARENT);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // The handler binds to the current thread, and eventThread records that thread, so
	    // invokeAndWait can tell whether it is already on it.
	    handler = new Handler();
	    eventThread = Thread.currentThread();

	    Configuration config = getResources().getConfiguration();
	    // Undefined, small and normal screens use scaling type 0, large uses 1 and xlarge uses 2.
	    switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	    case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
	    case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    	GLRenderer.setScalingType(0);
            break;
	    case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    	GLRenderer.setScalingType(1);
            break;
	    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	    	GLRenderer.setScalingType(2);
            break;
	    }
	    	    
    	_view = new MiniGolfGLSurfaceView(this);
        defaultView = (View)_view;
        
	    setContentView(_view);  
	}

	
	private MIDlet createMIDlet() {
	    final Properties properties = new Properties();
	    InputStream ins = null;
	    try {
	        ins = getResources().getAssets().open(JAD_PROPERTIES);
	        properties.load(ins);	        
	    } catch (Exception ex) {
	        throw new RuntimeException("error loading " + JAD_PROPERTIES, ex);
	    } finally {
	        if (ins != null) {
	            try {
	                ins.close();
	            } catch (IOException e) {
	            }
	        }
	    } 
		
	    // The midlet property names the record store application.
	    final String midletClassName = properties.getProperty(MIDLET_PROPERTY);

	    RecordStore.setApplicationName(midletClassName);
	    // The static defaults are set before Core and the MIDlet are built. A menu saved by
	    // onCreateOptionsMenu before the MIDlet existed goes to Core, then the field is cleared.
	    MIDlet.DEFAULT_ACTIVITY = this;
	    MIDlet.DEFAULT_TOOLKIT = this;
	    MIDlet.DEFAULT_APPLICATION_PROPERTIES = properties;
	    Core.DEFAULT_WINDOW_MANAGER = getWindowManager();
        core = new Core(menu);
	    com.talriro.minigolfcommon.game.DCMinigolf3D midlet = com.talriro.minigolfcommon.game.DCMinigolf3D.createInstance();
	    Core.setMidlet(midlet);
	    menu = null;
	    return midlet;
	}

	
	protected void onDestroy() {
		try {
			if (DChocMIDlet.getInstance()!=null)
			{
				// Passes true unconditionally, so the destroy is never refused.
				DChocMIDlet.getInstance().doDestroyApp(true);
			}
		} catch (Exception ex) {
			throw new RuntimeException("unable to destroy", ex);
		}
		
		super.onDestroy();
		
    	// Detaches background drawables from the view tree after the activity is destroyed.
    	unbindDrawables(defaultView);
    	System.gc();	
	}
	
	/**
	 * Clears the background callback of this view and, depth first, of each descendant. A group's
	 * children are removed only after they have been unbound.
	 */
	private void unbindDrawables(View view) {
    	if (view.getBackground() != null) {
    		view.getBackground().setCallback(null);
    	}
    	if (view instanceof ViewGroup) {
    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
    			unbindDrawables(((ViewGroup) view).getChildAt(i));
    		}
    		((ViewGroup) view).removeAllViews();
    	}
	}

	protected void onPause() {
		super.onPause();
		
		try {
			if (DChocMIDlet.getInstance()!=null)
			{
					DChocMIDlet.getInstance().doPauseApp();
			}
		} catch (Exception ex) {
	        ex.printStackTrace();			
			throw new RuntimeException("unable to freeze app", ex);
		}	
		// after the game is paused, so its pause menu does not make the sounds again
		SoundManager.getInstance().cleanup();
		
		_view.onPause();
	}
	
	protected void onResume() {
		super.onResume();
		// Sound is reloaded later, in onWindowFocusChanged, once the window regains focus.
		_isAudioResuming = true;
		
		// The MIDlet is created on the first resume, or whenever the singleton is null again.
		if (DChocMIDlet.getInstance() == null)
			createMIDlet();
		
		_view.setListener(com.talriro.minigolfcommon.game.Toolkit.getInstance());
		
		try {
			DChocMIDlet.getInstance().doStartApp();
		} catch (Exception ex) {
	        ex.printStackTrace();			
			throw new RuntimeException("Could not start MIDlet"); 
		}		
		_view.onResume();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
	    if (DChocMIDlet.getInstance() != null) {
	        Core.handleOptionMenu(_menu);
	    }else{
	    	menu = _menu;
	    }
	    return super.onCreateOptionsMenu(_menu);

	}

	static int keyRepeatedCount;
	
	/**
	 * The repeat count is kept in a static field so game code can read it through
	 * getKeyRepeatedCount.
	 */
	private void setKeyCount(int c)
	{
		keyRepeatedCount = c;
	}
	public static int getKeyRepeatedCount()
	{
		return keyRepeatedCount;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// key event types: 0 = pressed, 1 = released, 2 = repeated
		if (event.getRepeatCount()==0)
			DChocMIDlet.getInstance().keyEventOccurred(keyCode, 0);
		else
		{
			// For example, holding a key sends event type 0 once, then type 2 with counts 1, 2 and
			// so on.
			setKeyCount(event.getRepeatCount());
			DChocMIDlet.getInstance().keyEventOccurred(keyCode, 2);
		}
		
	    boolean isHandled = true;
	    switch (keyCode) {

	    case KeyEvent.KEYCODE_BACK:
	    	//If on Main Menu root screen, allow default behavior. Otherwise,  let app code handle it
	    	if (DCMinigolf3D.isAtMainMenuRoot())
	    	{
	    		isHandled = super.onKeyDown(keyCode, event);
	    	}
	    	else //at sub-screen
	    	{
	    		// At a sub-screen isHandled stays true, so Back is consumed and only the game's
	    		// back flag is set, and the activity does not finish.
	    		if (USE_BACK_AS_NAVIGATION==true)
	    			DCMinigolf3D.setBackButtonPressed(true);
	    	}
	    	
	        break;
	    default:
	        isHandled = super.onKeyDown(keyCode, event);
	    }
	    
	    return isHandled;
	    
	}
	
	
	
	/**
	 * Always reports the release as handled. The default handling runs too, so Back at the main
	 * menu root, tracked by super.onKeyDown, leaves the app.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		DChocMIDlet.getInstance().keyEventOccurred(keyCode, 1);
		super.onKeyUp(keyCode, event);
		return true;
	}
	
	
	
	
	

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Reloads sound once for each resume, on the first focus gain that follows it.
			if (_isAudioResuming) {
				SoundManager.getInstance().reload();
				
				_isAudioResuming = false;
			}
		}
	}

	/**
	 * Maps a dotted name such as "drawable.icon" to a field of R. Each part except the last
	 * selects a nested class whose name ends in "$" plus that part. The last part is read as a
	 * static int field. A missing class or field raises a RuntimeException.
	 */
	public int getResourceId(String resourceName) {
		String[] splits = resourceName.split("\\.");
		Class c = R.class;
		for (int i = 0; i < splits.length; ++i) {
			String name = splits[i];
			if (i < (splits.length - 1)) {
				Class[] childClasses = c.getDeclaredClasses();
				Class found = null;
				for (int j = 0; j < childClasses.length; j++) {
					Class childClass = childClasses[j];
					if (childClass.getName().endsWith("$" + name)) {
						found = childClass;
						break;
					}
				}
				if (found == null)
					throw new RuntimeException("no class " + resourceName + 
				                              "(" + name + ") in " + c.getName());
				c = found;
			} else {
				try {
					return c.getField(name).getInt(null);
				} catch (Exception e) {
				 throw new RuntimeException("no field " + name + " in " + c.getName());
				}
			}
		}
		// Reached only when the split yields no parts, as for a name made only of dots.
		throw new RuntimeException("no resource " + resourceName);
	}
	
	public InputMethodManager getInputMethodManager() {		
		return (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public int getScreenHeight() {		
		// View sizes are 0 until the view has been laid out.
		return defaultView.getHeight();
	}

	@Override
	public int getScreenWidth() {
		return defaultView.getWidth();
	}

	@Override
	public View inflate(int resourceId) {
		// Inflates with no parent, so the root's layout parameters from the XML are not applied.
		return getLayoutInflater().inflate(resourceId, null, false);
	}	
}
