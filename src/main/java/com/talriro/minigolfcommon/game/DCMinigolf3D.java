/*
 * Runs the game as a static state machine that is advanced one tick at a time by logicUpdate. Each
 * tick latches the back button, applies any queued game state and menu change, drains the buffered
 * pointer events, runs the logic for the current state, and then updates the fade, the music and
 * the menu events. changeGameState only queues a state and does the setup that must happen at
 * once; updateGameState makes the queued state current on the next tick. Most screen changes go
 * through setFadeEffectNextState, which starts a fade in; when the fade in ends,
 * handleFadeEffectFinished switches state and starts the fade out. Career data lives in static
 * fields and is saved to, and loaded from, one record in a fixed byte order.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDletStateChangeException;

/*
 * Entry point for the game logic.
 */
public class DCMinigolf3D extends DChocMIDlet {

    // GAME STATES
    public final static int GS_NONE = -1;
    /**
     * These values are the switch labels in keyEventOccurred, handlePointerEvents, logicUpdate and
     * updateMusic. GS_NONE, just above, means no change is queued when it sits in smNextGameState.
     */
    public final static int GS_DCHOC_SPLASH = 0;
    public final static int GS_MENU = 1;
    public final static int GS_PLAY = 2;
    public final static int GS_LOADING = 3;
    public final static int GS_INTRO_LOADING = 4;
    public final static int GS_PLAY_INTRO = 5;
    public final static int GS_PAUSE = 6;
    public final static int GS_MAP_SCREEN = 7;
    public final static int GS_DEBRIEF = 8;
    public final static int GS_CHARACTER_SELECTION_SCREEN = 9;
    public final static int GS_TROPHY_SCREEN = 10;
    public final static int GS_RELOADING = 11;
    public static final int GS_INITIAL_LANGUAGE_SCREEN = 12;

    // FADE TRANSITIONS
    private static final int FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU = 0;
    /**
     * These are transition ids kept in smFadeEffectNextState while a fade in runs.
     * handleFadeEffectFinished maps each id to the state it switches to once the screen is
     * covered.
     */
    private static final int FADE_TRANSITION_FROM_MENU_TO_MAP = 1;
    private static final int FADE_TRANSITION_FROM_MAP_SCREEN_TO_GAME = 2;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_TO_MAP = 3;
    private static final int FADE_TRANSITION_FROM_MAP_TO_MENU = 4;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_TO_GAME = 5;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_RESTART_TO_GAME = 6;
    private static final int FADE_TRANSITION_FROM_GAME_TO_CHALLENGE_RESTART = 7;
    private static final int FADE_TRANSITION_FROM_MENU_TO_CHARACTER_SELECTION = 8;
    private static final int FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MENU = 9;
    private static final int FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MAP = 10;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_TO_TROPHY_SCREEN = 11;
    private static final int FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MAP_SCREEN = 12;
    private static final int FADE_TRANSITION_FROM_MENU_TO_TROPHY_SCREEN = 13;
    private static final int FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MENU = 14;
    private static final int FADE_TRANSITION_FROM_GAME_TO_MAP = 15;

    // TIME INTERVALS
    public static final int NUMBER_OF_LOGIC_UPDATES = 3;
    // Physics updates
    public static final int NUMBER_OF_PHYSICS_UPDATES = 4;
    // fixed logic step in milliseconds
    private static final int UPDATE_DELTA_TIME = 11;
    /**
     * The splash waits at least this many ms before starting the intro movie, unless smKeys is
     * set. drawSplashScreen subtracts this value when it computes its fade.
     */
    static final int DURATION_DCHOC = 1000;
    
    /**
     * This is the capacity of the pointer event buffer. pointerEventOccurred drops an event that
     * arrives while all five slots still hold unhandled events.
     */
    private static final int MOUSE_EVENT_BUFFER_SIZE = 5;

    /*
     * menus
     */
    private final static int MENU_NONE = -1;
    /**
     * MENU_NONE in smNextMenu means no menu change is queued; updateMenuState acts only on
     * MENU_MAIN.
     */
    private final static int MENU_MAIN = 0;

    //
    private static int _pausedGameState;

    // KEY ACTIONS
    public final static int KEY_LEFT_MASK = 1;
    /**
     * These are bit flags for smKeys. This class only ORs in KEY_ACTION_MASK, and the splash only
     * tests smKeys against zero.
     */
    public final static int KEY_RIGHT_MASK = 2;
    public final static int KEY_UP_MASK = 4;
    public final static int KEY_DOWN_MASK = 8;
    public final static int KEY_ACTION_MASK = 16;
    public static final int MAX_ACCELERATION_VALUE = 100;
    public static final int ACCELERATION_BRAKE_LIMIT = 5;
    public static int smAccelerating;
    //
    private final static boolean USE_DEBUG_HUD = true;

    // record store name of the saved career
    private static final String RS_NAME_IPHONE_CAREER = "iPhoneCareer";

    /*
     *
     */
    private static int smGameState;
    /**
     * Holds the state queued by changeGameState. updateGameState consumes it at the start of the
     * next logicUpdate and puts GS_NONE back.
     */
    private static int smNextGameState;
    private static int smCurrentMenu;
    private static int smNextMenu;
    private static int smKeys;
    /**
     * Holds the best score for each challenge: 28 slots, created zeroed by resetCareer. The slots
     * are saved in the career record, and each one is replaced only when a new debrief score is
     * higher.
     */
    private static int smChallengeScores[];
    /**
     * Holds the strokes for each track of the challenge in progress, sized by
     * resetCurrentChallengeScores; -1 marks a track not yet played.
     */
    private static int smCurrentChallengeScores[];
    private static int smCurrentNPCScores[];
    /**
     * Stays -1 until a character is chosen. While it is -1, HandleMenusEvent sends play requests
     * to character selection instead of the map.
     */
    private static int smCharacterSelected;
    public static int smTimer;
    public static boolean supports30Features;
    /**
     * The language index given to Toolkit.setSelectedLanguage. It is saved right after the two
     * sound bytes of the career record.
     */
    public static int smIPhoneSelectedLanguageIndex;
    //
    private static int smFPS, smFPSTimer;
    /**
     * smFPS counts logicUpdate calls while smFPSTimer adds up their deltas. Each time the timer
     * reaches 1000 ms, the count is copied here and both restart, so this field holds the number
     * of updates in the last full second.
     */
    private static int smPrevDeltaTime;

    /*
     * cheats
     */

    public static boolean sm_cheatsOn = false;
    /**
     * This is how long, in ms, a press must be held on the main menu to toggle cheats. The hold
     * timer adds UPDATE_DELTA_TIME per update, and -1 means no hold is being timed.
     */
    private static final int CHEATS_ON_TIME = 5000;
    private static int sm_cheatsHoldTime;
    /**
     * Cleared and refilled with the cheat status text whenever cheats are toggled or initialised.
     */
    static CharArrayString sm_cheatsText = new CharArrayString(20);

    // DEBUG variables
    public static final boolean DEBUG_CHEAT_CONNECTION_STATE = false;
    public static final boolean DEBUG_UNLOCK_ALL_LEVELS = false;
    private static final boolean SIMULATE_IPHONE_FRAME_RATE = false;
    // Special trophy debug flags
    public static boolean DEBUG_TROPHY_MEDIEVAL = false;
    /**
     * When one of these is true, resetCareer and loadCareerForIPhone overwrite the challenge
     * scores with preset patterns. The medieval to space flags are checked first, then master,
     * then expert, then 100 points.
     */
    public static boolean DEBUG_TROPHY_TRANSYLVANIA = false;
    public static boolean DEBUG_TROPHY_PIRATE = false;
    public static boolean DEBUG_TROPHY_SPACE = false;
    public static boolean DEBUG_TROPHY_MASTER = false;
    public static boolean DEBUG_TROPHY_EXPERT = false;
    public static boolean DEBUG_TROPHY_100_POINTS = false;
    
    // Graphics variables
    // splash logo
    public static DC3DTexture smImageSplash = null;
    // All the fonts
    public static ImageFont smButtonsFont = null;
    public static ImageFont smLightTextFont = null;
    public static ImageFont smChallengeFontHeavy = null;
    public static ImageFont smFontHandBlue = null;
    public static ImageFont smFontHandGreen = null;
    public static ImageFont smFontHandBlack = null;
    public static ImageFont smFontScorecardHeadline = null;
    public static ImageFont smFontHeadlineSmall = null;
    public static ImageFont smFontHud = null;

    // Current FPS string
    private static CharArrayString fpsString = new CharArrayString(5);

    // for intro (in game)
    public static int smIntroTime;
    //
    private static final int NUM_VARS = 2;
    /**
     * updateDChocSplash also uses slot 0 of smVars directly as its step counter (0, 10, 50, 100).
     * appEventOccurred sets slot VAR_LANG_SET to 1 in a multi-language build when a language is
     * already loaded and more than one exists.
     */
    private static final int VAR_LOADING_PERCENT = 0;
    private static final int VAR_LANG_SET = 1;
    private static int[] smVars = new int[NUM_VARS];
    /**
     * smLoadingStage counts loading steps, one per update: 0 to 5 in GS_LOADING and 0 to 9 in
     * GS_INTRO_LOADING. smLevelIdx is the track index that GS_LOADING loads.
     */
    private static int smLoadingStage = 0, smLevelIdx = 0;
    private static int smElapsedTime = 0;

