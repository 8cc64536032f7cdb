package com.talriro.minigolfcommon.game;

import android.graphics.Bitmap;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLRenderer implements GLSurfaceView.Renderer
{

	 public enum Action
	 {
	  LOAD_TEXTURE,
	  LOAD_COMPRESSED_TEXTURE,
	  LOAD_TEXTURE_565,
	  FREE_TEXTURE,
	  FREE_BUFFER
	 }

	 /**
	  * Has no equals or hashCode, so each package is its own key in _completedActions and two
	  * identical requests never collide.
	  */
	 public static class ActionPackage
	 {
	  public Action Action;

	  public Object Data;
	 }

	  private static ConcurrentLinkedQueue<ActionPackage>	_pendingActions		= new ConcurrentLinkedQueue<ActionPackage>();
	  private static ConcurrentHashMap<ActionPackage, Integer>	_completedActions	= new ConcurrentHashMap<ActionPackage, Integer>();
	  private static ArrayList<RendererResource>							_priorityObservers	= new ArrayList<RendererResource>();
	  private static ArrayList<RendererResource>							_observers			= new ArrayList<RendererResource>();
	  private static int											_scalingType		= 0;					// closest to the original fixed size, 480x320.
	  public static int												_width;
	  public static int												_height;
	  private static float											_deviceScaleFactor	= 1.0f;
	  private static float											_textScaleFactor	= 1.0f;
	  private static boolean										_useHardwareSkinning= false;
	  private static int											_maxMatrixPaletteSize			= 0;
	  private static Object actionLock = new Object();
	  
	  // Frame timing globals
	  private static int												_fps				= 0;
	  private static int												_numFrames			= 0;
	  private static long												_previousUpdateTime	= 0;

	  // Loading globals
	  private static int												_numResourcesToLoad	= 0;
	  private static int	  											_numResourcesLoaded = 0;
	  private static int												_loadingBatchSize	= 0;
	  private static int												_loadedPriorityResources	= 0;

	  private static final long										_minMsPF			= 1000 / 30;			// minimum milliseconds per frame at 30 fps
	  private static final int											_maxFPS				= 30;

	  // Scaling factor for height and screen. We have other for text.
	  private static float											_originalToCurrentScaleFactorW;
	  private static float											_originalToCurrentScaleFactorH;
	  private static float	  										_originalToCurrentScaleFactorX;
	  private static float	 										_originalToCurrentScaleFactorY;
	  
	  private GraphicsGL _graphics = null;

	  public static final int										ST_PHONE			= 0;
	  public static final int									ST_TABLET			= 1;
	  
	  public static final int									ST_LARGE_TABLET 	= 2;
	  
	  
	  private int  	_lastGameState = -1;

	 public GLRenderer()
	 {
	 }
	 
	 public static int byteArrayToInt(byte[] b) 
	 {
	     return byteArrayToInt(b, 0);
	 }

	 public static boolean isGraphicsLoaded()
	 {
		 // True only while fewer than 15 normal resources are registered.
		 return ( _observers.size() < 15 );
	 }
	  
	 // Reads a little-endian 32-bit integer
	 public static int byteArrayToInt(byte[] b, int offset) 
	 {
	     int value = 0;
	     for (int i = 0; i < 4; i++) {
	         int shift = i * 8;
	         value += (b[i + offset] & 0x000000FF) << shift;
	     }
	     return value;
	 }
	 
	 
 public static boolean UseHardwareSkinning()
 {
	 return _useHardwareSkinning;
 }
 
 public static int getMaxMatrixPaletteSize()
 {
 	return _maxMatrixPaletteSize;
 }
 
 public static int getScalingType()
 {
  return _scalingType;
 }

 public static float getDeviceScaleFactor()
 {
  return _deviceScaleFactor;
 }

 public static float getTextScaleFactor()
 {
  return _textScaleFactor;
 }

 /**
  * Blocks the calling thread until the GL thread runs the action in handleQueuedActions and
  * returns the texture id, or -1 for actions with no result. Calling it from the GL thread itself
  * would wait forever, because the queue is only drained inside onDrawFrame.
  */
 public static int queueAction( Action action, Object data )
 {
  ActionPackage ap = new ActionPackage();
  ap.Action = action;
  ap.Data = data;
  int id;
  
  synchronized (actionLock) 
  {
 // Place it in the pending actions
  _pendingActions.add(ap);

  // Wait for it to come back in the completed actions
  while ( !_completedActions.containsKey(ap) )
  {
	// Keep waiting until there is a signal || wait for a max of 20ms
   try
   {
	   // wait() releases actionLock so the GL thread can take it. The 20 ms timeout rechecks the
	   // map even if a notify was missed.
	   actionLock.wait(20);
   }
   catch (InterruptedException e)
   {
   }
  }

  // Fetch its id
  id = _completedActions.get(ap);

  // Release reference
  _completedActions.remove(ap);
  
  }

  // Return id
  return id;
 }

 public static int loadTexture( GL10 gl, Bitmap bmp )
 {
  return uploadBitmap(gl, bmp);
 }

 public static int loadTexture565( GL10 gl, byte[] Data )
 {
  return uploadBitmap565(gl, Data);
 }

 /**
  * Moves the resource out of the normal list, so a resource sits in at most one list.
  */
 public static void registerPriorityResource( RendererResource r )
 {
  // If already in lower priority observers remove it from there
  if ( _observers.contains(r) )
   _observers.remove(r);

  // Add to priority observers
  if ( !_priorityObservers.contains(r) )
   _priorityObservers.add(r);
 }

 /**
  * Ignored if the resource is already registered at either priority.
  */
 public static void registerResource( RendererResource r )
 {
  if ( !_observers.contains(r) && !_priorityObservers.contains(r) )
   _observers.add(r);
 }

 public static void unregisterResource( RendererResource r )
 {
  if ( _priorityObservers.contains(r) )
   _priorityObservers.remove(r);

  if ( _observers.contains(r) )
   _observers.remove(r);
 }

 public static void clearResourceObservers()
 {
  _priorityObservers.clear();
  _observers.clear();
 }

 public static void setScalingType( int type )
 {
  // Save type
  _scalingType = type;

  // Now set scaling factors
  switch (type)
  {
  case ST_PHONE:
   _deviceScaleFactor = 1.0f;
   _textScaleFactor = 1.0f;
   break;
  case ST_TABLET:
  case ST_LARGE_TABLET:
	   _deviceScaleFactor = 1.0f;
	   _textScaleFactor = 1.0f;
	   break;
  default:
   _deviceScaleFactor = 1.0f;
   break;
  }
 }

 public static boolean isReloading()
 {
  return (_numResourcesToLoad > 0);
 }

 /*
  * Uploads a new texture to GL
  */
 private static int uploadBitmap( GL10 gl, Bitmap bmp )
 {
	 int[] textures =
		{0};
	 
  gl.glGenTextures(1, textures, 0);
  gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[0]);

  // Texture parameters
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

  // Crop rect {0, h, w, -h} only affects draw-texture calls. The negative height flips the image
  // vertically.
  int[] crop = new int[4];
  crop[1] = bmp.getHeight();
  crop[2] = bmp.getWidth();
  crop[3] = -bmp.getHeight();
  GLES11.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

  GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bmp, 0);

  // Unbinding leaves texture 0 bound, so later calls cannot modify this texture by accident.
  gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
  return textures[0];
 }

 /*
  * Uploads a new RGB565 texture to GL; width and height are stored in the last 8 bytes of the data
  */
 private static int uploadBitmap565( GL10 gl, byte[] Data )
 {
	 int[] textures =
		{0};
	 
  gl.glGenTextures(1, textures, 0);
  gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[0]);

  // Texture parameters
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
  gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

  // Width and height are the last 8 bytes, but the whole array is wrapped, so pixels are read from
  // the start. A 64x32 texture needs 64*32*2 = 4096 pixel bytes plus 8, so 4104 bytes.
  final int Width = byteArrayToInt(Data, Data.length - 8);
  final int Height = byteArrayToInt(Data, Data.length - 4);
  
  int[] crop = new int[4];
  crop[1] = Height;
  crop[2] = Width;
  crop[3] = -Height;
  GLES11.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

  gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, Width, Height, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_SHORT_5_6_5, ByteBuffer.wrap(Data));

  gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
  return textures[0];
 }
 @Override
 public void onDrawFrame( GL10 ogl )
 {
	GL11 gl = (GL11) ogl;
	if(_graphics == null)
	{
		_graphics = new GraphicsGL();
	}
	_graphics.reset(gl);
	int gameState = DCMinigolf3D.getGameState();
	int loadingStage = DCMinigolf3D.getLoadingStage();
	
	// Setup clip to full screen, currently given the way we draw so many phases its the only way.
	_graphics.setClip(0, 0, _width, _height);
	
	// Clear screen
	if(gameState != _lastGameState || _numResourcesToLoad > 0)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		_lastGameState = gameState;
	}
	else
	{
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);		// if the game state has not changed no need to redraw the color buffer since it will be the same.
	}
	// Set the matrix used for 2D drawing.
	// the 3D mode changes the matrix
	gl.glMatrixMode(GL10.GL_PROJECTION);
	gl.glLoadIdentity();
	GLU.gluOrtho2D(gl, 0, _width, 0, _height);
	gl.glMatrixMode(GL10.GL_MODELVIEW);
	gl.glLoadIdentity();
	
  // Handle queued actions
  handleQueuedActions(gl);
  

  // Are we reloading?
  if(_numResourcesToLoad > 0)
  {
	// Have there been new priority resources added?
	if(_priorityObservers.size() > _loadedPriorityResources)
	{
		// Resources have been added that weren't there before. So for triggering the the reload event for the new resources
		while(_loadedPriorityResources < _priorityObservers.size())
		{
			
			_priorityObservers.get(_loadedPriorityResources).onReload(gl);
			_loadedPriorityResources++;
		}
	}
	else
	{
		int resourcesLoadedThisFrame = 0;
		while(_numResourcesLoaded < _observers.size() && resourcesLoadedThisFrame < _loadingBatchSize )
		{
			_observers.get(_numResourcesLoaded).onReload(gl);
			// On this device every resource reload adds a 120 ms pause to the frame.
			if(Statics.KINDLE_FIRE_DEVICE)
			{
				try {
					Thread.sleep(120);
				} catch (Exception e) {
				}
			}
			_numResourcesLoaded++;
			resourcesLoadedThisFrame++;
		}
		
		// Once the count is reached, loading ends and the next frame renders the game state.
		if(_numResourcesLoaded >= _numResourcesToLoad)
		{
			_numResourcesToLoad = 0;
			// A collection hint after a full reload, so bitmaps freed by the reload can be
			// released before play.
			System.gc();
		}
	}

	// Done loading?
	int loadingPct;
	
	// 12 of 45 loaded gives 12*100/45 = 26 percent.
	if ( _numResourcesToLoad == 0 )
		loadingPct = 100;
	else
		loadingPct = _numResourcesLoaded*100/_numResourcesToLoad;
	
	// Draw loading screen
	drawLoadingScreen(_graphics, loadingPct);
  }
  else
  {
	  // Render scene
	  switch ( gameState )
	  {
	  default:
		    break;
	  
	  // Splash screen
	  case 0:
	   drawSplashScreen(_graphics);
	   break; 
	  case 1:
		  GameEngine.drawMenu(_graphics);
		  if(Statics.USE_CHEATS)
		  {
		  }
		  break;
	  // Game
	  case 2:
	  case 6:
		  // Drawing holds the scene graph lock so code that takes the same lock cannot change the
		  // graph mid-draw.
		  synchronized ( DC3DSceneManager.SceneGraphLock )
		  {
			 GameEngine.doDraw(_graphics);
		  }
		  break;
	   
	  // Map selection screen
	  case 7:
	   MapScreen.doDraw(_graphics);
	   break;

	  // Character selection screen
	  case 9:
		   CharacterSelectionScreen.doDraw(_graphics);
		   break;
		   
	   // Language selection screen
	  case 12:
		   DCMinigolf3D.drawLangScreen(_graphics);
		   break;
	   
	  // Trophy screen
	  case 10:
	   TrophyScreen.doDraw(_graphics);
	   break;

	  // Loading screen
	  case 3:
		   // Six loading stages fill the bar; stage 3 shows 50 percent.
		   drawLoadingScreen(_graphics, loadingStage * 100 / 6);
		   break;

	  // Loading screen, splash during the first stages
	  case 4:
		  
			// Stages 0 to 2 show the splash instead of the bar.
			if( loadingStage < 3 )
			{
				drawSplashScreen(_graphics);
			}
			else
			{
				// Intro loading has ten stages.
				drawLoadingScreen(_graphics, loadingStage * 100 / 10);
			}
		   break;

	   // Debriefing screen
	  case 8:
	   
	   synchronized ( DC3DSceneManager.SceneGraphLock )
	   {
	    GameEngine.doDraw(_graphics);
	   }
	   
	   DebriefingScreen.doDraw(_graphics);
	   break;
	  }

	  if ( Statics.PREVIEW )
	  {
	  }

	  // For menu case only draw the menu overlay scene graph
	  if ( gameState == 6 )
	  {
	   GameEngine.drawMenuOverlay(_graphics);
	  }
	  	 	  
	// Draw generic ui if one is queued up
	  MenusWindowsManager.draw(_graphics);
		
	  // Fade effect
	  FadeEffect.doDraw(_graphics);
	  
	  Thread.yield();
  }
 }

 /*
  * Handle any actions that were queued from the game thread
  */
 private void handleQueuedActions(GL11 gl)
 {
	ActionPackage ap;
	int error;
	
  while (true)
  {
   // Retrieve next action package
   ap = _pendingActions.poll();

   // If null break out the loop
   if (ap == null)
    break;

   // Process action and store result id
   int rtnID = -1;

   // Grab the lock
   synchronized (actionLock)
   {
    // Now do the action
    switch (ap.Action)
    {
    // Each result is stored and the waiter is notified under actionLock. Actions without a case
    // here, such as LOAD_COMPRESSED_TEXTURE, complete with -1.
    case LOAD_TEXTURE:
     rtnID = uploadBitmap(gl, (Bitmap) ap.Data);
     error = gl.glGetError();
     if ( error != GL11.GL_NO_ERROR  )
      System.out.println( GLU.gluErrorString(error));
     break;
    
    case LOAD_TEXTURE_565:
        rtnID = uploadBitmap565(gl, (byte[]) ap.Data);
        error = gl.glGetError();
        if ( error != GL11.GL_NO_ERROR  )
         System.out.println( GLU.gluErrorString(error));
        break;

    case FREE_TEXTURE:
     int[] tID =
      {(Integer) ap.Data};
     gl.glDeleteTextures(1, tID, 0);
     break;

    case FREE_BUFFER:
     int[] bID =
      {(Integer) ap.Data};
     gl.glDeleteBuffers(1, bID, 0);
     break;
    }

    // Store result
    _completedActions.put(ap, rtnID);

    // Notify any waiting threads
    actionLock.notify();
   }
  }
 }
 
 @Override
 public void onSurfaceChanged( GL10 gl, int width, int height )
 {
  _previousUpdateTime = System.currentTimeMillis();

  // Keeps height nonzero so 320f / _height and the height ratios stay finite.
  if ( height == 0 )
   height = 1;
  
  gl.glViewport(0, 0, width, height);
  gl.glMatrixMode(GL10.GL_PROJECTION);
  gl.glLoadIdentity();
  gl.glMatrixMode(GL10.GL_MODELVIEW);
  gl.glLoadIdentity();

  _height = height;
  _width = width;

  // Ratios against the 480x320 base; an 800x480 screen gives W = 1.667 and H = 1.5.
  _originalToCurrentScaleFactorW = _width / 480.0f;
  _originalToCurrentScaleFactorH = _height / 320.0f;
  _originalToCurrentScaleFactorX = _width / 480.0f;
  _originalToCurrentScaleFactorY = _height / 320.0f;

  if(_scalingType == ST_TABLET)
  {
	  _originalToCurrentScaleFactorW *= 1.0f;
	  _originalToCurrentScaleFactorH *= 1.0f;
  }

 }

 @Override
 public void onSurfaceCreated( GL10 gl, EGLConfig config )
 {
  int[] params = new int[1];

  gl.glGetIntegerv(GL11Ext.GL_MAX_PALETTE_MATRICES_OES, params, 0);

  // Hardware skinning needs at least 24 palette matrices.
  _useHardwareSkinning = params[0] > 23;
  
  _maxMatrixPaletteSize = params[0];

  // Set black as clear color
  gl.glClearColor(0, 0, 0, 1.0f);

  gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
  gl.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
	  

  _numResourcesToLoad = _observers.size();
  // At least one resource per frame so small resource counts still finish loading
  _loadingBatchSize = Math.max(1, _numResourcesToLoad / 10);
  _numResourcesLoaded = 0;
  _loadedPriorityResources = 0;
 }
 
 private void drawLoadingScreen(GraphicsGL g, int percent)
 {	
	// Draw the background ignoring the aspect ratio
	g.setIgnoreAspectRatio(true);
	ResourceManager.getAnimation(56).draw(g, 0, 0);		// In this case we scale to fill, not fit
	g.setIgnoreAspectRatio(false);
	ResourceManager.getAnimation(57).draw(g, 0, 0);
	
	// Bar is centred horizontally, one eighth of the height up from the bottom.
	int barX = _width  >> 1;
	int barY = _height >> 3 ;
	// Loading plate
	ResourceManager.getAnimation(75).draw(g, barX, barY);
	
	String loadingText =  Toolkit.getText(9); 
	// Loading label
	if(DCMinigolf3D.smFontHandGreen != null && loadingText != null)
	{
		DCMinigolf3D.smFontHandGreen.drawString(g, Toolkit.getText(9).toUpperCase(), scaleFromCurrentWidth(barX), 271, 33);
	}
	
	//**** Loading Bar
	// Clip the fill to the loaded percentage, scaled to the screen width
	SpriteObject fill = ResourceManager.getAnimation(74);
	// Fill width is in base units and is scaled after applying the percentage; a 200-unit fill at
	// 50 percent clips to scaleToCurrentWidth(100).
	int clipX = barX - scaleToCurrentWidth(fill.getPivotX());
	int clipW = scaleToCurrentWidth(((fill.getWidth() * percent) / 100));
	g.setClip(clipX, 0, clipW, _height);
    fill.draw(g, barX, barY);										
	// Restores the full-screen clip that onDrawFrame set up.
	g.setClip(0,0, _width, _height);  

 }

 
 private final void drawSplashScreen( GraphicsGL g )
 {
  if(DCMinigolf3D.smImageSplash != null)
  {
	  int id = DCMinigolf3D.smImageSplash.getTextureId();
	  g.drawImage(id, 0, 0, _width, _height);
  }
 }

 /**
  * For 800x480, 1 - (1.667 - 1.5) = 0.833; equal ratios give 1.
  */
 public static float getAspectCorrection()
 {
  // Apply correction for native resolution
  return 1 - (_originalToCurrentScaleFactorW - _originalToCurrentScaleFactorH);
 }
 
 /*
 * Scale from the game's base screen size to the screens actual size
 *
 */
public static int scaleToCurrentWidth(int x)
{
 // Adds 0.5 before truncating, rounding to nearest for non-negative x; 100 at 1.667 gives 167.
 return (int)(x * _originalToCurrentScaleFactorW + 0.5f);
}

public static int scaleToCurrentHeight(int y)
{
 return (int)(y * _originalToCurrentScaleFactorH + 0.5f);
}

/*
 * Scale from actual screen size to the game's base screen size
 *
 */
public static int scaleFromCurrentWidth(int x)
{
 // Truncates; 400 on an 800-wide screen gives 240.
 return (int)(x * (480.0f / _width));
}

public static int scaleFromCurrentHeight(int y)
{
 return (int)(y * (320.0f / _height));
}

public static int scaleToCurrentX(int x)
{
 return (int)(x * _originalToCurrentScaleFactorX + 0.5f);
}

public static int scaleToCurrentY(int y)
{
 return (int)(y * _originalToCurrentScaleFactorY + 0.5f);
}
 
}