    // look around / zoom state
    public static boolean lookAroundOn = false;
    /**
     * Set only from presses or drags near the left or right screen edge while lookAroundOn is
     * true; see handlePointerEvents.
     */
    public static int mZoomDown;
    /**
     * 240,160 is the rest point that the look-around coordinates return to on release and in the
     * edge-zoom case.
     */
    public static int mMouseX = 240;
    public static int mMouseY = 160;

    /**
     * Holds the last music id chosen by updateMusic. playMusic runs only when the new id differs,
     * so staying in a state never restarts the track.
     */
    private static int mCurrentMusic = ResourceIDs.RID_INVALID;

    /**
     * The step count from the previous updateGame call, before the cap to one; it limits the next
     * count to a change of at most one.
     */
    int mPreviousNumOfUpdates;

    // define temporary mouse events (click, move) (added in pointerEventOccurred())
    // this events are preprocessed in handlePointerEvents()
    private int mPointerEvents[] = new int[MOUSE_EVENT_BUFFER_SIZE];
    /**
     * mPointerEvents, mPointerX and mPointerY are parallel arrays: slot i holds the type, x and y
     * of one buffered event, and type -1 marks a free slot. Access is guarded by
     * GameEngine._impulseLock.
     */
    private int mPointerX[] = new int[MOUSE_EVENT_BUFFER_SIZE];
    private int mPointerY[] = new int[MOUSE_EVENT_BUFFER_SIZE];
    /**
     * handlePointerEvents copies the buffer into these arrays under the lock, then dispatches from
     * the copies after releasing it.
     */
    private int mPointerEventsTmp[] = new int[MOUSE_EVENT_BUFFER_SIZE];
    private int mPointerXTmp[] = new int[MOUSE_EVENT_BUFFER_SIZE];
    private int mPointerYTmp[] = new int[MOUSE_EVENT_BUFFER_SIZE];
    /**
     * These are clocks for updateGame. Each time mGameTime passes 1000 ms, both are pulled back by
     * 1000.
     */
    int mGameTime = 0;
    int mUpdateTime = 0;
    // accumulated time for the frame rate limiter
    private int _accumDt = 0;

    public static int getGameState() {

        return smGameState;
    }

    public static int getLoadingStage() {

        return smLoadingStage;
    }

    /**
     * Returns true only in GS_MENU and only when the menu manager also reports the main menu.
     */
    public static boolean isAtMainMenuRoot() {

        if (smGameState != GS_MENU) {
            return false;
        } else {
            return MenusWindowsManager.isMainMenu();
        }
    }

    /**
     * After the parent reset, both the current and the queued state are set to the splash.
     * updateGameState therefore runs the splash entry work on the next update.
     */
    protected void resetState() {

        super.resetState();

        smElapsedTime = 0;

        smGameState = GS_DCHOC_SPLASH;

        smNextGameState = GS_DCHOC_SPLASH;

    }

    /**
     * Private, so instances come only from createInstance.
     */
    private DCMinigolf3D() {
        // -1 marks a free slot of the pointer event buffer
        java.util.Arrays.fill(mPointerEvents, -1);
    }

    public static DCMinigolf3D createInstance() {

        return new DCMinigolf3D();

    }

    public IMenu getNewMenuObject() {

        return new MenuObject();
    }

    /**
     * Returns the live score array rather than a copy, so a caller's writes change the career that
     * is saved.
     */
    public static int[] getScores() {

        return smChallengeScores;
    }

    /**
     * Adds the first 20 challenge scores and counts negative ones as 0. For example, 5, -1 and 3
     * followed by zeros give 8. The array must already exist, which resetCareer ensures.
     */
    public static int getTotalPoints() {

        int points = 0;

        for (int i = 0; i < 20; i++) {

            points += Math.max(0, smChallengeScores[i]);
        }
        //
        return points;
    }

    /**
     * Routes a key event to the handler for the current state. While a text box is shown, keys are
     * discarded and smKeys is cleared. Event type 0 is a press and 1 is a release, as the inline
     * comments say.
     */
    public void keyEventOccurred(int aKeyCode, int aEventType) {


        if (MenusWindowsManager.isTextBoxShown()) {
            smKeys = 0;
        } else {
            switch (smGameState) {

                case GS_DCHOC_SPLASH:

                    // key pressed
                    if (aEventType == 0) {

                        // Any press on the splash sets the action bit, which updateDChocSplash
                        // reads as a request to skip its wait.
                        smKeys |= KEY_ACTION_MASK;
                    }
                    break;

                case GS_MENU:
                case GS_PAUSE:

                    MenusWindowsManager.keyEventOccurred(aKeyCode, aEventType);
                    break;

                case GS_PLAY:

                    // The engine returns true when the key should pause play. The pause state is
                    // queued and the pause menu opens at once.
                    if (GameEngine.keyEventOccurred(aKeyCode, aEventType)) {

                        changeGameState(GS_PAUSE);

                        MenusWindowsManager.openPauseMenu();
                    }
                    break;

                case GS_MAP_SCREEN:

                    MapScreen.keyEventOccurred(aKeyCode, aEventType);
                    break;

                case GS_DEBRIEF:

                    DebriefingScreen.keyEventOccurred(aKeyCode, aEventType);
                    break;

                case GS_CHARACTER_SELECTION_SCREEN:

                    CharacterSelectionScreen.keyEventOccurred(aKeyCode, aEventType);
                    break;

                case GS_INITIAL_LANGUAGE_SCREEN:
                    
                    // key released
                    if (aEventType == 1) {
                        switch (aKeyCode) {

                            // up
                            case 19:
                            
                                langSelectIndex --;
                            
                            if (langSelectIndex <= 0 )
                            {
                                langSelectIndex = 0;
                            }
                        
                                break;

                            // down
                            case 20:
                            
                                langSelectIndex ++;
                            
                            if (langSelectIndex >= 4 )
                            {
                                langSelectIndex = 4;
                            }
                            
                                break;

                            // select
                            case 23:
                                
                                // Confirming stores the language and sets smShowLangScreen, so
                                // later starts skip this screen. It then saves the career and
                                // queues the splash.
                                smIPhoneSelectedLanguageIndex = langSelectIndex;
                                smShowLangScreen = true;
                                    
                                saveForIPhone();
                                
                                changeGameState( DCMinigolf3D.GS_DCHOC_SPLASH );
                                break;
                        }

                    }
                    
                    break;
            }
        }
    }

    /**
     * Only records the event, in the first free slot under GameEngine._impulseLock, and returns at
     * once. If every slot is taken, the event is dropped. handlePointerEvents, called from
     * logicUpdate, does the actual handling.
     */
    public void pointerEventOccurred(int aX, int aY, int aEventType) {

        // stores the mouse event in the temporary buffer
        // which will be handled later in the handlePointerEvents() method
        // this way the it won't get lost when thread synchronization occurs

        synchronized (GameEngine._impulseLock) {

            for (int i = 0; i < MOUSE_EVENT_BUFFER_SIZE; i++) {

                if (mPointerEvents[i] == -1) {

                    mPointerEvents[i] = aEventType;
                    mPointerX[i] = aX;
                    mPointerY[i] = aY;

                    return;
                }

            }
        }
    }

    /**
     * Snapshots and clears the whole buffer under the lock, then dispatches the copies in slot
     * order without the lock held, so pointerEventOccurred can refill slots in the meantime.
     * Events are therefore handled one update after they arrive at the latest.
     */
    public void handlePointerEvents(int dt) {

        int aX, aY, aEventType;

        synchronized (GameEngine._impulseLock) {

            for (int i = 0; i < MOUSE_EVENT_BUFFER_SIZE; i++) {

                // copy the buffered events
                mPointerEventsTmp[i] = mPointerEvents[i];
                mPointerXTmp[i] = mPointerX[i];
                mPointerYTmp[i] = mPointerY[i];

            	// clear the buffer
                mPointerEvents[i] = -1;
            }
        }

        // A latched back press during play queues the pause and opens the pause menu. The latch is
        // cleared so that nothing later in this update sees the same press.
        if ( smGameState == GS_PLAY
                && isBackButtonPressed())
        {
            _backButtonPressedThisUpdate = false;
        
            changeGameState( DCMinigolf3D.GS_PAUSE );

            MenusWindowsManager.openPauseMenu();
        }
        
        // handle events
        for (int i = 0; i < MOUSE_EVENT_BUFFER_SIZE; i++) {

            if (mPointerEventsTmp[i] != -1) {

                aEventType = mPointerEventsTmp[i];
                aX = mPointerXTmp[i];
                aY = mPointerYTmp[i];

                // clear the value from the buffer
                mPointerEventsTmp[i] = -1;

                // event types: 0 pressed, 1 released, 2 dragged
                if ( smGameState == GS_DCHOC_SPLASH
                        && aEventType == 0) {
                    // On the splash, a press only sets the action bit and skips all other
                    // handling, including the menus.
                    smKeys |= KEY_ACTION_MASK;
                    continue;
                } else if (FadeEffect.isFadingIn() && smGameState != GS_INITIAL_LANGUAGE_SCREEN) {
                    // While a fade in runs, events are dropped entirely and never reach the menu
                    // manager, except on the language screen.
                    continue;
                }


                switch (smGameState) {

                    case GS_PLAY:

                        // notify the game engine
                        if (GameEngine.pointerEventOccurred(aX, aY, aEventType)) {

                            changeGameState(GS_PAUSE);

                            MenusWindowsManager.openPauseMenu();
                        }

                        // With look-around on, the touch point becomes the look point. A press or
                        // drag left of x 50 or right of x 430 zooms instead: aY 100 gives
                        // mZoomDown (160-100)/3 = 20, aY 220 gives -20, and the look point returns
                        // to 240,160. A release clears the zoom and recentres.
                        if (lookAroundOn) {
                            mMouseX = aX;
                            mMouseY = aY;
                            // mouse
                            if (aEventType == 0 || aEventType == 2) {
                                if (aX > 430 || aX < 50) { // zoom out
                                    mZoomDown = (160 - aY) / 3;
                                    mMouseX = 240;
                                    mMouseY = 160;
                                } else {
                                    mZoomDown = 0;
                                }
                            }
                            if (aEventType == 1) {
                                mZoomDown = 0;
                                mMouseX = 240;
                                mMouseY = 160;
                            }
                        }
                        //
                        break;
                    case GS_TROPHY_SCREEN:
                        TrophyScreen.pointerEventOccurred(aX, aY, aEventType);
                        break;
                    case GS_MAP_SCREEN:

                        MapScreen.pointerEventOccurred(aX, aY, aEventType);
                        break;

                    case GS_DEBRIEF:

                        DebriefingScreen.pointerEventOccurred(aX, aY, aEventType);
                        break;

                    case GS_CHARACTER_SELECTION_SCREEN:

                        CharacterSelectionScreen.pointerEventOccurred(aX, aY, aEventType);
                        break;

                    case GS_INITIAL_LANGUAGE_SCREEN:
                        if (aEventType == 1) {
                            // Each row is hit-tested against the button that drawLangScreen drew
                            // last. The x range is that button's x minus BUTTON_SPACE, plus its
                            // width. The y range starts at langPositionY for the row and spans the
                            // button height. The first row that matches wins.
                            if ( aX > button.getX() - BUTTON_SPACE && aX < button.getX() - BUTTON_SPACE + button.getWidth()
                                && aY > langPositionY[0] && aY < langPositionY[0] + button.getHeight()) 
                            {
                                smIPhoneSelectedLanguageIndex = 0;
                                smShowLangScreen = true;
                            } else if ( aX > button.getX() - BUTTON_SPACE && aX < button.getX() - BUTTON_SPACE + button.getWidth()
                                && aY > langPositionY[1] && aY < langPositionY[1] + button.getHeight()) 
                            {
                                smIPhoneSelectedLanguageIndex = 1;
                                smShowLangScreen = true;
                            } else if ( aX > button.getX() - BUTTON_SPACE && aX < button.getX() - BUTTON_SPACE + button.getWidth()
                                && aY > langPositionY[2] && aY < langPositionY[2] + button.getHeight()) 
                            {
                                smIPhoneSelectedLanguageIndex = 2;
                                smShowLangScreen = true;
                            } else if ( aX > button.getX() - BUTTON_SPACE && aX < button.getX() - BUTTON_SPACE + button.getWidth()
                                && aY > langPositionY[3] && aY < langPositionY[3] + button.getHeight()) {
                                smIPhoneSelectedLanguageIndex = 3;
                                smShowLangScreen = true;
                            }
                            else
                            if ( aX > button.getX() - BUTTON_SPACE && aX < button.getX() - BUTTON_SPACE + button.getWidth()
                                && aY > langPositionY[4] && aY < langPositionY[4] + button.getHeight()) 
                            {
                                smIPhoneSelectedLanguageIndex = 4;
                                smShowLangScreen = true;
                            }
                            
                            // On the start-up path, smShowLangScreen is false when this screen
                            // opens, so it is true here only if a row was hit. In that case the
                            // choice is saved and the splash is queued.
                            if (smShowLangScreen)
                            {
                                saveForIPhone();
                                
                                changeGameState( DCMinigolf3D.GS_DCHOC_SPLASH );
                            }
                        }

                        break;

                    case GS_MENU:
                        // A press on the main menu starts timing a hold, and a release cancels it.
                        // The GS_MENU case in logicUpdate advances the timer.
                        if (Statics.USE_CHEATS) {
                            if ( aEventType == 0) 
                            {
                                sm_cheatsHoldTime = 0;
                            } else if (aEventType == 1) 
                            {
                                sm_cheatsHoldTime = -1;
                            }
                        }
                        break;

                    default:
                        break;
                }

                // Every event that reaches this point also goes to the menu manager, whatever the
                // state.
                MenusWindowsManager.pointerEvent(aX, aY, aEventType);
            }
        }
    }

    // 
    public void appEventOccurred(int aEvent) {

        // application initialized
        if (aEvent == 2) {
            // Initialisation runs in this order: tuner values, physics, the feature check, the
            // language flag, the splash logo and then the fonts. The fonts must exist before
            // drawing starts.
            Tuner.initTunerValues();



            PhysicsAPI.init();

            supports30Features = iWrapper.isVersion30();

            if (TextIDs.MULTI_LANGUAGE_BUILD && smVars[VAR_LANG_SET] == 0) {
                String langDesc[][] = Toolkit.getLanguageDescriptions();

                // if there is language already loaded and if there are other languages
                if (TextIDs.MULTI_LANGUAGE_BUILD && Toolkit.getToolkitProperty(7) != null && langDesc.length > 1) {

                    smVars[VAR_LANG_SET] = 1;
                }
            }


            initLogo(); // Loading splash logo

            initGraphicalFont();

            // The career is reset before loading, so a missing record leaves the defaults. A
            // truncated record leaves the defaults in the fields that were not read.
            resetCareer();

            loadCareerForIPhone();
            
            // The loaded smShowLangScreen decides the first state: the language screen until a
            // language has been chosen once, otherwise the splash.
            if (smShowLangScreen == false)
            {
                changeGameState( DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN );    
            }
            else
            {
                changeGameState( DCMinigolf3D.GS_DCHOC_SPLASH );
            }
        }

        // application paused
        if ((aEvent == 0)) {
            // When the app is paused with graphics loaded, it is destroyed through the MIDlet
            // instance. Otherwise a running game is moved to the pause menu.
            if (GLRenderer.isGraphicsLoaded()) {
                try {
                    DChocMIDlet.getInstance().doDestroyApp(true);
                    System.gc();
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }

            } else if (smGameState == GS_PLAY) {
                changeGameState(GS_PAUSE);

                MenusWindowsManager.openPauseMenu();
            }
        }

        // application resumed
        if ((aEvent == 1)) {
            MenuObject.resetScrollAfterPause();
        }
    }

    public String[][] getHighscoreTables() {
        return null;
    }

    public String getFormattedScore(int aHighScoreTable, int aColumn, int aScore) {

        return "" + aScore;
    }

    /**
     * Keeps a delta within 20 to 120 ms: 5 becomes 20, 200 becomes 120 and 50 is unchanged.
     */
    private static int clampDeltaTime(int dt) {
        return Math.min(Math.max(dt, 20), 120);
    }

    /**
     * Advances the intro clock by the clamped delta and runs one engine update. It requests the
     * fade to the main menu when the clock is non-negative, the engine reports an event or a key
     * bit is set. Repeat requests are ignored by setFadeEffectNextState.
     */
    private void updateIntro(int dt) {
        dt = clampDeltaTime(dt);
        smIntroTime += dt;

        int gameEvent = GameEngine.logicUpdate(dt);

        if (smIntroTime >= 0 || gameEvent != 0 || smKeys != 0) {
            // go to main menu if cinematic played or if input is given
     			
            setFadeEffectNextState(FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU);
        }
    }
    /**
     * Becomes true once a language has been chosen, and is saved as the last byte of the career
     * record. When it is false at start-up, appEventOccurred opens the language screen.
     */
    public static boolean smShowLangScreen;

    /**
     * Applies a menu change queued by changeMenuState, but only while in GS_MENU; otherwise the
     * change stays queued. logicUpdate calls updateGameState first, so a state change and a menu
     * change queued together take effect in the same update. Entering the main menu sends a
     * first-entry tracking event once, sets up the background level and resets the menus.
     */
    private static final void updateMenuState() {

        if ((smNextMenu != MENU_NONE) && (smGameState == GS_MENU)) {
            final int curMenu = smCurrentMenu = smNextMenu;

            switch (curMenu) {

                case MENU_MAIN: {
                    if (!MenusWindowsManager.smFlurryMenuSent) {
                        MenusWindowsManager.smFlurryMenuSent = true;
                        sendTrakcingEvent("IMINIGOLF_EVENT_MENU_ENTERED_FIRST_TIME", (Integer.toString(Toolkit.getSelectedLanguageIndex())), null, null);
                    }

                    GameEngine.setUpMainMenuLevel();
                    // prepare menus
                    MenusWindowsManager.resetState(0);
                }
                break;
            }
            smNextMenu = MENU_NONE;
        }
    }

    /**
     * Works out a step count from dt with a 10 ms period, limits it to differ by at most one from
     * the previous call, then caps it at one. For example, with a previous count of 1 and dt 35,
     * the count is 3, limited to 2, and capped to 1. mUpdateTime loses 2*10 before the cap. Each
     * step advances the engine by the fixed 11 ms, and event 1 queues the debrief.
     */
    private void updateGame(int dt) {

        mGameTime += dt;

        int gameEvent = 0;

        // in-game logic
        int updatePeriod = 10;

        // determine numOfUpdates according to current time
        mUpdateTime += dt;
        int numOfUpdates = dt / updatePeriod;
        // ensure numOfUpdates changes by at most one from the previous frame
        numOfUpdates = Math.min(mPreviousNumOfUpdates + 1, numOfUpdates);
        numOfUpdates = Math.max(mPreviousNumOfUpdates - 1, numOfUpdates);
        mPreviousNumOfUpdates = numOfUpdates;
        // update the timer (to compensate data not used)
        mUpdateTime -= numOfUpdates * updatePeriod;

        // Because of this cap, at most one engine step runs per call. A non-zero event ends the
        // loop before further steps.
        numOfUpdates = Math.min(numOfUpdates, 1);
        for (int i = 0; i < numOfUpdates; i++) {
            gameEvent = GameEngine.logicUpdate(UPDATE_DELTA_TIME);
            totalUpdates++;
            if (gameEvent != 0) {
                break;
            }
        }

        // Once a second of game time has passed, the step counter restarts and both clocks are
        // pulled back by 1000 ms.
        if (mGameTime > 1000) {

            totalUpdates = 0;

            mGameTime -= 1000;
            mUpdateTime -= 1000;
        }

        // handle game event
        switch (gameEvent) {

            case 1:

                changeGameState(GS_DEBRIEF);
                break;
        }
    }
    /**
     * Counts engine steps within the current second of mGameTime; reset each time mGameTime passes
     * 1000 ms.
     */
    int totalUpdates;

    /**
     * Keeps the engine running behind the debrief screen with the caller's delta. Its returned
     * event is not looked at.
     */
    private void updateGameOnDebrief(int dt) {
        GameEngine.logicUpdate(dt);
    }

    private static void handleTutorialEvents() {

    }

    /**
     * Allocates new player and NPC score arrays with one slot per track of the selected challenge,
     * all -1; three tracks give [-1,-1,-1] each. This must run before changeGameState(GS_DEBRIEF),
     * which writes into the slot of the current track.
     */
    private static void resetCurrentChallengeScores() {

        // get the trackIdxs from the current challenge
        final int trackIdxs[] = MapScreen.getSelectedChallenge().getTrackIndices();

        final int totalTracks = trackIdxs.length;

        // reset the scores for this challenge
        smCurrentChallengeScores = new int[totalTracks];

        for (int i = 0; i < totalTracks; i++) {
            smCurrentChallengeScores[i] = -1;
        }
        // reset the NPC scores for this challenge
        smCurrentNPCScores = new int[totalTracks];

        for (int i = 0; i < totalTracks; i++) {
            smCurrentNPCScores[i] = -1;
        }

    }

    /**
     * Does nothing while the renderer reloads. Otherwise it counts updates per second and then
     * limits the rate: the real delta is added to _accumDt, the thread sleeps off any shortfall
     * below 11 ms, and 11 is subtracted in every case. For example, a 4 ms frame sleeps 7 ms and
     * leaves -7, while a 30 ms frame leaves 19 to cover later short frames.
     */
    public void logicUpdate(int aDeltaTime) {

        int dt = aDeltaTime;

        if (GLRenderer.isReloading()) {
            return;
        }

        // try to match target frameRate
        final int msPerUpdateFixed = UPDATE_DELTA_TIME;
        {

            smFPSTimer += dt;
            smFPS++;
            if (smFPSTimer >= 1000) {
                smFPSTimer = 0;
                smPrevDeltaTime = smFPS;
                smFPS = 0;

            }



            // implement the auxiliary framerate limiter
            dt = aDeltaTime;
            _accumDt += dt;
            if (_accumDt < msPerUpdateFixed) {
                try {
                    Thread.sleep(msPerUpdateFixed - _accumDt);
                } catch (InterruptedException e) {
                }
            }
            _accumDt -= msPerUpdateFixed;
        }
        // From here on, the update uses the fixed 11 ms step instead of the measured time; only
        // updateFadeEffect receives aDeltaTime.
        dt = msPerUpdateFixed;

        // latch the back button state for this update
        synchronized (BackButtonLock) {
            // The press is copied and cleared under BackButtonLock. A press set by
            // setBackButtonPressed is therefore reported by isBackButtonPressed for one update
            // only.
            _backButtonPressedThisUpdate = _backButtonPressed;
            _backButtonPressed = false;
        }

        // The queued state is applied first, then the menu change, then input. Setup queued last
        // update is therefore in place before this update's state logic runs.
        updateGameState();

        updateMenuState();

        handlePointerEvents(dt);

        switch (smGameState) {

            case GS_LOADING:

                // Levels load in six stages, one per update (stages 0 to 5). After stage 5, a
                // garbage collection is requested and play is queued.
                GameEngine.loadLevel(smLevelIdx, smLoadingStage);

                smLoadingStage++;

                if (smLoadingStage >= 6) {
                    System.gc();

                    changeGameState(GS_PLAY);
                }

                break;

            case GS_INTRO_LOADING:
                updateIntroLoading(dt);
                break;

            case GS_DCHOC_SPLASH:
                updateDChocSplash();
                break;

            case GS_MENU:

                if (Statics.USE_CHEATS) {
                    if (sm_cheatsHoldTime > -1) {
                        // While a hold is timed, each update adds 11 ms. After 455 updates (5005
                        // ms, the first total above 4999), cheats flip, the text is rebuilt, the
                        // engine is told and the timer stops.
                        sm_cheatsHoldTime += UPDATE_DELTA_TIME;
                        if (sm_cheatsHoldTime > CHEATS_ON_TIME - 1) {
                            sm_cheatsOn = !sm_cheatsOn ? true : false;
                            sm_cheatsHoldTime = -1;
                            sm_cheatsText.clear();
                            if (sm_cheatsOn) {
                                sm_cheatsText.append("Cheats On");
                            } else {
                                sm_cheatsText.append("Cheats Off");
                            }
                            GameEngine.enableCheat(sm_cheatsOn);
                        }
                    }
                }

                GameEngine.updateMainMenu(dt);

                iWrapper.initIREG();

                break;

            case GS_PLAY:

                // if the textbox is shown don't update the game
                if (!MenusWindowsManager.isTextBoxShown()) {
                    // Elapsed time and the engine advance only while no text box is shown.
                    smElapsedTime += UPDATE_DELTA_TIME;
                    updateGame(dt);
                }
                handleTutorialEvents();
                break;

            case GS_PAUSE:

                // back button goes back to gameplay unless a dialog is showing
                if (isBackButtonPressed() && MenusWindowsManager.isDialogShowing() == false) {
                    MenusWindowsManager.closePauseMenu();
                    changeGameState(GS_PLAY);
                }
                break;

            case GS_MAP_SCREEN: {
                // notify MapScreen about the event
                int returnedEvent = MapScreen.logicUpdate(dt);

                // When a challenge is picked, the character is set, the level index and per-track
                // scores are reset, and then the fade to the game begins. Its end loads track 0.
                if (returnedEvent == MapScreen.EVENT_GAME_SELECTED) {

                    GameEngine.setCharacterIndex(smCharacterSelected);
                    // set current chalenge level
                    MapScreen.setCurrentChallengeLevelIndex(0);
                    // reset the current challenge scores
                    resetCurrentChallengeScores();
                    setFadeEffectNextState(FADE_TRANSITION_FROM_MAP_SCREEN_TO_GAME);

                } else if (returnedEvent == MapScreen.EVENT_BACK) {
                    setFadeEffectNextState(FADE_TRANSITION_FROM_MAP_TO_MENU);
                }
            }
            break;

            case GS_DEBRIEF:

                updateGameOnDebrief(dt);

                int returnedEvent = DebriefingScreen.logicUpdate(dt);

                // debriefing finished
                if (returnedEvent == 0) {
                    // go to the MapScreen if we need possible to continue the challenge
                    int trackIdxs[] = MapScreen.getSelectedChallenge().getTrackIndices();
                    int currentChallengeTotalLevels = trackIdxs.length;
                    int currentChallengeLevelIndex = MapScreen.getCurrentChallengeLevelIndex();

                    // The last track is finished when the index equals the track count minus 1;
                    // with 3 tracks, indices 0 and 1 go on to the next track and 2 ends the
                    // challenge. The finish is tracked, and the score is stored and saved only if
                    // it beats the stored one. The trophy screen follows if a new trophy was
                    // earned, otherwise the map.
                    if (currentChallengeLevelIndex == currentChallengeTotalLevels - 1) {
                        // notify the tracking

                        sendTrakcingEvent("IMINIGOLF_EVENT_FINISHED_CHALLENGE", (Integer.toString(MapScreen.getCurrentChallengeIndex())), (Integer.toString(DebriefingScreen.getScore())), null);
                        // store the scores only if it is higher from the previous score
                        if (smChallengeScores[MapScreen.getCurrentChallengeIndex()] < DebriefingScreen.getScore()) {
                            // store the debriefing screen score
                            smChallengeScores[MapScreen.getCurrentChallengeIndex()] = DebriefingScreen.getScore();
                            // store the scores to iPhone
                            saveForIPhone();
                        }

                        if (TrophyScreen.hasNewTrophy(smChallengeScores)) {
                            TrophyScreen.setup(smChallengeScores, true);
                            setFadeEffectNextState(FADE_TRANSITION_FROM_DEBRIEF_TO_TROPHY_SCREEN);
                        } else {
                            // RESET FOR NEXT TIME
                            MapScreen.setCurrentChallengeLevelIndex(0);
                            setFadeEffectNextState(FADE_TRANSITION_FROM_DEBRIEF_TO_MAP);
                        }
                    } else {
                        MapScreen.setCurrentChallengeLevelIndex(currentChallengeLevelIndex + 1);
                        setFadeEffectNextState(FADE_TRANSITION_FROM_DEBRIEF_TO_GAME);
                    }
                }
                break;


            case GS_CHARACTER_SELECTION_SCREEN:
                returnedEvent = CharacterSelectionScreen.logicUpdate(dt);
                if (returnedEvent == CharacterSelectionScreen.EVENT_CHARACTER_SELECTED) {
                    // The chosen character is saved at once, so the career record keeps it even if
                    // the map is never left.
                    smCharacterSelected = CharacterSelectionScreen.getSelectedCharacter();
                    // Character has been selected
                    saveForIPhone();
                    setFadeEffectNextState(FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MAP);
                } else if (returnedEvent == CharacterSelectionScreen.EVENT_BACK) {
                    setFadeEffectNextState(FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MENU);
                }
                break;


            case GS_TROPHY_SCREEN:
                int event = TrophyScreen.logicUpdate(dt);
                if (event == TrophyScreen.EVENT_BACK_TO_MAP) {
                    setFadeEffectNextState(FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MAP_SCREEN);
                } else if (event == TrophyScreen.EVENT_BACK_TO_MENU) {
                    TrophyScreen.reset();
                    setFadeEffectNextState(FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MENU);
                }
                break;
        }

        // Only the fade uses the real delta, so a fade takes the same wall time whatever the fixed
        // step is.
        updateFadeEffect(aDeltaTime);
        updateMusic(smGameState);

        // Menu events are handled last and may queue a state that takes effect on the next update.
        HandleMenusEvent(MenusWindowsManager.update(dt));

        // Yields the processor to other threads at the end of each update.
        Thread.yield();
    }

    /**
     * Maps menu manager codes to actions: 0 goes straight to the main menu, 1 resumes play, 2
     * fades to the map, 5 plays, and 6 opens trophies. Play goes to the map when a character
     * exists and to character selection otherwise. Codes 0 and 1 switch without a fade; other
     * codes do nothing.
     */
    private static void HandleMenusEvent(int event) {
        switch (event) {
            case 0:
                // back to the main menu
                MapScreen.reset();
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MENU);
                DCMinigolf3D.changeMenuState(DCMinigolf3D.MENU_MAIN);
                break;
            case 1:
                // resume
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_PLAY);
                break;
            case 2:
                DCMinigolf3D.setFadeEffectNextState(FADE_TRANSITION_FROM_GAME_TO_MAP);
                break;
            case 5:
                // play pressed: go to map, or pick a character first
                if (DCMinigolf3D.smCharacterSelected != -1) {
                    DCMinigolf3D.setFadeEffectNextState(FADE_TRANSITION_FROM_MENU_TO_MAP);
                } else {
                    DCMinigolf3D.setFadeEffectNextState(FADE_TRANSITION_FROM_MENU_TO_CHARACTER_SELECTION);
                }
                break;
            case 6:
                DCMinigolf3D.setFadeEffectNextState(FADE_TRANSITION_FROM_MENU_TO_TROPHY_SCREEN);
                break;
        }
    }

    /**
     * Only queues the menu; updateMenuState applies it while in GS_MENU.
     */
    private static final void changeMenuState(int aMenu) {

        smNextMenu = aMenu;
    }

    /**
     * Queues the state for updateGameState and runs setup that must happen right away: loading the
     * menu level, giving the map the current scores, or storing this track's strokes and NPC score
     * and setting up the debrief. The debrief case needs arrays sized by
     * resetCurrentChallengeScores. A second call before the next update replaces the queued state,
     * but the setup of the first call has already run.
     */
    private static final void changeGameState(int aGameState) {

        smNextGameState = aGameState;

        switch (aGameState) {

            case GS_MENU:
                GameEngine.loadMainMenu();
                break;

            case GS_MAP_SCREEN:
                MapScreen.setScore(smChallengeScores);

                MapScreen.updateSmallCards();

                MapScreen.reset();
                break;

            case GS_DEBRIEF:
                //update the highscore
                smCurrentChallengeScores[MapScreen.getCurrentChallengeLevelIndex()] = GameEngine.getStrokeCount();
                smCurrentNPCScores[MapScreen.getCurrentChallengeLevelIndex()] = GameEngine.getNPCCurrentScore();
                DebriefingScreen.setup(MapScreen.getSelectedChallenge(), smCurrentChallengeScores, smCurrentNPCScores);
                break;
        }
    }

    public static int[] getCurrentChallengeScores() {

        return smCurrentChallengeScores;
    }

    public static int[] getCurrentNPCScores() {

        return smCurrentNPCScores;
    }

    /**
     * In-game states use the level's theme, the menu-like screens use the menu track, GS_LOADING
     * returns without touching anything (not even mCurrentMusic), and other states have no music.
     * This runs after each state switch and at the end of each update.
     */
    private static void updateMusic(int aGameState) {

        if (Statics.USE_SOUND) {

            int newMusic;

            switch (aGameState) {

                case GS_PLAY:
                case GS_PAUSE:
                case GS_PLAY_INTRO:

                case GS_DEBRIEF:
                    newMusic = GameEngine.getThemeMusic();

                    break;


                case GS_MENU:
                case GS_MAP_SCREEN:
                case GS_CHARACTER_SELECTION_SCREEN:
                case GS_TROPHY_SCREEN:
                    newMusic = ResourceIDs.RID_SND_MUSIC_MENU;

                    break;

                case GS_LOADING:
                    return;

                default:
                    newMusic = ResourceIDs.RID_INVALID;

                    break;
            }

            // States without music stop it, except intro loading, which leaves it as it is.
            if (newMusic == ResourceIDs.RID_INVALID) {
                if (aGameState != GS_INTRO_LOADING) {
                    SoundManager.getInstance().stopMusic();
                }
            } else {
                if (newMusic != mCurrentMusic) {
                    SoundManager.getInstance().playMusic(newMusic);

                }
            }
            // The id is recorded even when music was stopped, so entering a state with music later
            // starts it again.
            mCurrentMusic = newMusic;
        }

    }

    /**
     * Does nothing when GS_NONE is queued. Otherwise it runs entry work for a few states: splash
     * counters and the logic timer, loading stages, and key bits. Some states also remove soft
     * keys. The queued value then becomes current and the music is updated.
     */
    private static final void updateGameState() {


        switch (smNextGameState) {
            default:
                break;

            case GS_NONE:
                return;

            case GS_DCHOC_SPLASH:
                // Restarts the splash step counter at step 0.
                smVars[0] = 0;
                smTimer = 0;
                smKeys = 0;

                // Need to reset logic timer, because it need to be reset when logos are shown
                DChocMIDlet.getInstance().resetTimer();
                Toolkit.removeAllSoftKeys();

                break;

            case GS_LOADING:
                Toolkit.removeAllSoftKeys();
                smLoadingStage = 0;

                break;

            case GS_INTRO_LOADING:
                Toolkit.removeAllSoftKeys();
                smTimer = 0;
                smLoadingStage = 0;

                break;

            case GS_PLAY:
                // reset time held for key
                smKeys = 0;
                Toolkit.removeAllSoftKeys();

                break;
        }
        smGameState = smNextGameState;
        smNextGameState = GS_NONE;

        updateMusic(smGameState);

    }
    /*
     * Graphics
     */

    static final void initLoadingScreenFont() {
        // Loads only the green hand font, early, so the loading screen can draw its caption, and
        // registers its image with the renderer as a priority resource. An IOException leaves the
        // font null and is reported only when exception debugging is on.
        try {
            DataInputStream istream;

            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HAND_GREEN);
            smFontHandGreen = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HAND_GREEN),
                    istream, null /* extra characters */, 0, -1);
            GLRenderer.registerPriorityResource(smFontHandGreen.getImage());

        } catch (IOException ex) {
            if (Debugger.EXCEPTION_ON) {
                Debugger.exceptionCaught(ex, "ImageFont init");
            }
        }
    }

    static final void initGraphicalFont() {
        // One try block covers every font, so an IOException stops at the failing font and leaves
        // it and all later ones null. The heavy challenge font is made the default menu and soft
        // key font even if loading failed.
        try {
            DataInputStream istream;

            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_LIGHT2);
            smLightTextFont = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_LIGHT2), istream,
                    null /* extra characters */, 0, -1);

            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_BUTTONS);
            smButtonsFont = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_BUTTONS), istream,
                    null /* extra characters */, 0, -1);

            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_CHALLENGE_HEAVY);
            smChallengeFontHeavy = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_CHALLENGE_HEAVY), istream,
                    null /* extra characters */, 0, -1);

            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HAND_BLUE);
            smFontHandBlue = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HAND_BLUE),
                    istream, null /* extra characters */, 0, -1);

            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HAND_BLACK);
            smFontHandBlack = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HAND_BLACK),
                    istream, null /* extra characters */, 0, -1);

            // scorecard headline
            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HEADLINE);
            smFontScorecardHeadline = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HEADLINE),
                    istream, null /* extra characters */, 0, -1);

            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HEADLINE_SMALL);
            smFontHeadlineSmall = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HEADLINE_SMALL),
                    istream, null /* extra characters */, 0, -1);

            // hud numbers
            istream = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HUD);
            smFontHud = new ImageFont(
                    Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HUD), istream,
                    null /* extra characters */, 0, -1);

        } catch (IOException ex) {
            if (Debugger.EXCEPTION_ON) {
                Debugger.exceptionCaught(ex, "ImageFont init");
            }
        }

        MenuObject.setDefaultImageFonts(smChallengeFontHeavy, smChallengeFontHeavy);
        Toolkit.setSoftkeyImageFont(smChallengeFontHeavy);


    }

    private static final void updateIntroLoading(int delta) {

        // Each update runs one stage. Stages 0 and 1 only count, stage 2 loads packed images, and
        // stage 3 sets up soft keys, texts, trophies and the game systems. Stages 4 to 9 load
        // level 0. When the counter reaches 10, intro mode starts and the fade to the main menu
        // begins. After that the counter keeps rising with no work until the state changes.
        smTimer += delta;

        if (smLoadingStage >= 2) {
            if (smLoadingStage == 2) {

                initializeGraphics();

            } else if (smLoadingStage == 3) {

                initSoftKeys();
                updateAllTexts();

                TrophyScreen.reset();   
                loadIRegTexts();

                initializeGame();

            } else if (smLoadingStage < 10) {
                // Stages 4 to 9 map to level load stages 0 to 5, the same six stages that
                // GS_LOADING uses.
                GameEngine.loadLevel(0, smLoadingStage - 4);
            }
        }

        smLoadingStage++;

        if (smLoadingStage == 10) {
            GameEngine.initIntroMode();

            System.gc();

            iWrapper.setupIREG();

            setFadeEffectNextState(FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU);

            smIntroTime = 0;
        }
    }

    // we show our logo
    private static final void updateDChocSplash() 
    {
        // smVars[0] drives the steps. Step 0 sends the start event, and step 10 loads the loading
        // font and soft keys. Step 50 waits DURATION_DCHOC ms or for a key, then starts the intro
        // movie. Step 100 waits until smTimer reaches 2300 and queues intro loading. Time comes
        // from the real delta, not the fixed step.
        smTimer += DChocMIDlet.getInstance().getRealDeltaTime();

        if (smVars[0] == 0) {

            sendTrakcingEvent("IMINIGOLF_EVENT_GAME_STARTED", null, null, null);

            // Go to initialization state
            smVars[0] = 10;
        } else if (smVars[0] == 10) 
        {
            initLoadingScreenFont();

            initSoftKeys();
            smVars[0] = 50;
        } else if (smVars[0] == 50) 
        {
            // wait a bit 
            if (smTimer >= DURATION_DCHOC || smKeys != 0) 
            {
                iWrapper.playMovie("minigolf_intro_iPhone.m4v");
                // Jumping to 2000 matches drawSplashScreen, whose white fade starts at 2000 and is
                // complete at 2300, exactly when step 100 moves on.
                smTimer = 2000;
                smKeys = 0;

                // Go to full-blown intro
                smVars[0] = 100;
            }
        } else if (smVars[0] == 100) {

            if (smTimer >= 2300) {

                // start loading the game
                changeGameState(GS_INTRO_LOADING);

                smKeys = 0;
            }
        }
    }

    /**
     * Called in intro loading stage 3, after updateAllTexts. Cheat state is set first, then math
     * helpers, the engine, the fade, the screens, the menus, the sounds and the connection.
     */
    private static final void initializeGame() {
        // cheats initialization

        if (Statics.USE_CHEATS) {
            sm_cheatsText.clear();
            sm_cheatsText.append("Cheats Off");
            sm_cheatsHoldTime = -1;
        }

        /*
         * misc initializations
         */
        Utils.initMath();

        /*
         * game initializations
         */
        GameEngine.initEngine();



        FadeEffect.init();

        MapScreen.init();
        CharacterSelectionScreen.init();
        DebriefingScreen.init();
        TrophyScreen.init();

        MenusWindowsManager.initMenus();

        // sounds
        initSfx();

        //
        BluetoothConnection.initialize();
    }

    /**
     * Writes the career as one 127-byte record: music and sound bytes, the language int, 28 score
     * ints, the character int, two engine tutorial bytes, two map tutorial bytes and the
     * language-chosen byte. loadCareerForIPhone reads in exactly this order, so the two must
     * change together. smChallengeScores must already exist.
     */
    public static void saveForIPhone() {

        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytestream);
        try {
            stream.writeByte(SoundManager.getInstance().getMusicEnabled() ? 1 : 0);
            stream.writeByte(SoundManager.getInstance().getSoundsEnabled() ? 1 : 0);
            stream.writeInt(smIPhoneSelectedLanguageIndex);

            for (int i = 0; i < 28; ++i) {
                stream.writeInt(smChallengeScores[i]);
            }

            stream.writeInt(smCharacterSelected);

            stream.writeByte(GameEngine.smShowSwingTutorial ? 1 : 0);
            stream.writeByte(GameEngine.smShowRotationTutorial ? 1 : 0);

            stream.writeByte(MapScreen.smFirstTimeTutorialSeen ? 1 : 0);
            stream.writeByte(MapScreen.smAllThemesDoneTutorialSeen ? 1 : 0);

            int langFlag = smShowLangScreen ? 1 : 0;

            stream.writeByte(langFlag);

        } catch (IOException e) {

            if (Debugger.DEBUG) {
                e.printStackTrace();
            }
        }

        // The record is written after the try in every case, containing whatever bytes reached the
        // stream.
        Toolkit.writeRecord(RS_NAME_IPHONE_CAREER, bytestream.toByteArray());
    }

    /**
     * Turns both sound flags on by default, then reads the record, if one exists, in the order
     * saveForIPhone wrote it. A short record ends in an EOF exception inside the try, so fields
     * read before it keep the loaded values and the rest keep the resetCareer defaults. The debug
     * flags may then override scores, and the language is applied last in every case.
     */
    private static void loadCareerForIPhone() {

        SoundManager.getInstance().setMusicEnabled(true);
        SoundManager.getInstance().setSoundsEnabled(true);

        byte data[] = Toolkit.readRecord(RS_NAME_IPHONE_CAREER);

        if (data != null) {

            try {
                ByteArrayInputStream bytestream = new ByteArrayInputStream(data);
                DataInputStream stream = new DataInputStream(bytestream);

                SoundManager.getInstance().setMusicEnabled(stream.readByte() == 1);
                SoundManager.getInstance().setSoundsEnabled(stream.readByte() == 1);

                smIPhoneSelectedLanguageIndex = stream.readInt();

                for (int i = 0; i < 28; ++i) {
                    smChallengeScores[i] = stream.readInt();
                }

                smCharacterSelected = stream.readInt();

                GameEngine.smShowSwingTutorial = stream.readByte() == 1;
                GameEngine.smShowRotationTutorial = stream.readByte() == 1;

                MapScreen.smFirstTimeTutorialSeen = stream.readByte() == 1;
                MapScreen.smAllThemesDoneTutorialSeen = stream.readByte() == 1;

                boolean langFlag = stream.readByte() == 1;

                smShowLangScreen = langFlag;

            } catch (IOException e) {
                if (Debugger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        // challenge scores before the index are 5, the rest are 0
        if ((DEBUG_TROPHY_MEDIEVAL)
                || (DEBUG_TROPHY_TRANSYLVANIA)
                || (DEBUG_TROPHY_PIRATE)
                || (DEBUG_TROPHY_SPACE)) {
            // Example with the transylvania flag: the index is 9, so challenges 0 to 8 get 5 and 9
            // to 27 get 0.
            int skipNullChallengeIndex;
            if (DEBUG_TROPHY_MEDIEVAL) {
                skipNullChallengeIndex = 4;
            } else if (DEBUG_TROPHY_TRANSYLVANIA) {
                skipNullChallengeIndex = 9;
            } else if (DEBUG_TROPHY_PIRATE) {
                skipNullChallengeIndex = 14;
            } else {
                skipNullChallengeIndex = 19;
            }
            for (int i = 0; i < 28; ++i) {
                if (i > skipNullChallengeIndex) {//null
                    smChallengeScores[i] = 0;
                } else if (i == skipNullChallengeIndex) {//null
                    smChallengeScores[i] = 0;
                } else {//5
                    smChallengeScores[i] = 5;
                }
            }
            // first 20 challenge scores are 5, the next 3 are 1
        } else if (DEBUG_TROPHY_MASTER) {
            for (int i = 0; i < 28; ++i) {
                if (i < 20) {//5
                    smChallengeScores[i] = 5;
                } else if (i < 23) {//1
                    smChallengeScores[i] = 1;
                } else {//null
                    smChallengeScores[i] = 0;
                }
            }
            // first 20 challenge scores are 5, the next 7 are 1
        } else if (DEBUG_TROPHY_EXPERT) {
            for (int i = 0; i < 28; ++i) {
                if (i < 20) {//5
                    smChallengeScores[i] = 5;
                } else if (i < 27) {//1
                    smChallengeScores[i] = 1;
                } else {//null
                    smChallengeScores[i] = 0;
                }
            }
        } else if (DEBUG_TROPHY_100_POINTS) {
            for (int i = 0; i < 19; ++i) {//score 5, except last challenge(skipped)
                smChallengeScores[i] = 5;
            }
            smChallengeScores[19] = 0;
        }


        // apply the stored language
        Toolkit.setSelectedLanguage(smIPhoneSelectedLanguageIndex);

    }

    /*
     * Game methods
     */
    public static int getCharacterIndex() {
        // Returns -1 when no character has been chosen yet.
        return smCharacterSelected;
    }

    /*
     * iPhone saving
     */
    public static void iPhoneResetGame() {
        // Wipes the career, including the language-chosen flag, saves the wiped state at once and
        // clears trophies.
        resetCareer();
        saveForIPhone();
        //also need to delete trophy 
        TrophyScreen.reset();
    }

    // resets the career to its initial state
    private static final void resetCareer() {
        // Creates a new 28-slot score array of zeros, marks no character and no chosen language,
        // turns both engine tutorials back on and clears the map tutorial flags. The debug flags
        // may then preset scores.
        smElapsedTime = 0;
        smShowLangScreen = false;
        smChallengeScores = new int[28];
        smCharacterSelected = -1;

        // tutorial
        GameEngine.smShowSwingTutorial = true;
        GameEngine.smShowRotationTutorial = true;
        MapScreen.smFirstTimeTutorialSeen = false;
        MapScreen.smAllThemesDoneTutorialSeen = false;



        // challenge scores before the index are 5, the rest are 0
        if ((DEBUG_TROPHY_MEDIEVAL)
                || (DEBUG_TROPHY_TRANSYLVANIA)
                || (DEBUG_TROPHY_PIRATE)
                || (DEBUG_TROPHY_SPACE)) {
            int skipNullChallengeIndex;
            if (DEBUG_TROPHY_MEDIEVAL) {
                skipNullChallengeIndex = 4;
            } else if (DEBUG_TROPHY_TRANSYLVANIA) {
                skipNullChallengeIndex = 9;
            } else if (DEBUG_TROPHY_PIRATE) {
                skipNullChallengeIndex = 14;
            } else {
                skipNullChallengeIndex = 19;
            }
            for (int i = 0; i < 28; ++i) {
                if (i > skipNullChallengeIndex) {//null
                    smChallengeScores[i] = 0;
                } else if (i == skipNullChallengeIndex) {//null
                    smChallengeScores[i] = 0;
                } else {//5
                    smChallengeScores[i] = 5;
                }
            }
            // first 20 challenge scores are 5, the next 3 are 1
        } else if (DEBUG_TROPHY_MASTER) {
            for (int i = 0; i < 28; ++i) {
                if (i < 20) {//5
                    smChallengeScores[i] = 5;
                } else if (i < 23) {//1
                    smChallengeScores[i] = 1;
                } else {//null
                    smChallengeScores[i] = 0;
                }
            }
            // first 20 challenge scores are 5, the next 7 are 1
        } else if (DEBUG_TROPHY_EXPERT) {
            for (int i = 0; i < 28; ++i) {
                if (i < 20) {//5
                    smChallengeScores[i] = 5;
                } else if (i < 27) {//1
                    smChallengeScores[i] = 1;
                } else {//null
                    smChallengeScores[i] = 0;
                }
            }
        } else if (DEBUG_TROPHY_100_POINTS) {
            for (int i = 0; i < 19; ++i) {//score 5, except last challenge(skipped)
                smChallengeScores[i] = 5;
            }
            smChallengeScores[19] = 0;
            return;
        }
    }

    /*
     * Graphics methods
     */
    private void drawLoadingScreen(GraphicsGL g, int value) {

        // Draws two background layers, the bar frame at x 240, y 295 and an upper-cased caption at
        // y 286. It then draws the fill sprite clipped to value percent of its width, starting
        // from its left edge; value 25 with a 200 px fill shows 50 px. The clip is then reset to
        // the full screen.
        int h = Toolkit.getScreenHeight();
        int w = Toolkit.getScreenWidth();

        ResourceManager.getAnimation(56).draw(g, 0, 0);
        ResourceManager.getAnimation(57).draw(g, 0, 0);

        // loading bar + text
        float ty = 286;

        int barX = 480 / 2;
        int barY = 295;

        ResourceManager.getAnimation(75).draw(g, barX, barY);

        String str = Toolkit.getText(9);
        str = str.toUpperCase();

        smFontHandGreen.drawString(g, str, barX, (int) ty, 33);

        {
            SpriteObject fill = ResourceManager.getAnimation(74);
            int x = barX - fill.getPivotX();
            int fillw = (fill.getWidth() * value / 100);

            g.setClip(x, 0, fillw, h);
            fill.draw(g, barX, barY);
            g.setClip(0, 0, w, h);
        }

    }

    public void doDraw(GraphicsGL g) {
    }

    /**
     * Clears to white. From smTimer 2000 on, it also draws a white overlay whose alpha rises from
     * 0 to 1 over 300 ms; 2150 gives 0.5.
     */
    static final void drawSplashScreen(GraphicsGL g) {

        int width = GLRenderer._width;
        int height = GLRenderer._height;

        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        if (smTimer >= 2000) {
            float out = Math.min((smTimer - DURATION_DCHOC - 1000) * 1.0f / 300.0f, 1.0f);
            g.fillRect(0, 0, width, height, 1, 1, 1, out);

        }
    }

    

    /*
     * soft keys
     */
    static final void initSoftKeys() {
        // Creates soft keys 0 to 13; only key 9 gets an icon image.
        Toolkit.createSoftKey(0, 160, null, 0);

        Toolkit.createSoftKey(1, 160, null, 0);

        Toolkit.createSoftKey(2, 160, null, 0);

        Toolkit.createSoftKey(3, 160, null, 1);

        Toolkit.createSoftKey(4, 160, null, 1);

        Toolkit.createSoftKey(5, 160, null, 2);

        Toolkit.createSoftKey(6, 160, null, 3);

        Toolkit.createSoftKey(7, 160, null, 2);

        Toolkit.createSoftKey(8, 160, null, 4);

        Toolkit.createSoftKey(9, 160, Toolkit.getImage(ResourceIDs.RID_GFX_SOFTKEY_ICON),
                2);

        Toolkit.createSoftKey(10, 160, null, 2);


        Toolkit.createSoftKey(11, 160, null, 2);

        Toolkit.createSoftKey(12, 160, null, 0);

        Toolkit.createSoftKey(13, 160, null, 2);
    }

    public static final void initLogo() 
    {
        smImageSplash = Toolkit.getImage(ResourceIDs.RID_GFX_DC_LOGO);
    }

    // sound stuff
    public static boolean _soundsInitialised = false;

    public static boolean soundsInitialised() {

        return _soundsInitialised;
    }

    public static final void initSfx() {
        // Registers the effects only once; the flag keeps later calls from adding them again.
        if (Statics.USE_SOUND_EFFECTS && _soundsInitialised == false) {


            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_MENUBUTTON);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_BORDER);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_HIT);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_HOLE);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_DESTROYED);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_OUTSIDE);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_MOVEMENT);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_HIGH_SCORE);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_LOSING);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_TIMER_PICKUP);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_TIMER_TICK);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_WINNING);
            SoundManager.getInstance().addSound(ResourceIDs.RID_SND_UNLOCK);

            _soundsInitialised = true;

        }
    }
    
	/**
	 * Stores the index and refreshes every text. Nothing is saved here.
	 */
	public static void setLanguageIndex(	int languageIndex )
	{
		smIPhoneSelectedLanguageIndex = languageIndex;

		updateAllTexts();
	}

	/**
	 * The toolkit language is set first, so each screen's updateTexts reads strings in the new
	 * language.
	 */
	public static void updateAllTexts() {

        Toolkit.setSelectedLanguage(smIPhoneSelectedLanguageIndex);
		
		loadLocalizedGraphics();
		
		
        MenusWindowsManager.updateTexts();
        MapScreen.updateTexts();
        GameEngine.updateTexts();
        DebriefingScreen.updateTexts();
        TrophyScreen.updateTexts();
        CharacterSelectionScreen.updateTexts();
		loadIRegTexts();
    }
    /**
     * Holds -1 when no transition is pending.
     */
    private static int smFadeEffectNextState = -1;

    /**
     * Starts a fade in and records the transition. Asking again for the transition already pending
     * does nothing, so callers that request it on every update don't restart the fade.
     */
    private static void setFadeEffectNextState(int aNextState) {

        if (smFadeEffectNextState != aNextState) {

            FadeEffect.start(FadeEffect.FADE_IN);

            smFadeEffectNextState = aNextState;
        }
    }

    private static void updateFadeEffect(int aDeltaTime) {

        // The transition runs only when the fade in reports that it has finished.
        int returnedEvent = FadeEffect.logicUpdate(aDeltaTime);

        if (returnedEvent == FadeEffect.STATE_FADE_IN_FINISHED) {

            handleFadeEffectFinished();
        }
    }

    private static void handleFadeEffectFinished() {

        // Switches to the state of the pending transition along with its setup, then clears the
        // pending id and starts the fade out. When no transition is pending (-1), only the fade
        // out starts.
        switch (smFadeEffectNextState) {

            default:
                break;

            // MENU to MAP FadeEffect
            case FADE_TRANSITION_FROM_MENU_TO_MAP:
                //reset the scrolling offset after FadeEffectHack
                MapScreen.resetScrollingOffset();
                changeGameState(DCMinigolf3D.GS_MAP_SCREEN);
                break;
            // INTRO to MAIN MENU FadeEffect
            case FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU:

                iWrapper.setupCBAR();

                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MENU);
                DCMinigolf3D.changeMenuState(DCMinigolf3D.MENU_MAIN);

                break;

            // DEBRIEF to MAP FadeEffect
            case FADE_TRANSITION_FROM_DEBRIEF_TO_MAP:
                // In the lite build, returning to the map from challenge index 1 shows the upsell;
                // in all other cases it is hidden.
                if (Statics.IPHONE_LITE_VERSION && MapScreen.getCurrentChallengeIndex() == 1)
                {
                    sendTrakcingEvent("IMINIGOLF_EVENT_STARTED_CHALLENGE", null, null, null);

                    MapScreen.displayUpsale(true);
                } else {

                    MapScreen.displayUpsale(false);

                }

                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MAP_SCREEN);
                break;

            // DEBRIEF to GAME FadeEffect
            case FADE_TRANSITION_FROM_DEBRIEF_TO_GAME:

                // Prepares the next track: strokes go to 0, par comes from this track's entry,
                // coins are set for challenge type 4, and the track index to load is chosen.
                // Loading then restarts from stage 0.
                GameEngine.setStrokeCount(0);
                int currentChallengeLevelIndex = MapScreen.getCurrentChallengeLevelIndex();
                // calibration
                GameEngine.setCurrentParScore(MapScreen.getSelectedChallenge().getTrackParNumbers()[currentChallengeLevelIndex]);
                // if current level requires coins please calibrate that
                if (MapScreen.getSelectedChallenge().getType() == 4) {
                    GameEngine.setRequiredCoinNumber(MapScreen.getSelectedChallenge().getTrackRequiredCoins()[currentChallengeLevelIndex]);
                }
                // track loading
                smLevelIdx = MapScreen.getSelectedChallenge().getTrackIndices()[MapScreen.getCurrentChallengeLevelIndex()];
                smLoadingStage = 0;
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_LOADING);

                MenusWindowsManager.resetState(1);
                MenusWindowsManager.forceRootToNull();

                break;

            // DEBRIEF RESTART to GAME FadeEffect
            case FADE_TRANSITION_FROM_DEBRIEF_RESTART_TO_GAME:
                // Replays the current track without reloading it: the engine is reset and play is
                // queued directly.
                GameEngine.setStrokeCount(0);
                GameEngine.resetGame(true);
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_PLAY);
                MenusWindowsManager.resetState(1);
                MenusWindowsManager.forceRootToNull();
                break;

            // MAP to MENU FadeEffect
            case FADE_TRANSITION_FROM_MAP_TO_MENU:

                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MENU);
                DCMinigolf3D.changeMenuState(DCMinigolf3D.MENU_MAIN);
                break;

            // CHARACTER SELECTION TO MENU FadeEffect
            case FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MENU:
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MENU);
                DCMinigolf3D.changeMenuState(DCMinigolf3D.MENU_MAIN);
                break;

            // CHARACTER SELECTION to MAP FadeEffect
            case FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MAP:

                // reset the scrolling offset after FadeEffectHack
                MapScreen.resetScrollingOffset();
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MAP_SCREEN);
                CharacterSelectionScreen.reset();
                break;

            // MENU TO CHARACTER SELECTION FadeEffect
            case FADE_TRANSITION_FROM_MENU_TO_CHARACTER_SELECTION:

                CharacterSelectionScreen.reset();
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN);
                break;

            // DEBRIEF to Trophy Screen FadeEffect
            case FADE_TRANSITION_FROM_DEBRIEF_TO_TROPHY_SCREEN:

                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_TROPHY_SCREEN);
                break;

            case FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MAP_SCREEN:
                TrophyScreen.reset();
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MAP_SCREEN);
                break;
            case FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MENU:
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MENU);
                DCMinigolf3D.changeMenuState(DCMinigolf3D.MENU_MAIN);
                break;

            case FADE_TRANSITION_FROM_MENU_TO_TROPHY_SCREEN:
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_TROPHY_SCREEN);
                TrophyScreen.reset();
                break;

            // GAME to MAP FadeEffect
            case FADE_TRANSITION_FROM_GAME_TO_MAP:
                MapScreen.reset();
                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_MAP_SCREEN);
                break;

            case FADE_TRANSITION_FROM_MAP_SCREEN_TO_GAME:

                // Does the same preparation as the next-track case, but always for track 0, and
                // also gives the engine the challenge type.
                Challenge challenge = MapScreen.getSelectedChallenge();
                GameEngine.setStrokeCount(0);
                int levelType = challenge.getType();
                GameEngine.setCurrentChallengeType(levelType);
                // calibration
                GameEngine.setCurrentParScore(challenge.getTrackParNumbers()[0]);
                // if current level requires coins please calibrate that
                if (levelType == 4) {
                    GameEngine.setRequiredCoinNumber(challenge.getTrackRequiredCoins()[0]);
                }
                // track loading
                smLevelIdx = challenge.getTrackIndices()[0];

                smLoadingStage = 0;

                DCMinigolf3D.changeGameState(DCMinigolf3D.GS_LOADING);


                sendTrakcingEvent("IMINIGOLF_EVENT_STARTED_CHALLENGE", (Integer.toString(MapScreen.getCurrentChallengeIndex())), null, null);

                MenusWindowsManager.resetState(1);
                MenusWindowsManager.forceRootToNull();

                break;
        }

        // Cleared here, so the next request with the same id starts a new fade.
        smFadeEffectNextState = -1;

        FadeEffect.start(FadeEffect.FADE_OUT);
    }

    /**
     * Draws the sprite at the origin, then a horizontally mirrored copy by scaling x by -1 around
     * the right screen edge. Scale and pivot are reset afterwards.
     */
    public static void drawOverlay(GraphicsGL gl, SpriteObject spr) {
        spr.draw(gl, 0, 0);
        // draw mirrored

        gl.setPivotPoint(Toolkit.getScreenWidth(), 0);
        gl.setScale(-1, 1);
        spr.draw(gl, Toolkit.getScreenWidth(), 0);
        gl.setScale(1, 1);
        gl.setPivotPoint(0, 0);
    }

    public static void initializeGraphics() {
        // Loads packed images 0 to 9: the first three through the PVR loader (only two in the lite
        // build) and the rest through the normal loader. In the lite build, images 0 and 1 use PVR
        // and 2 to 9 do not.
        int lastImage = 10;

        int NUMBER_OF_PVR_IMAGES = 3;

        // lite version only require 2 packed images
        if (Statics.IPHONE_LITE_VERSION) {
            NUMBER_OF_PVR_IMAGES = 2;
        }

        if ( Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion() ) {
        	iWrapper.loadUpsellBackgrounds ();
        }
        
        int i;
        // loading the PVRT images
        for (i = 0; i < NUMBER_OF_PVR_IMAGES; i++) {
            iWrapper.loadPackedImagePVR(i);
        }

        // loading the rest
        for (i = NUMBER_OF_PVR_IMAGES; i < lastImage; i++) {
            iWrapper.loadPackedImage(i);
        }
    }

    private static void loadIRegTexts() {
        iWrapper.setLanguage();
    }

    private static void loadLocalizedGraphics() {

    }

    public static boolean includeMultiplayer() {
        // Multiplayer needs both the build switch and the feature support found at start-up.
        return (Statics.ENABLE_MULTIPLAYER && supports30Features);
    }

    public static void sendTrakcingEvent(String event, String one, String two, String three) {

        // Forwards the event with a null second argument; unused detail arguments may be null.
        iWrapper.sendITrackEvent(event, null, one, two, three);
    }

    public void touchEventOccurred(int[][] touches, int[] gestures) {
        iWrapper.touchEvent(touches);
    }
    
    /**
     * The raw flag set by setBackButtonPressed. _backButtonPressedThisUpdate is the copy latched
     * in logicUpdate, and it is what isBackButtonPressed reports.
     */
    private static boolean _backButtonPressed = false;
    private static boolean _backButtonPressedThisUpdate = false;

    public static Object BackButtonLock = new Object();
    
    public static void setBackButtonPressed( boolean value )
    {
        synchronized ( BackButtonLock )
        {
            _backButtonPressed = value;
        }
    }

    public static boolean isBackButtonPressed()
    {
        return _backButtonPressedThisUpdate;
    }
    
    /**
     * The highlighted language row, moved by keys and clamped to 0 to 4.
     */
    private static int langSelectIndex;
    
    /**
     * Sets the vertical spacing between language rows. The pointer hit test also subtracts it from
     * the button's x.
     */
    static int BUTTON_SPACE = 40;
    
    /**
     * Holds the last language button drawn; the pointer hit tests read its position and size.
     */
    private static MenusButton button;
	
	/**
	 * Holds the top y of each drawn language row, filled by drawLangScreen and read by the hit
	 * tests and the highlight.
	 */
	private static int langPositionY[] = new int[5];

    /**
     * Fills the screen white and draws one 380 by 30 button per language, horizontally centred,
     * with tops at y 70, 110, 150 and so on, 40 px apart. Each top is recorded in langPositionY.
     * The selected row is then redrawn 2 px right and 2 px up. A new button object is created for
     * each row on every call.
     */
    public static void drawLangScreen( GraphicsGL g )
    {
        int screenWidth = GLRenderer._width;
        int screenHeight = GLRenderer._height;

        g.setColor( 255, 255, 255 );
        g.fillRect(0, 0, screenWidth, screenHeight);

        final  int BUTTON_HEIGHT = 30;
        final  int BUTTON_WIDTH = 380;
          
            final int offset = (Toolkit.getScreenWidth()>>1) - BUTTON_WIDTH/2;
        final int MENU_BUTTONS_Y_OFFSET = 2;
        
            int buttonIterator = 0;
            
            int y = 70;
            
            String[][] le = Toolkit.getLanguageDescriptions();

            int numLanguages = le.length;
            
            for ( int i=0 ; i < numLanguages ; i++)
            {
                {


                    String str = le[i][0];

                    button = new MenusButton();

                    button.setText(str);

                    button.setWidth(BUTTON_WIDTH);

                    button.setHeight(BUTTON_HEIGHT);

                    button.setTextAlignment(17);
                    button.setButtonAlignment(17);

                    button.setTextYBorder(MENU_BUTTONS_Y_OFFSET);

                    button.setFont(smChallengeFontHeavy);
                    
                    button.setX( offset );
                    button.setY(y);
                    
                    y += BUTTON_SPACE;
                    
                    //calculate y button position
                    langPositionY[buttonIterator] = button.getY();

                    buttonIterator++;
                    
                    button.draw(g,true);
                }
            }
            
            // redraw the selected language slightly offset
            button.setText( le[ langSelectIndex ][0] );
            
            button.setX( offset + 2 );
            button.setY( langPositionY[langSelectIndex] - 2 );
            
            button.draw(g,true);
    }
}
