/*
 * Runs one minigolf track as a state machine held entirely in static fields shared by the update,
 * draw and input paths. loadLevel builds a level in steps 0 to 5, logicUpdate advances
 * smGameEngineState each frame and returns GAME_EVENT_DEBRIEF once a track is over, and doDraw
 * renders the 3D scene, power meter, texts and HUD. Pointer and key input go through
 * handlePointerEvents or handleKeyEvents, which turn a drag away from the ball into the impulse
 * that applyImpulse later gives it. After each physics update, results popped from
 * smPhysicsParameterStack set the flags that decide hole, death and rest, while
 * smCurrentChallengeType chooses among five rule sets.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;

import java.util.Vector;

public class GameEngine
{
	/**
	 * Set only by initEngine, to 8 * WORLD_SCALE = 1.6, and zero before that. It is passed to
	 * PhysicsAPI.initPhysics, and resetGame uses it to lift the ball's start position by half a
	 * diameter.
	 */
	public static float		BALL_DIAMETER;

	/**
	 * Set to 0.2 in initEngine and multiplied into every coordinate read by readLevelInfoData, so
	 * a level file value of 500 becomes 100 world units. It also scales the camera distance limits
	 * to 130..240 and the power meter's height above the character in doDraw.
	 */
	public static float		WORLD_SCALE;

	/**
	 * Final factor which, together with 0.2, turns squared drag length into an impulse in the
	 * swing release handlers; an energy of 200 gives 200 * 0.87 * 0.2 = 34.8 along the unit drag
	 * direction.
	 */
	public static float		IMPULSE_MULTIPLIER;

	/**
	 * Values returned by logicUpdate; its update loop stops as soon as a value other than
	 * GAME_EVENT_NONE has been set.
	 */
	public static final int		GAME_EVENT_NONE			= 0;
	public static final int		GAME_EVENT_DEBRIEF	            = 1;
	public static final int		GAME_EVENT_FAIL			= 2;

	//Game engine states
	public static final int		GAME_ENGINE_STATE_INTRO				= 0;
	/**
	 * Possible values of smGameEngineState. Transitions go through changeGameState, which also
	 * zeroes smGameStateTimer. The exceptions are initIntroMode and loadLevel step 5, which write
	 * the state directly.
	 */
	public static final int		GAME_ENGINE_STATE_PLAY_IDLE			= 1;
	public static final int		GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW		= 2;
	public static final int		GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA		= 3;
	public static final int		GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA		= 4;
	public static final int		GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING	= 5;
	public static final int		GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING	= 6;
	public static final int		GAME_ENGINE_STATE_PLAY_TRACK_FINISHED		= 7;
	public static final int		GAME_ENGINE_STATE_PLAY_BALL_MOVING			= 8;
	public static final int		GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA	= 9;
	public static final int		GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER	= 10;//Displays whose turn it is
	public static final int		GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING	= 11;
	public static final int		GAME_ENGINE_STATE_PLAY_BALL_DYING			= 12;//Ball has gone out of bounds or hit a hazard
	public static final int		GAME_ENGINE_STATE_PLAY_DEBRIEF				= 13;//Event is fired
	public static final int		GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN		= 14;
	public static final int		GAME_ENGINE_STATE_PLAY_PANNING_CAMERA		= 15;

	/**
	 * Milliseconds logicUpdate stays in BALL_DYING before it either restarts the stroke or ends
	 * the track; a running time attack clock is paused for this time.
	 */
	public static final int		BALL_DYING_DURATION		= 1500;

	/**
	 * Built fresh in loadLevel step 2 and filled by readLevelInfoData. Its last waypoint serves as
	 * the hole position for the hole lid, the flag pole and the computer player's fallback shot.
	 */
	private static GolfCourse	mCurrentCourse;

	/**
	 * Created with two players in initEngine. mPlayerPlaying indexes the player whose turn it is.
	 * A negative value is handled separately by handleBallStoppedMoving and
	 * setupVersusPlayerTurnText, and drawVersusModeHud clamps it to 0.
	 */
	public static VersusMode	mVersusMode;

	private static final int	CHEAT_LOSE_EVENT	= 0;
	private static final int	CHEAT_WIN_EVENT		= 0;
	/**
	 * logicUpdate compares the skip button's update result with this value to start skipNPCTurn.
	 */
	private static final int	SKIP_NPC_TURN_EVENT	= 0;

	private static Vector		recordedScores;

	/**
	 * Milliseconds the TRACK_FINISHED state runs before logicUpdate moves to the debrief. Callers
	 * set 3500 after a win or a versus ending, 2500 after a failure, and 500 between versus
	 * tracks, before entering that state.
	 */
	private static int			sm_cameraOnCheerCharacterTotalTime	= 6000;

	/**
	 * Shown by logicUpdate only during the computer player's versus turn; pressing it, or key 99,
	 * calls skipNPCTurn.
	 */
	private static MenusButton	sm_skipNPCButton;
	/**
	 * Created only when Statics.USE_CHEATS is set, so enableCheat and every other use of these two
	 * buttons depends on that flag being on.
	 */
	private static MenusButton	sm_cheatWinButton;
	private static MenusButton	sm_cheatLoseButton;

	private static int			mPlaysCounter;
	/**
	 * Total milliseconds that have passed through logicUpdate's update loop; this class never
	 * resets it.
	 */
	private static int			mGameTime;

	/**
	 * Created lazily in loadLevel step 1 and set to null by deInitEngine. Nearly every method here
	 * uses it without a null check, so it must exist before play, drawing or input.
	 */
	public static Engine3D		smEngine3d;

	/**
	 * Rebuilt by createTutorialTextboxes. changeGameState opens one of them when the track preview
	 * ends and closes it once the player rotates the camera or swings.
	 */
	private static TutorialTextBox	smSwingTutorial;
	private static TutorialTextBox	smRotateTutorial;

	/**
	 * getThemeMusic indexes this by mCurrentTheme, so its four entries follow the order of the
	 * THEME_ constants; selectMusic picks from it at random instead.
	 */
	private static int[]		GAME_MUSIC;

	/**
	 * Chosen at random in loadLevel step 0, so it need not match the level's theme.
	 */
	public static int			smCurrentMusic;

	/**
	 * Both are read from animation 59 in initEngine. The offset is the negative distance from the
	 * sprite pivot to the bottom of its first collision box: a box height of 100 and a pivot of 30
	 * give -70, which doDraw adds to the projected y.
	 */
	private static int			sm_powerBgOffset;
	private static int			sm_powerMeterHeight;

	/**
	 * Centres of collision boxes 1 and 0 of animation 125. They are used as offsets from the
	 * meter's drawn position for the title sprite and for the number row.
	 */
	private static int			sm_powerTitleX;
	private static int			sm_powerTitleY;

	private static int			sm_powerNumbersX;
	private static int			sm_powerNumbersY;
	/**
	 * Glyph box sizes of the 11 frames of animation 126, cached by initEngine. Frames 0 to 9 are
	 * digits, and frame 10 is the extra glyph drawPowerMeter places after them. Only the widths
	 * are read when drawing.
	 */
	private static int[]		sm_numbersW;
	private static int[]		sm_numbersH;
	private static int[]		sm_numbersX;
	private static int[]		sm_numbersY;

	private static String		smPowerText;

	/**
	 * Whole seconds left at the last updateSounds call. A tick sound plays when the current value
	 * differs from it and fewer than five seconds remain.
	 */
	private static int			smTimeTickSoundSeconds;
	/**
	 * Starts at 1000 in resetGame and counts up with the time attack clock while it runs.
	 */
	public static int			smTimeDebugTimer;
	/**
	 * Gate for the countdown in logicUpdate. It is paused while the ball dies, when the hole is
	 * made and by the cheats. It is set again when a time attack stroke comes to rest or when a
	 * death restarts the stroke.
	 */
	private static boolean		smTimeAttackClockRunning;
	/**
	 * Remaining time attack milliseconds. It starts at smCurrentParScore * 1000, is clamped at 0
	 * while counting down, and extraTimePickedUp adds to it.
	 */
	private static int			smTimeAttackTimer;

	/**
	 * Skill mode counters. The hole stays locked until smSkillCollectedCoins reaches
	 * smSkillCurrentRequiredCoins, which is checked on each IDLE update. resetGame zeroes the
	 * collected count and relocks the hole at the start of each track.
	 */
	private static int			smSkillCollectedCoins;
	private static int			smSkillCurrentRequiredCoins;
	private static boolean		smSkillHoleLocked;
	/**
	 * Created by makeHoleLidObject only when a level is loaded as type 4, and null otherwise.
	 * resetGame calls placeOnHole on it only in that mode.
	 */
	private static ObjectHoleLid	smSkillHoleLid;

	/**
	 * Strokes the human player has taken on this track. 9 is the stroke limit in par and versus
	 * modes, and the failure paths overwrite the count with 1000.
	 */
	private static int			smStrokeCount;
	/**
	 * Next index handed to objects that own a physics body: gates, knights, skulls and the skill
	 * hole lid. readLevelInfoData restarts it at 0 for each level.
	 */
	private static int			smPhysicsObjectIndex;
	private static boolean		smWriteRecordings;

	public static final boolean	AUTO_PLAY				= false;
	/**
	 * Offset added to 325 to form the pointer x when the left or right key rotates the camera.
	 * logicUpdate moves it by 4 per update while a key is held, and any key release puts it back
	 * to 0.
	 */
	private static int          counter                 = 0;

	/**
	 * Material ids passed to PhysicsAPI.setMaterialProperties in initEngine, each with its own
	 * pair of coefficients.
	 */
	public static final int		GRASS_MATERIAL			= 0;
	public static final int		HOLE_MATERIAL			= 1;
	public static final int		BORDER_MATERIAL			= 2;
	public static final int		SAND_MATERIAL			= 3;
	public static final int		ESCALATOR_MATERIAL		= 4;
	public static final int		BALL_MATERIAL			= 5;

	/**
	 * Size of the async text ring: a fourth addAsyncText while three texts are still showing
	 * replaces the oldest slot.
	 */
	private static final int	MAX_ASYNC_TEXTS_AT_A_TIME	= 3;
	private static final int	MAX_NUMBER_OF_ANIMATED_BODIES	= 10;

	/**
	 * Text drawn during the time attack countdown. logicUpdate rewrites it and doDraw reads it,
	 * each inside a synchronized block on this object.
	 */
	private static CharArrayString		sm_inGameTexts	= new CharArrayString(50);

	/**
	 * Ring of reusable text slots created by initAsyncTextsArrays; sm_nextAsyncTextIndex is the
	 * slot the next addAsyncText will overwrite.
	 */
	private static AsynchronousText[]	smAsyncTexts;
	private static int					sm_nextAsyncTextIndex;

	/**
	 * Accumulated pointer travel in pixels while rotating or panning, reset to 0 when the pointer
	 * is released.
	 */
	private static int					sm_panAndRotationDeltaScroll;
	private static final int	PAN_AND_ROTATION_DELTA_TEST		= 2;
	private static final int	PANNING_HIT_AREA				= 200;
	private static final int	ROTATION_HIT_AREA				= 65;
	private static final boolean	SUPPORTS_PAN				= false;
	private static final boolean	SUPPORTS_ZOOM				= true;
	private static final int	DEBRIEF_DELAY					= 500;

	/**
	 * Two letter-animation effects started by startTextEffect. The starred one is used for wins
	 * and for under-par results. The plain one is used for results at or over par, and for versus
	 * draws and losses.
	 */
	private static TextAnimationWithLetters	smTextEffectLetterDropWithStars;
	private static TextAnimationWithLetters	smTextEffectLetterDrop;
	private static ParticleSystem2DStars	smStarParticles;

	/**
	 * Alpha of the white full-screen flash. startFlash sets it to 1.0 and updateFlash removes
	 * 0.0015 per millisecond, so it drops below drawFlash's 0.1 threshold after 600 ms.
	 */
	private static float		smFlashAlpha;

	/**
	 * Set by drawPowerMeter when the displayed percentage reaches three digits; while it is set,
	 * the up and down keys stop changing powerValue.
	 */
	public static boolean		stopPowerMeter;

	/**
	 * Added after each glyph's width in drawPowerMeter, so neighbouring glyphs overlap by one
	 * pixel.
	 */
	private static final int	POWER_NUMBERS_SPACING	= -1;

	/**
	 * HUD sprites fetched lazily by updateTexts or initEngine and set to the frame of the selected
	 * language.
	 */
	private static SpriteObject	sm_hudPlayer1Sprite;
	private static SpriteObject	sm_hudPlayer2Sprite;
	private static SpriteObject	sm_hudShotSprite;
	private static SpriteObject	sm_powerSprite;

	/**
	 * loadLevel handles steps 0 to 5 in order; step 3 has no case and falls through to default.
	 */
	public static final int			LOAD_STEP_CNT		= 6;

	private static final int        THEME_CAMELOT       = 0;
	private static final int        THEME_HORROR        = 1;
	private static final int        THEME_PIRATES       = 2;
	private static final int        THEME_SPACE         = 3;
	/**
	 * Theme of the loaded level. It is -1 until loadLevel step 4 runs, and again after
	 * deInitEngine, which forces the next step 4 to reload the theme textures.
	 */
	private static int              mCurrentTheme       = -1;

	/**
	 * End point of the aiming line in world coordinates: the ball position on press, then the
	 * unprojected, clamped pointer while dragging. It is written inside _coordsLock and read by
	 * getImpulseLine under the same lock.
	 */
	private static float	m_impulseLineX;
	private static float	m_impulseLineY;
	private static float	m_impulseLineZ;

	public static int           	smGameEngineState	= GAME_ENGINE_STATE_INTRO;
	/**
	 * Milliseconds spent in the current state. changeGameState zeroes it and logicUpdate adds each
	 * delta; it times the computer swing and the ball dying states.
	 */
	public static int				smGameStateTimer	= 0;

    /**
     * Index into LEVEL_DATA_RIDS; it also picks the theme and the versus recordings for this
     * level.
     */
    public static int           	smLoadedLevel;

    /**
     * Text ids for the three countdown seconds, chosen by sm_textTime / 1000. The countdown ends
     * at 3000 ms, so the index stays within 0..2.
     */
    private static final int[]      COUNTDOWN_TIDS      = {	111,
																112,
																113};

	/**
	 * Glyph frames for drawPowerMeter. Slot 0 is frame 10, slots 1 to 3 hold digits with the least
	 * significant first, and -1 marks an unused slot.
	 */
	private static int[]				sm_numberCharacters =	new int[4];

	/**
	 * Level data resources indexed by level number. Each theme contributes 25 levels in row order
	 * (3+4+5+6+7 for the first), which matches getThemeForLevel's boundaries at 25, 50 and 75.
	 */
	private final static int[]		LEVEL_DATA_RIDS			=
	{ ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_01,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_02,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_03,
	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_01,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_02,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_03,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_04,
	ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_01,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_02,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_03,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_04,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_05,
	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_01,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_02,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_03,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_04,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_05,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_06,
	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_01,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_02,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_03,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_04,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_05,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_06,	ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_07,
	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_01,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_02,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_03,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_04,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_05,
	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_01,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_02,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_03,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_04,
	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_01,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_02,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_03,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_04,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_05,
	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_01,ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_02,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_03,ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_04,ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_05,ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_06,
	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_01,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_02,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_03,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_04,	ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_05,
	ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_01,	ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_02,	ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_03,	ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_04,	ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_05,
	ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_3_01,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_3_02,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_3_03,
	ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_01,		ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_02,		ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_03,		ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_04,		ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_05,
	ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_01,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_02,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_03,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_04,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_05,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_06,		ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_07,
	ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_01,		ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_02,		ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_03,		ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_04,		ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_05,
	ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_01,		ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_02,		ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_03,		ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_04,		ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_05,
	ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_01,			ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_02,			ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_03,			ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_04,
	ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_01,		ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_02,		ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_03,		ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_04,		ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_05,
	ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_01,			ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_02,			ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_03,			ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_04,			ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_05,			ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_06,
	ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_01,			ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_02,			ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_03,			ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_04,			ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_05,};

    private static CharArrayString		mTempString	= new CharArrayString(20);

	public static Object	_ballLock		= new Object();

	/**
	 * The game's single ball, created in initEngine. In versus mode both players share it, and
	 * switchVersusModePlayers moves it to the next player's position.
	 */
	private static BallObject		smBall;

	/**
	 * Physics results read back by updatePlay after each physics update, as five bytes followed by
	 * three floats in a fixed order.
	 */
	public static PhysicsParameterStack	smPhysicsParameterStack;

	/**
	 * Last pointer position. Rotation and panning take their per-event deltas from it, and it is
	 * the point unprojected when a press decides between a swing and a rotation.
	 */
	public static int		mPressX;
	public static int		mPressY;

	/**
	 * Time spent in BALL_IN_HOLE_CAMERA. After 1000 ms logicUpdate zeroes it and moves on to the
	 * finish or to the versus end screen.
	 */
	private static int							smBallInHoleCameraTime	= 0;
	private final static int					BALL_IN_HOLE_CAMERA_TOTAL_TIME	= 1000;
	private static int					sm_cameraOnCheerCharacterTime	= 0;

	//for mVersusMode
	private static int					smVersusPlayCounter		= 1;
	/**
	 * Milliseconds the computer player waits in IDLE before swinging, loaded from the recording by
	 * switchVersusModePlayers. Once the recording has run out it keeps its last value.
	 */
	private static int					smPlayerWaitTimer		= 0;
	/**
	 * Set once a versus player has finished and the switch-player camera has run one more time;
	 * after that, switches go straight to IDLE.
	 */
	private static boolean				smVersusModeSwitchCameraAfterHoleIsMade;
	private static final int			CONGATULATIONS_TEXT_TIME	= 3000;
	private static final int			TEXT_CONGRATULATIONS_START_TIME	= 0;

	/**
	 * Recorded computer play for versus mode. Element 0 is the level number, and reading starts at
	 * index 1. Each time the computer becomes current, switchVersusModePlayers takes three impulse
	 * floats and a wait time; when its turn ends, it takes three ball position floats. The stroke
	 * count is (length + 2) / 7, so a length of 12 counts as two strokes.
	 */
	private static float[]				smCurrentRecording;

	/**
	 * Stroke count shown in the par HUD. It is synced with smStrokeCount only when a stroke count
	 * is set, the ball stops or a death restarts, so it does not change while the ball is rolling.
	 */
	private static int					smParDisplayNumber;
	/**
	 * Par strokes in type 0, the starting seconds of the time attack clock in type 3, and the
	 * allowed strokes in type 4, as the respective checks use it.
	 */
	private static int					smCurrentParScore;

	/**
	 * Selects the rule set. Type 1 is versus (isVersusChallenge), type 3 runs the time attack
	 * clock, and type 4 uses coins and the hole lid. Type 0 compares strokes with the par score,
	 * and type 2 fails as soon as a stroke comes to rest outside the hole.
	 */
	private static int					smCurrentChallengeType;
	/**
	 * Impulse the computer player gives the ball, taken from the recording or computed toward the
	 * hole. It is copied into smImpulse once the computer's 500 ms swing has run.
	 */
	public static float					smComputerImpulseX;
	public static float					smComputerImpulseY;
	public static float					smComputerImpulseZ;

	/**
	 * Whether the ghost arrow may be drawn. It is set after a death restart in par, in time attack
	 * and on the human's versus turns. The player's next stroke or a new game clears it.
	 */
	private static boolean				sm_drawGhostArrow;
	public static final int				COMPUTER_PLAYER_SWING_DURATION	= 500;

	private static boolean				keyPressed		= false;
	private static int					keyRepeatedCount;
	private static int					mClickX;
	private static int					mClickY;
	private static int					mFinalX;
	private static int					mFinalY;

	/**
	 * Finger distance at the last pinch event, and the camera distance when the pinch began; each
	 * pinch move changes smCamDist by the change in finger distance.
	 */
	private static float				mDoublePointerPressLength;
	private static float				mCamDistOnDoublePointer;

	/**
	 * Set from the physics results in updatePlay, or by course objects through setBallOnFirepit
	 * and setBallOnLaser. logicUpdate uses these flags to detect the hole and deaths, and
	 * updateSounds uses the border flag.
	 */
	public static boolean				isBallOnSand;

	public static boolean				isBallOnEscalator;

	public static boolean				isBallOnFirepit;

	public static boolean				isBallOnLaser;

	public static boolean				isBallOnBorder;
	/**
	 * Milliseconds since the last border sound; updateSounds plays another one only after 100 ms.
	 */
	private static int					mBallBorderSoundTimer;

	public static boolean				isBallInHole;
	public static boolean				isBallColliding;

	/**
	 * Contact normal popped from the physics results; updateSounds also uses it to decide whether
	 * a border hit is hard enough for a sound.
	 */
	public static float					mBallEscalatorNormalX;
	public static float					mBallEscalatorNormalY;
	public static float					mBallEscalatorNormalZ;

	/**
	 * Ball position saved just before each human stroke; restartAfterDeath puts the ball back
	 * here.
	 */
	private static float				mLastBallPositionX;
	private static float				mLastBallPositionY;
	private static float				mLastBallPositionZ;

	private final static int			TEXT_FOUL_START_TIME	= 0;
	private final static int			TEXT_FOUL_END_TIME	= 2000;

	private final static int			TEXT_FAILED_START_TIME	= 0;
	private final static int			TEXT_FAILED_END_TIME	= 2000;
	private final static int			TEXT_TIME_ATTACK_COUNTDOWN_TIME	= 3000;
	private final static int			TEXT_VERSUS_PLAYER_TURN_TIME	= 3000;
	private static final int            TEXT_TOKEN_BONUS_TIME   = 2000;
	private static final int			TEXT_TOKEN_CHECKPOINT_TIME	= 2000;
	private final static int			TRACK_PREVIEW_TEXT_START_TIME	= 0;
	private final static int			TRACK_PREVIEW_TEXT_END_TIME	= 1500;
	/**
	 * Elapsed time of the time attack countdown, zeroed when the countdown starts and when it
	 * ends.
	 */
	private static int					sm_textTime;

	private final static int			VERSUS_PLAYER_TURN_TEXT_START_TIME	= 0;
	private final static int			VERSUS_PLAYER_TURN_TEXT_END_TIME	= 2000;

	/**
	 * Drag length mapped to 0..200 by updateImpulseLength, where 200 corresponds to 85 or more
	 * screen pixels.
	 */
	private static float				smUpdatedImpulseLength;

	private static boolean				zoomIn, zoomOut;

	private static boolean				moveLeft, moveRight;

	private static boolean				increment, decrement;

	private static boolean				powerUp;

	private static boolean				powerDown;

	/**
	 * Pointer y produced by the up and down keys. It is reset to 214 on release of key 23, on the
	 * zoom keys and on every pointer event, and held keys move it by at most 1 per repeat.
	 */
	public static int					powerValue		= 214;
	/**
	 * Index into rotatePosX and rotatePosY for key aiming. The key handlers wrap it to 0 at the
	 * last index, and from -1 or -2 to the last index.
	 */
	private static int					keyRepeated		= 0;

	/**
	 * Set only by releasing key 23. handleKeyEvents releases a swing only when it is set, and any
	 * other release clears it.
	 */
	private static boolean				hitBall			= false;

	/**
	 * Set by a release during TRACK_FINISHED so that logicUpdate jumps straight to the debrief;
	 * cleared after use and by resetGame.
	 */
	private static boolean				sm_skipWinAnimation	= false;

	//Screen positions the swing pointer steps through when aiming with keys
	private static int[]				rotatePosX		= {240, 238, 236, 234, 232, 230, 228, 226, 224, 222, 220, 219, 217, 214, 210, 206,
			202, 198, 195, 190, 186, 180, 176, 172, 168, 162, 159, 157, 157, 157, 155, 154, 154, 154, 154, 153, 153,
			153, 153, 153, 153, 154, 154, 155, 157, 161, 163, 165, 167, 170, 174, 176, 178, 180, 183, 187, 191, 194,
			198, 202, 207, 213, 216, 220, 228, 234, 240, 245, 250, 257, 261, 265, 269, 272, 280, 286, 288, 291, 293,
			295, 312, 316, 320, 325, 330, 335, 337, 338, 339, 340, 342, 341, 341, 340, 339, 335, 330, 326, 322, 318,
			315, 314, 313, 311, 310, 305, 303, 302, 301, 300, 296, 292, 288, 284, 280, 279, 279, 278, 277, 277, 274,
			274, 274, 273, 272, 270, 270, 269, 269, 269, 264, 264, 263, 263, 262, 257, 256, 255, 255, 255, 254, 254,
			252, 252, 252, 251, 250, 249, 249, 249, 248, 247, 246, 245, 244, 243, 242, 241, 240, 240, 237, 237};
	/**
	 * Read with the same keyRepeated index as rotatePosX, whose length sets the wrap bound.
	 */
	private static int[]				rotatePosY		= {214, 305, 304, 304, 304, 303, 303, 300, 299, 298, 282, 282, 280, 276, 272, 268,
			264, 260, 256, 255, 250, 249, 248, 247, 246, 242, 242, 241, 240, 240, 233, 231, 230, 228, 227, 222, 220,
			219, 218, 217, 212, 210, 208, 206, 202, 191, 189, 187, 185, 182, 168, 165, 160, 158, 156, 146, 144, 142,
			141, 137, 129, 128, 126, 125, 124, 118, 118, 117, 117, 116, 116, 117, 118, 118, 119, 122, 122, 123, 124,
			125, 137, 139, 141, 143, 149, 178, 185, 188, 192, 196, 215, 221, 224, 228, 231, 254, 256, 259, 262, 267,
			283, 285, 288, 291, 293, 302, 305, 306, 306, 307, 310, 310, 312, 312, 312, 316, 317, 317, 317, 317, 318,
			318, 318, 318, 318, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319,
			319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319, 319};

	public static Object				_impulseLock	= new Object();
	/**
	 * Impulse for the next applyImpulse call. It is filled on swing release or from
	 * smComputerImpulse, and zeroed after applyImpulse uses it and on each new press.
	 */
	private static float				smImpulseX;
	private static float				smImpulseY;
	private static float				smImpulseZ;
	/**
	 * Unit direction from the pointer's picked world point toward the ball, refreshed on each drag
	 * move; on release it is scaled by the squared drag length.
	 */
	private static float				smDraggingImpulseX;
	private static float				smDraggingImpulseY;
	private static float				smDraggingImpulseZ;
	/**
	 * Swing power as a fraction from 0 to 1, passed to setSwingPower. It comes from drag length /
	 * 200, or from the computer's time ramp.
	 */
	private static float				smImpulseLength;

	/**
	 * Indicates whether the tutorial will be shown for swinging
	 */
	public static boolean				smShowSwingTutorial;

	/**
	 * Indicates whether the tutorial will be shown for rotating
	 */
	public static boolean				smShowRotationTutorial;

	/**
	 * Guards the projected pointer and ball coordinates and the impulse line
	 */
	public static Object				_coordsLock	= new Object();
	/**
	 * Homogeneous points (x, y, z, w) that projectPoints2D turns into screen coordinates in place;
	 * guarded by _coordsLock.
	 */
	private static float[]				m_projectedPointerCoordinates;
	private static float[]				m_projectedBallCoordinates;

	static
	{
		m_projectedPointerCoordinates	= new float[4];
		m_projectedBallCoordinates		= new float[4];
	}

	/**
	 * Creates the three async text slots and rewinds the ring. It is called by initEngine, which
	 * must run before any text is added or drawn.
	 */
	private static void initAsyncTextsArrays()
	{
		sm_panAndRotationDeltaScroll	= 0;
		sm_nextAsyncTextIndex			= 0;
		smAsyncTexts					= new AsynchronousText[MAX_ASYNC_TEXTS_AT_A_TIME];
		for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++)
			smAsyncTexts[i] = new AsynchronousText();
	}

	private static void disableAllAsyncTexts()
	{
		for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++)
			smAsyncTexts[i].disableText();
	}

	/**
	 * Silences every async text and both letter effects, so a new message never overlaps an older
	 * one.
	 */
	private static void disableAllTexts()
	{
		disableAllAsyncTexts();
		smTextEffectLetterDropWithStars .setEnabled(false);
		smTextEffectLetterDrop			.setEnabled(false);
	}

	/**
	 * Puts the text into the current ring slot and advances the index modulo 3. After slot 2 the
	 * next call writes slot 0 again, replacing that text even if it is still showing.
	 */
	private static void addAsyncText(String text, int delay, int duration, int y, ImageFont topFont)
	{
		smAsyncTexts	[sm_nextAsyncTextIndex] .addText(text, delay, duration, y, topFont);
		sm_nextAsyncTextIndex														++;
		sm_nextAsyncTextIndex														%= MAX_ASYNC_TEXTS_AT_A_TIME;
	}

	/**
	 * Draws every slot, then restores the alpha saved beforehand, so the rest of doDraw does not
	 * inherit whatever alpha the texts set.
	 */
	private static void drawAsyncTexts(GraphicsGL g)
	{
		float oldAlpha = g.getAlpha();
		for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++)
			smAsyncTexts[i] .drawText(g);

		g.setAlpha(oldAlpha);
	}

	/**
	 * Refreshes the language-dependent HUD state after a language change: the power title text,
	 * the skip button's text and centred width, the HUD sprite frames and the tutorial boxes.
	 */
	public static void updateTexts()
	{
		smPowerText = Toolkit.getText(134);
		if (sm_skipNPCButton != null)
		{
			int offset							= 20;
			// At least 120 pixels wide, or the text width plus 20 if that is larger; text 150
			// pixels wide gives a 170 pixel button.
			int BUTTON_WIDTH	= Math.max(120, DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(130)) + offset);
			
			sm_skipNPCButton	.setWidth(BUTTON_WIDTH);
			// Centred horizontally: x is half the screen width minus half the button width.
			sm_skipNPCButton	.setX((Toolkit.getScreenWidth() >> 1) - (BUTTON_WIDTH >> 1));
			sm_skipNPCButton	.setText(Toolkit.getText(130));
		}

		//Get hud elements
		if (sm_hudPlayer1Sprite    == null)
			sm_hudPlayer1Sprite = ResourceManager.getAnimation(111);

		if (sm_hudPlayer2Sprite	 == null)
			sm_hudPlayer2Sprite = ResourceManager.getAnimation(112);

		if (sm_hudShotSprite     == null)
			sm_hudShotSprite = ResourceManager.getAnimation(113);

        if (sm_powerSprite		 == null)
            sm_powerSprite = ResourceManager.getAnimation(127);

		// Each of these sprites holds one frame per language, chosen by the selected language
		// index.
		sm_powerSprite			.setAnimationFrame(Toolkit.getSelectedLanguageIndex());
		sm_hudPlayer1Sprite		.setAnimationFrame(Toolkit.getSelectedLanguageIndex());
		sm_hudPlayer2Sprite		.setAnimationFrame(Toolkit.getSelectedLanguageIndex());
		sm_hudShotSprite		.setAnimationFrame(Toolkit.getSelectedLanguageIndex());

		createTutorialTextboxes();
	}

	private static void updateAsyncTexts(int aDeltaTime)
	{
		for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++)
			smAsyncTexts[i] .updateText(aDeltaTime);
	}

	/**
	 * Creates everything the track code needs once per session: HUD layout values read from
	 * sprites, buttons, tutorials, text effects, scale constants, the physics world and materials,
	 * the ball, the parameter stack and the versus state. It must run before loadLevel,
	 * logicUpdate or doDraw.
	 */
	public static void initEngine()
	{
		//Get hud elements
		if (sm_hudPlayer1Sprite == null)
			sm_hudPlayer1Sprite = ResourceManager.getAnimation(111);

		if (sm_hudPlayer2Sprite == null)
			sm_hudPlayer2Sprite = ResourceManager.getAnimation(112);

		if (sm_hudShotSprite == null)
			sm_hudShotSprite = ResourceManager.getAnimation(113);

        if (sm_powerSprite == null)
			sm_powerSprite = ResourceManager.getAnimation(127);

		CollisionBox box = ResourceManager.getAnimation(59).getCollisionBox(0);
		int pivotY				= ResourceManager.getAnimation(59).getPivotY();
		sm_powerBgOffset		= -(box.getHeight() - pivotY);
		sm_powerMeterHeight		= ResourceManager.getAnimation(59).getHeight();

		// The centre of each box is its x plus half its width, and likewise for y.
		box						= ResourceManager.getAnimation(125).getCollisionBox(1);
		sm_powerTitleX			= box.getX() + (box.getWidth()	>> 1);
		sm_powerTitleY			= box.getY() + (box.getHeight()	>> 1);

		box						= ResourceManager.getAnimation(125).getCollisionBox(0);
		sm_powerNumbersX		= box.getX() + (box.getWidth()	>> 1);
		sm_powerNumbersY		= box.getY() + (box.getHeight()	>> 1);

		sm_numbersW				= new int[11];
		sm_numbersH				= new int[11];
		sm_numbersX				= new int[11];
		sm_numbersY				= new int[11];

		for (int i = 0; i < 11; i++)
		{
			// The frame is selected before its collision box is read, the same order
			// getNumberWidth uses.
			ResourceManager.getAnimation(126).setAnimationFrame(i);

			sm_numbersW[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getWidth	();
			sm_numbersH[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getHeight	();
			sm_numbersX[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getX		();
			sm_numbersY[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getY		();
		}

		sm_skipWinAnimation = false;

		SpriteObject buttonSprite		= ResourceManager.getAnimation(92);
		int offset						= 20;
		int BUTTON_WIDTH	= Math.max(120, DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(130)) + offset);
		int BUTTON_HEIGHT	= 42;
		int yoffset			= 10;

		sm_skipNPCButton	= new MenusButton();
		sm_skipNPCButton	.setGraphics(buttonSprite);
		sm_skipNPCButton	.setFont(DCMinigolf3D.smChallengeFontHeavy);
		sm_skipNPCButton	.setText(Toolkit.getText(130));
		sm_skipNPCButton	.setEvent(SKIP_NPC_TURN_EVENT);
		sm_skipNPCButton	.setWidth(BUTTON_WIDTH);
		sm_skipNPCButton	.setHeight(BUTTON_HEIGHT);
		sm_skipNPCButton	.setTextAlignment(33);
		sm_skipNPCButton	.setTextYBorder(17);
		sm_skipNPCButton	.setX((Toolkit.getScreenWidth() >> 1) - (BUTTON_WIDTH >> 1));
		// Placed 10 pixels above the bottom edge. It starts hidden, and logicUpdate shows it
		// during the computer's turn.
		sm_skipNPCButton	.setY(Toolkit.getScreenHeight() - BUTTON_HEIGHT - yoffset);
		sm_skipNPCButton	.setActive(false);

        // The win and lose buttons sit 40 pixels above the skip button's row, at the left and
        // right edges, and exist only when cheats are enabled.
        if (Statics.USE_CHEATS)
        {
			int cheat_offset	= 30;
			int cheat_offset_y	= -40;

            sm_cheatWinButton = new MenusButton();

            sm_cheatWinButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
            sm_cheatWinButton.setGraphics(buttonSprite);
            sm_cheatWinButton.setText("Win");
            sm_cheatWinButton.setEvent(CHEAT_WIN_EVENT);
            sm_cheatWinButton.setWidth(70);
            sm_cheatWinButton.setHeight(BUTTON_HEIGHT);
            sm_cheatWinButton.setTextAlignment(33);
            sm_cheatWinButton.setTextYBorder(8);
            sm_cheatWinButton.setX(cheat_offset);
            sm_cheatWinButton.setY(Toolkit.getScreenHeight() - BUTTON_HEIGHT - yoffset + cheat_offset_y);
            sm_cheatWinButton.setActive(false);

            sm_cheatLoseButton = new MenusButton();

            sm_cheatLoseButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
            sm_cheatLoseButton.setGraphics(buttonSprite);
            sm_cheatLoseButton.setText("Lose");
            sm_cheatLoseButton.setEvent(CHEAT_LOSE_EVENT);
            sm_cheatLoseButton.setWidth(70);
            sm_cheatLoseButton.setHeight(BUTTON_HEIGHT);
            sm_cheatLoseButton.setTextAlignment(33);
            sm_cheatLoseButton.setTextYBorder(8);
            sm_cheatLoseButton.setX(Toolkit.getScreenWidth() - cheat_offset - 70);
            sm_cheatLoseButton.setY(Toolkit.getScreenHeight() - BUTTON_HEIGHT - yoffset + cheat_offset_y);
            sm_cheatLoseButton.setActive(false);
        }

		createTutorialTextboxes();

		smTextEffectLetterDropWithStars	= new TextAnimationLettersDropForward	(30, DCMinigolf3D.smFontHud);
		smTextEffectLetterDrop			= new TextAnimationLettersDrop			(30, DCMinigolf3D.smFontHud);
		smStarParticles					= new ParticleSystem2DStars();

		initAsyncTextsArrays();

		// WORLD_SCALE must be set before BALL_DIAMETER, which derives from it, and both must be
		// set before initPhysics, which receives the diameter.
		WORLD_SCALE					= 0.2f;
		BALL_DIAMETER				= 8f * WORLD_SCALE;
		IMPULSE_MULTIPLIER			= 0.87f;

		GAME_MUSIC					= new int[]	{	ResourceIDs.RID_SND_MUSIC_INGAME_CAMELOT,
													ResourceIDs.RID_SND_MUSIC_INGAME_TRANSYLVANIA,
													ResourceIDs.RID_SND_MUSIC_INGAME_PIRATE,
													ResourceIDs.RID_SND_MUSIC_INGAME_SPACE	};

		float gravityY			= -34f;
		float ballMass			= 0.4f;
		float ballLinearDamping = 0.00020f;
		float ballAngularDamping= 0.009f;

		System.out.printf(	"Parameters - gravityY = %f, ballDiameter = %f, ballMass = %f, ballLinearDamping = %f, ballAngularDamping = %f",
							gravityY, BALL_DIAMETER, ballMass, ballLinearDamping, ballAngularDamping);

		// A failed physics init is only printed; setup continues with the material calls below.
		try
		{
			PhysicsAPI.initPhysics	(	gravityY, BALL_DIAMETER, ballMass,
										ballLinearDamping, ballAngularDamping);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Each material id gets its own pair of coefficients from PhysicsAPI.
		PhysicsAPI.setMaterialProperties(GRASS_MATERIAL	, 0.7f, 0.00008f);

		PhysicsAPI.setMaterialProperties(BORDER_MATERIAL, 0.1f, 1.0f);

		PhysicsAPI.setMaterialProperties(BALL_MATERIAL	, 0.7f, 0.75f);

		PhysicsAPI.setMaterialProperties(SAND_MATERIAL	, 2.0f, 0.015f);

		PhysicsAPI.setMaterialProperties(ESCALATOR_MATERIAL, 0.7f, 0.015f);

		PhysicsAPI.setMaterialProperties(HOLE_MATERIAL	, 0.7f, 0.00008f);

		//Create ball here
		smBall = new BallObject(0);

		// Created after the physics init; updatePlay pops the physics results from it after each
		// update.
		smPhysicsParameterStack	=new PhysicsParameterStack();

		// Two player slots for versus mode; resetGame configures them at the start of each versus
		// track.
		mVersusMode = new VersusMode(2);
	}

	/**
	 * Forgets the theme so the next loadLevel reloads textures, and drops the 3D engine so that
	 * loadLevel step 1 builds a new one.
	 */
	public static void deInitEngine()
	{
        mCurrentTheme = -1;
        if (!GLRenderer.isGraphicsLoaded())
            smEngine3d.cleanup();
        smEngine3d = null;
        System.gc();
    }

	/**
	 * Requires Statics.USE_CHEATS, because the cheat buttons exist only then.
	 */
	public static void enableCheat(boolean aEnable)
	{
		sm_cheatLoseButton	.setActive(aEnable);
		sm_cheatWinButton	.setActive(aEnable);
	}

	/**
	 * Rebuilds both tutorial boxes with the current language's texts, placing each relative to the
	 * screen bottom by its own height.
	 */
	private static void createTutorialTextboxes()
	{
		smSwingTutorial	= new TutorialTextBox(0, Toolkit.getText(39));
		smSwingTutorial	.setX(310);
		smSwingTutorial	.setY(Toolkit.getScreenHeight() - smSwingTutorial.getHeight() - 100);

		smRotateTutorial	= new TutorialTextBox(1, Toolkit.getText(40));
		smRotateTutorial	.setX(180);
		smRotateTutorial	.setY(Toolkit.getScreenHeight() - smRotateTutorial.getHeight() - 30);
	}

	public static void setCurrentChallengeType(int type)
	{
		smCurrentChallengeType = type;
	}

	public static int getCurrentChallengeType()
	{
		return smCurrentChallengeType;
	}

	public static int getStrokeCount()
	{
		return (smStrokeCount);
	}

	/**
	 * Keeps the HUD stroke number in step with the new count.
	 */
	public static void setStrokeCount(int strokeCount)
	{
		smStrokeCount = strokeCount;

		smParDisplayNumber = smStrokeCount;
	}

	public static BallObject getBall()
	{
		return (smBall);
	}

	/**
	 * Loads a level in steps meant to be called with loadIdx 0 to 5 in turn. Step 0 records the
	 * level and picks music, 1 creates the 3D engine if needed, 2 reads the course, 4 swaps theme
	 * textures, and 5 resets to IDLE and starts a new game. Later steps depend on earlier ones:
	 * step 2 needs the engine from step 1, and step 5 needs the course from step 2.
	 */
	public static final void loadLevel(int levelIdx, int loadIdx)
	{

        switch (loadIdx)
        {
            case (0):
                smLoadedLevel = levelIdx;

                precacheTexts();

                smCurrentMusic = selectMusic();
                break;
            case (1):
                // The engine survives between levels and is only recreated after deInitEngine.
                if (smEngine3d == null)
				{
                    smEngine3d = new Engine3D();
                    CharacterSelectionScreen.initializeCharacter();
                    smEngine3d.setupCharacter(0);
                }
                smEngine3d.setDefaultCameraProjection();
                break;
            case (2):
                smEngine3d.setupCharacter(DCMinigolf3D.getCharacterIndex());
                mCurrentCourse = new GolfCourse();
                // The challenge type must already be set here, because readLevelInfoData uses it
                // to choose between the hole lid and the flag pole.
                byte[] bytes = Toolkit.getResourceBytes(LEVEL_DATA_RIDS[levelIdx]);
                readLevelInfoData(bytes, mCurrentCourse);
                smEngine3d.loadLevel(levelIdx);
                break;
            case (4):
                {
                    int oldTheme = mCurrentTheme;
                    // Textures reload only when the theme changes. Going from level 10 to level 30
                    // changes theme 0 to 1 and reloads; going from level 10 to level 20 does not.
                    mCurrentTheme = getThemeForLevel(smLoadedLevel);
                    if(mCurrentTheme != oldTheme)
                    {
                        ResourceManager.loadThemeTextures(mCurrentTheme, smEngine3d);
                        smEngine3d.updateBackgroundPropTextures();
                        smEngine3d.updateTrackObjectTextures();
                    }
                }
                break;
            case (5):
                smGameStateTimer		= 0;
                smGameEngineState		= GAME_ENGINE_STATE_PLAY_IDLE;
                BluetoothConnection.reset();
                resetGame(true);
                break;

            default:
                break;
        }


	}

    public static void setCharacterIndex(int characterIndex)
    {
        smEngine3d.setCharacterIndex(characterIndex);
    }

	/**
	 * Returns the level's recording with the fewest strokes, counting strokes as (length + 2) / 7.
	 * On a tie the first one found wins, and null means the level has no recording.
	 */
	private static float[] getMasterRecordingForLevel (int level)
	{
		float[] ret		= null;
		int minScore	= 1000;
		
		float[][] scores = RecordedScores.RECORDED_PLAY;
		for (int i = 0; i < scores.length; i++)
		{
			float[] rec = scores[i];
			if (scores[i][0] == level)
			{
				int score = (rec.length + 2) / 7;
				if(score < minScore)
				{
					ret	= rec;
					minScore = score;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns a recording for the level, chosen at random from all except the one with the fewest
	 * strokes. If the level has only one recording there are no candidates, and it returns null.
	 */
	private static float[] getRecordingForLevel (int level)
	{
		int hardest = -1;
		int minScore = 1000;
		float scores[][] = RecordedScores.RECORDED_PLAY;
		for (int i=0; i<scores.length; i++)
		{
			float[] rec = scores[i];
			if (scores[i][0] == level)
			{
				int score = (rec.length+2)/7;
				if(score < minScore)
				{
					hardest = i;
					minScore = score;
				}
			}
        }

        int totalNumber = 0;
        for (int i = 0; i < scores.length; i++)
        {
            if (scores[i][0] == level)
            {
                if (i != hardest)
                {
                    totalNumber++;
                }
            }
        }
        // With three candidate recordings and randf returning 0.5, rnd is 1, so the second
        // candidate in array order is returned.
        int rnd = (int) (Utils.randf() * totalNumber);
        int counter = 0;
        for (int i = 0; i < scores.length; i++)
        {
            if (scores[i][0] == level)
            {
                if (i != hardest)
                {
                    if (counter == rnd)
                        return scores[i];

                    counter++;
                }
            }
        }

		return null;
	}

	/**
	 * Picks a random in-game track from GAME_MUSIC, independent of the level's theme.
	 */
	private static int selectMusic()
	{
		int NUMBER_OF_MUSIC_TRACKS = GAME_MUSIC.length;
		return GAME_MUSIC[Math.abs(Utils.rand()) % NUMBER_OF_MUSIC_TRACKS];
	}

	private static final void precacheTexts()
	{
	}

	/**
	 * Sets the intro state directly, bypassing changeGameState's exit and entry actions.
	 */
	public static final void initIntroMode()
	{
		smGameEngineState = GAME_ENGINE_STATE_INTRO;
	}

	/**
	 * Puts the ball back where the last human stroke started after a death, keeping the stroke
	 * count; in versus mode it then passes the turn on.
	 */
	public static final void restartAfterDeath()
	{
		smParDisplayNumber			= smStrokeCount;

        changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
        BluetoothConnection.reset();
        resetGame(false);

		placeBall(mLastBallPositionX, mLastBallPositionY, mLastBallPositionZ);

		if (isVersusChallenge())
			switchVersusModePlayers();

		smEngine3d.restart(false);
	}

	/**
	 * Runs the exit action for the current state, then switches state and zeroes smGameStateTimer,
	 * then runs the entry action for the new state. The exit switch must see the old state, so
	 * these steps cannot be reordered.
	 */
	private static void changeGameState(int newState)
	{
		switch (smGameEngineState)
		{
			case (GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW):
				// Leaving the track preview opens the swing tutorial if it is wanted, and
				// otherwise the rotation tutorial.
				if (smShowSwingTutorial)
				{
					smSwingTutorial	.setActive(true);
					smSwingTutorial	.open();
				}
				else if (smShowRotationTutorial)
				{
					smRotateTutorial	.setActive(true);
					smRotateTutorial	.open();
				}
				break;
			default : break;
		}

		smGameStateTimer	= 0;
		smGameEngineState	= newState;

		switch (newState)
		{
			case (GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW):
			{
				smEngine3d.startTrackPreview();
				break;
			}
			case (GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA):
				if (smShowRotationTutorial && smRotateTutorial.isActive())
				{
					smRotateTutorial	.close(-1);
					smRotateTutorial	.setActive(false);
					smShowRotationTutorial	= false;
				}
				break;
			case (GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING):
				if (smShowSwingTutorial)
				{
					smSwingTutorial	.close(-1);
					smShowSwingTutorial	= false;
				}
				break;
			// In type 2 any death ends the attempt with the worst score.
			case (GAME_ENGINE_STATE_PLAY_BALL_DYING):
				if(smCurrentChallengeType == 2)
					smStrokeCount = 1000;
				break;
		}
	}

	public static int getGameState()
	{
		return smGameEngineState;
	}

    /**
     * Clears the ball flags, physics results, character and effects. With a_newGame it also places
     * the ball on the start, resets the camera, enters the track preview and sets up the
     * mode-specific state. restartAfterDeath calls it with false and places the ball itself.
     */
    public static void resetGame(boolean a_newGame)
	{
		sm_skipWinAnimation	= false;

		isBallInHole		= false;
		isBallOnSand		= false;
        isBallOnEscalator	= false;
		isBallOnFirepit		= false;
		isBallOnLaser		= false;
		isBallOnBorder		= false;
		isBallColliding		= true;

        if (a_newGame)
			sm_drawGhostArrow	= false;

		smPhysicsParameterStack	.reset				();
        smEngine3d              .setupCharacter     (DCMinigolf3D.getCharacterIndex());
		smEngine3d				.startCharacterIdleAnimation();

		sm_skipNPCButton		.setActive	(false);
        stopStarParticles			();
        stopFlash					();

		if (a_newGame)
        {
			// The start point from the level file is lifted by half a ball diameter, 0.8 units at
			// the default scale.
			placeBall(mCurrentCourse.mBallStartX, mCurrentCourse.mBallStartY + 0.5f * BALL_DIAMETER, mCurrentCourse.mBallStartZ);
			smEngine3d.restart(true);

			smVersusPlayCounter	= 1;

			changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW);

			if (smCurrentChallengeType == 3)
			{
				smTimeAttackClockRunning	= false;
				// A par score of 30 gives a 30000 ms clock and a tick sound baseline of 30
				// seconds.
				smTimeAttackTimer			= smCurrentParScore * 1000;
				smTimeTickSoundSeconds		= smTimeAttackTimer / 1000;
				smTimeDebugTimer			= 1000;
			}
			else if (smCurrentChallengeType == 4)
			{
				smSkillCollectedCoins	= 0;
				smSkillHoleLocked		= true;
				// Needs smSkillHoleLid, which readLevelInfoData creates only when the level was
				// loaded as type 4.
				smSkillHoleLid			.placeOnHole();
			}

			/*Reset start positions of any moving obstacles*/
			mCurrentCourse.resetObjects();

			if (isVersusChallenge())
			{
				mVersusMode.setPlayer(0, 0, 0);
				mVersusMode.getPlayer(0).reset();

				mVersusMode.setPlayer(1, 0, 1);
				mVersusMode.getPlayer(1).reset();

				mVersusMode.startGame();

				smVersusModeSwitchCameraAfterHoleIsMade = false;

				// With this static flag set, one fixed recording is used. Otherwise bonus
				// challenges play against the best recording and other challenges against a
				// randomly chosen weaker one.
				if (Statics.IPHONE_LITE_VERSION)
					smCurrentRecording = RecordedScores.RECORDED_PLAY_FREE;
				else
				{
					boolean isBonus = MapScreen.getSelectedChallenge().getIsBonus();

					if (isBonus)
						smCurrentRecording = getMasterRecordingForLevel(smLoadedLevel);
					else
						smCurrentRecording = getRecordingForLevel(smLoadedLevel);
				}
			}

			smSwingTutorial			.setActive(false);
			smRotateTutorial		.setActive(false);
			disableAllTexts			();

			// The mode's intro text is shown only before the first track of a challenge.
			if (MapScreen.getCurrentChallengeLevelIndex() == 0)
				setupTrackPreviewText	(smCurrentChallengeType);
		}
	}

	/**
	 * tid is the challenge type, 0 to 4, mapped to its intro text id; types 3 and 4 share the same
	 * text.
	 */
	private static void setupTrackPreviewText (int tid)
	{
		disableAllTexts();

		sm_inGameTexts.clear();
		int[] challengeTIDs		= {	118,
									119,
									117,
									116,
									116 };

		String t_string			= Toolkit.getText(challengeTIDs[tid]);

		int y					= (Toolkit.getScreenHeight() >> 1) - 80;

		addAsyncText(t_string, TRACK_PREVIEW_TEXT_START_TIME, TRACK_PREVIEW_TEXT_END_TIME, y, DCMinigolf3D.smFontHud);
	}

	private static void setupFailedText()
	{
		disableAllTexts();

		int y	= (Toolkit.getScreenHeight() >> 1) - 80;
		// Default failure text, replaced for time attack and for type 2.
		int tid	= 105;

		if (smCurrentChallengeType == 3)
			tid = 114;
		else if (smCurrentChallengeType == 2)
			tid = 106;

		addAsyncText(Toolkit.getText(tid), TEXT_FAILED_START_TIME, TEXT_FAILED_END_TIME, y, DCMinigolf3D.smFontHud);

		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_LOSING);
	}

    private static void setupCongratulationsText()
    {
        disableAllTexts();

        int tid = 115;

        if (smCurrentChallengeType == 3)
            tid = 115;
        else if (smCurrentChallengeType == 2)
            tid = 117;

        startTextEffect(Toolkit.getText(tid), smTextEffectLetterDropWithStars);

		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
	}

	/**
	 * Chooses the result text from strokes minus par. A single stroke is checked first, then fixed
	 * texts for differences from -3 to 2, then a parameterised text with the absolute difference.
	 * For example, 5 strokes on par 3 give diff 2 and text 129, while 7 strokes on par 3 give diff
	 * 4 and text 86 with parameter "4".
	 */
	private static void setupParScoreText()
	{
		disableAllTexts();

		int diff	= smStrokeCount - smCurrentParScore;
        sm_inGameTexts.clear();
		String text	= "";

		if (smStrokeCount == 1)					text = Toolkit.getText(117);
		else if	(diff ==  0)					text = Toolkit.getText(125);
		else if	(diff ==  1)					text = Toolkit.getText(126);
		else if	(diff ==  2)					text = Toolkit.getText(129);
		else if	(diff == -1)					text = Toolkit.getText(124);
		else if	(diff == -2)					text = Toolkit.getText(127);
		else if	(diff == -3)					text = Toolkit.getText(128);
		else if (diff <  0)
		{
			text	= Toolkit.getText(87);
            String[] param = {"" + -diff};
			text	= Toolkit.replaceParameters(text, param);
		}
		else
		{
			text	= Toolkit.getText(86);
            String[] param = {"" + diff};
			text	= Toolkit.replaceParameters(text, param);
		}

        // Results at or over par use the plain letter drop; under par or a single stroke use the
        // starred version.
        startTextEffect(text, (diff >= 0 && smStrokeCount != 1) ? smTextEffectLetterDrop : smTextEffectLetterDropWithStars);

		sm_cameraOnCheerCharacterTotalTime = 3500;

		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
	}

	private static void setupLaserFoulText()
	{
		disableAllTexts();
		int y			= (Toolkit.getScreenHeight() >> 1) - 80;

		addAsyncText(Toolkit.getText(104), TEXT_FOUL_START_TIME, TEXT_FOUL_END_TIME, y, DCMinigolf3D.smFontHud);

		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_DESTROYED);
	}

	/**
	 * Fire pit message; like the other foul texts it shows for 2000 ms, 80 pixels above the screen
	 * centre.
	 */
	private static void setupBallOnFireText()
	{
		disableAllTexts();
		int y = (Toolkit.getScreenHeight() >> 1) - 80;

		addAsyncText(Toolkit.getText(103), TEXT_FOUL_START_TIME, TEXT_FOUL_END_TIME, y, DCMinigolf3D.smFontHud);

		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_DESTROYED);
	}

	private static void startTextEffect(String text, TextAnimationWithLetters animation)
	{
		animation.setText	(text);
		animation.reset		();
		animation.setEnabled(true);
	}

	private static void setupOutOfBoundsText()
	{
		disableAllTexts();
		int y = (Toolkit.getScreenHeight() >> 1) - 80;

		addAsyncText(Toolkit.getText(107), TEXT_FOUL_START_TIME, TEXT_FOUL_END_TIME, y, DCMinigolf3D.smFontHud);

		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_OUTSIDE);
	}

	/**
	 * Picks the turn text. One text covers the time before the first turn (negative
	 * mPlayerPlaying) and human turns after the first stroke, another the human's first stroke,
	 * and a third the computer's turn.
	 */
	private static void setupVersusPlayerTurnText()
	{
		disableAllTexts();

		String t_string;

		if (mVersusMode.mPlayerPlaying < 0)
			t_string = Toolkit.getText(121);
		else
		{
			PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

			if (currentPlayer.mPlayerType == 1)
				t_string = Toolkit.getText(123);
			else
			{
				if (smStrokeCount == 0)
					t_string = Toolkit.getText(122);
				else
					t_string = Toolkit.getText(121);
			}
		}

		disableAllAsyncTexts();
		int y = (Toolkit.getScreenHeight() >> 1) - 20;

		addAsyncText(t_string, VERSUS_PLAYER_TURN_TEXT_START_TIME, VERSUS_PLAYER_TURN_TEXT_END_TIME, y, DCMinigolf3D.smFontHud);
	}

	/**
	 * Draws the countdown text centred on screen while holding the buffer's lock, because
	 * logicUpdate rewrites it.
	 */
	private static void drawTextAnimation(GraphicsGL g)
	{
		synchronized (sm_inGameTexts)
		{
			DCMinigolf3D.smFontHud.drawString(g, sm_inGameTexts.getString(), Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight()	>> 1, 1);
		}
	}

	/**
	 * Moves the ball to the given point and leaves it at rest there.
	 */
	private static void placeBall(float x, float y, float z)
	{
		smBall.setPosition			(x, y, z);
		smBall.setVelocity			(0, 0, 0);
		smBall.setAngularMomentum	(0, 0, 0);

		//Have to update these states to the objects now
		PhysicsAPI.updateStep(0.009f);
		smBall.updateObject(1);

		// Velocity and spin are cleared again after the physics step, so anything the step added
		// is discarded. State 0 is the value logicUpdate treats as a stopped ball.
		smBall.setVelocity			(0, 0, 0);
		smBall.setAngularMomentum	(0, 0, 0);
		smBall.setState				(0);
	}

    /**
     * Gives the ball the stored swing impulse and enters BALL_MOVING. In versus mode the
     * computer's strokes do not add to smStrokeCount, save a restart point or call doPlayerHit.
     */
    public static void applyImpulse()
    {
        boolean isNPCStroke = false;
		if (isVersusChallenge())
		{
			PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);
			if (currentPlayer.mPlayerType == 1)
				isNPCStroke	= true;
			else
				smStrokeCount++;
		}
		else
			smStrokeCount++;

		if (!isNPCStroke)
		{
			mLastBallPositionX = smBall.getX();
			mLastBallPositionY = smBall.getY();
			mLastBallPositionZ = smBall.getZ();

			smEngine3d.doPlayerHit();
		}

		if (!isNPCStroke)
			sm_drawGhostArrow = false;

		// Existing motion is cleared first, so the impulse alone decides the shot.
		smBall.setVelocity			(0, 0, 0);
		smBall.setAngularMomentum	(0, 0, 0);
		smBall.giveImpulse			(smImpulseX, smImpulseY, smImpulseZ);

		// Cleared so that a later call without a new swing does not reuse the impulse.
		smImpulseX = 0f;
		smImpulseY = 0f;
		smImpulseZ = 0f;

		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HIT);

		changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
	}

	/**
	 * Returns -1 outside versus mode, and otherwise the current recording's stroke count.
	 */
	public static int getNPCCurrentScore ()
	{
		return (isVersusChallenge() ? getCurrentRecordingTotalScore() : -1);
	}

	/**
	 * A recording of length 19 gives (19 + 2) / 7 = 3 strokes.
	 */
	private static int getCurrentRecordingTotalScore ()
	{
		return ((smCurrentRecording.length + 2) / 7);
	}

	/**
	 * Ends the computer's turn at once. If recorded data remains, it moves to the next turn
	 * through switchVersusModePlayers. Otherwise the computer is marked done with the recording's
	 * stroke count, and the end screen follows if the human is also done.
	 */
	private static void skipNPCTurn()
	{
		isBallOnFirepit		= false;
		isBallOnLaser		= false;
		isBallOnSand		= false;
		isBallOnEscalator	= false;
		isBallOnBorder		= false;
		isBallColliding		= true;

		if (smVersusPlayCounter < smCurrentRecording.length)
		{
			switchVersusModePlayers();
            smEngine3d.mForceCharacterMovement = true;
		}
		else
		{
			if (mVersusMode.getPlayer(0).isDone)
			{
				//Jump to setup end screen
				smVersusPlayCounter					= smCurrentRecording.length;
				mVersusMode.mPlayers[1].mNumberOfHits	= getCurrentRecordingTotalScore();
				mVersusMode.mPlayers[1].isDone		= true;

				setUpVersusModeEndScreen();
			}
			else
			{
				//End NPC turn
				smVersusPlayCounter					= smCurrentRecording.length;
				switchVersusModePlayers();
				mVersusMode.mPlayers[1].mNumberOfHits	= getCurrentRecordingTotalScore();
				mVersusMode.mPlayers[1].isDone		= true;
                smEngine3d.mForceCharacterMovement = true;
                }
		}
	}

	/**
	 * Debug shortcut that sets a winning or losing stroke count for the current mode, then goes to
	 * the hole camera or to the failed finish.
	 */
	private static void cheatSkip(boolean win)
	{
		switch (smCurrentChallengeType)
		{
			case (0):
			{
				if (win)
					smStrokeCount = Math.max(1, smStrokeCount);
				else
					smStrokeCount = 9;

				smStrokeCount = Math.min(9, smStrokeCount);
				break;
			}
			case (1):
			{
				smWriteRecordings			= false;
				mVersusMode.getPlayer(0).isDone	= true;
				mVersusMode.getPlayer(1).isDone	= true;
				mVersusMode.mPlayerPlaying = 0;
				if (win)
					smStrokeCount				= 1;
				else
					smStrokeCount				= 9;
				break;
			}
			case (2):
			{
				if (win)
					smStrokeCount = 1;
				else
					smStrokeCount = 1000;
				break;
			}
			case (3):
			{
				if (win)
					smStrokeCount = Math.max(1, smStrokeCount);
				else
					smStrokeCount = 1000;//No sane player would use over 1000 strokes
				break;
			}
		}

		smTimeAttackClockRunning	= false;
		isBallOnFirepit				= false;
		isBallOnLaser				= false;

		if (win)
		{
			SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HOLE);
			changeGameState(GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA);
		}
		else
		{
			//Setup fail text
			sm_cameraOnCheerCharacterTime	= 0;
			setupFailedText					();
			sm_cameraOnCheerCharacterTotalTime	= 2500;

			changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
			smEngine3d	.startCharacterLoseAnimation();

			sm_textTime = 0;
		}
	}

	/**
	 * Advances the game by aDeltaTime milliseconds. It returns GAME_EVENT_DEBRIEF once the track's
	 * finish has run, and GAME_EVENT_NONE otherwise. The loop body runs once per call, or not at
	 * all in the frame the skip button is used.
	 */
	public static final int logicUpdate(int aDeltaTime)
	{
		int numberOfUpdates = 1;
		// The skip button is active only during the computer's versus turn, and not while
		// finishing or in the debrief.
		if (smCurrentChallengeType == 1
				&& mVersusMode.mPlayerPlaying > -1
				&& getGameState() != GAME_ENGINE_STATE_PLAY_TRACK_FINISHED
				&& getGameState() != GAME_ENGINE_STATE_PLAY_DEBRIEF)
		{
	        PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

			if (currentPlayer.mPlayerType == 1)
			{
				sm_skipNPCButton	.setActive(true);
				numberOfUpdates = 1;
			}
			else
				sm_skipNPCButton	.setActive(false);
		}
		else
			sm_skipNPCButton	.setActive(false);

		if (sm_skipNPCButton.isActive())
		{
			int event = sm_skipNPCButton.update(aDeltaTime);
			if (event == SKIP_NPC_TURN_EVENT)
			{
				skipNPCTurn				();
				sm_skipNPCButton	.setActive(false);
				// Skipping has already changed the turn, so no simulation runs this frame.
				numberOfUpdates		= 0;
			}
		}

		// Zoom keys scale the view on every update while held; the left and right keys instead
		// step the rotation offset.
		if (zoomOut)
		{
			Toolkit.onScale1(0.6955853f, 102);
		}
		else if (zoomIn)
		{
			Toolkit.onScale1(1.6268045f, 103);
		}
		else if (moveLeft)
		{
			counter += 4;
		}
		else if (moveRight)
		{
		    counter -= 4;
        }

		// The win button is updated only when the lose button did not fire this frame.
		if (Statics.USE_CHEATS && sm_cheatLoseButton.isActive())
		{
			int event = sm_cheatLoseButton.update(aDeltaTime);
			if (event == CHEAT_LOSE_EVENT)
				cheatSkip(false);
			else if (sm_cheatWinButton.update(aDeltaTime) == CHEAT_WIN_EVENT)
				cheatSkip(true);
		}

		//Update tutorial text
		if (smSwingTutorial.isActive())
			smSwingTutorial.update(aDeltaTime);

		if (smRotateTutorial.isActive())
			smRotateTutorial.update(aDeltaTime);

		int gameEvent = GAME_EVENT_NONE;

		for (int i = 0; i < numberOfUpdates; i++)
		{
			//Update particle systems and other stuff here
			smTextEffectLetterDrop			.logicUpdate(aDeltaTime);
			smTextEffectLetterDropWithStars	.logicUpdate(aDeltaTime);
			updateStarParticles				(aDeltaTime);
            updateFlash                         (aDeltaTime);

			mGameTime += aDeltaTime;
			smGameStateTimer += aDeltaTime;

			// Cleared before the course objects update, so no external force from the previous
			// update carries over.
			smBall.clearExternalForce();

			mCurrentCourse.updateObjects(aDeltaTime);

			if (smCurrentChallengeType == 3 && smTimeAttackClockRunning)
			{
				// Clamped at 0, so the timeout check below sees exactly 0.
				smTimeAttackTimer = Math.max(0, smTimeAttackTimer - aDeltaTime);
				smTimeDebugTimer += aDeltaTime;
			}

			switch (smGameEngineState)
			{
				case (GAME_ENGINE_STATE_PLAY_IDLE):
				{
					// Unlocks the skill hole once enough coins are collected; this is checked only
					// while waiting in IDLE.
					if (smSkillCollectedCoins >= smSkillCurrentRequiredCoins && smSkillHoleLocked && smCurrentChallengeType == 4)
						smSkillHoleLocked = false;

					if (smCurrentChallengeType == 1)
					{
						PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

						if (currentPlayer.mPlayerType == 1)
						{
							// On the computer's turn smPlayerWaitTimer counts down in IDLE, and
							// then the computer prepares its swing with power starting at 0.
							boolean waitToShoot = false;
							smPlayerWaitTimer -= aDeltaTime;

							if (smPlayerWaitTimer > 0)
								waitToShoot = true;

							if (!waitToShoot)
							{
								smEngine3d	.prepareSwing();
								smImpulseLength = 0.0f;
								changeGameState(GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING);
							}
						}
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_BALL_MOVING):
				{
					updatePlay(aDeltaTime);

					// A ball in the hole counts only if it is not also on a fire pit.
					if (isBallInHole && !isBallOnFirepit)
					{
						if (isVersusChallenge())
						{
							// In versus mode the player who sank the ball is done. The hole camera
							// runs once both players are done; otherwise the turn passes.
							mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).isDone = true;

							if (mVersusMode.allPlayersDone())
							{
								changeGameState (GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA);
								smTimeAttackClockRunning = false;
							}
							else
							{
								switchVersusModePlayers();
                                smEngine3d.mForceCharacterMovement = true;
                            }

							SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HOLE);
						}
						else
						{
							SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HOLE);
							changeGameState(GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA);
							smTimeAttackClockRunning = false;
						}
					}
					else
					{
						// State 0 means the ball has stopped, the value placeBall sets.
						if (smBall.getState() == 0)
							handleBallStoppedMoving();
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_TRACK_FINISHED):
				{
					updateTrackFinished(aDeltaTime);

					sm_cameraOnCheerCharacterTime += aDeltaTime;

					// A release during the finish skips straight to the debrief.
					if (sm_skipWinAnimation)
					{
						sm_skipWinAnimation = false;//Dont skip again if not needed
						changeGameState		(GAME_ENGINE_STATE_PLAY_DEBRIEF);
						gameEvent			= GAME_EVENT_DEBRIEF;
					}

					// In versus mode, while a player is not yet done, the track ends only at the
					// stroke limit of 9; otherwise the turn passes. Each path that ends the track
					// adds one to the current player's hits.
					if (sm_cameraOnCheerCharacterTime > sm_cameraOnCheerCharacterTotalTime)
					{
						if (isVersusChallenge())
						{
							if (!mVersusMode.allPlayersDone())
							{
								if (smStrokeCount == 9)
								{
									mVersusMode.mPlayers[mVersusMode.mPlayerPlaying].mNumberOfHits++;

									changeGameState(GAME_ENGINE_STATE_PLAY_DEBRIEF);
									gameEvent = GAME_EVENT_DEBRIEF;
								}
								else
								{
									switchVersusModePlayers	();
                                    smEngine3d.mForceCharacterMovement = true;
                                }
							}
							else
							{
								mVersusMode.mPlayers[mVersusMode.mPlayerPlaying].mNumberOfHits++;

								changeGameState(GAME_ENGINE_STATE_PLAY_DEBRIEF);
								gameEvent = GAME_EVENT_DEBRIEF;
							}
						}
						else
						{
							changeGameState(GAME_ENGINE_STATE_PLAY_DEBRIEF);
							gameEvent = GAME_EVENT_DEBRIEF;
						}
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA):
				{
					smBallInHoleCameraTime += aDeltaTime;

					// Runs for 1000 ms, until the first update where the total reaches 1000.
					if (smBallInHoleCameraTime > (BALL_IN_HOLE_CAMERA_TOTAL_TIME - 1))
					{
						sm_cameraOnCheerCharacterTime	= 0;
						smBallInHoleCameraTime			= 0;

						sm_cameraOnCheerCharacterTotalTime = 3500;

						// Other modes show the par result (type 0) or a congratulation with a
						// cheer, while versus goes to its end screen.
						if (smCurrentChallengeType != 1)
						{
                            if (smCurrentChallengeType == 0)
                                setupParScoreText();
                            else
                                setupCongratulationsText();

							changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);

							smEngine3d.startCharacterCheerAnimation();
						}
						else if (smCurrentChallengeType == 1)
							setUpVersusModeEndScreen();
						else
						{
							changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);

							smEngine3d.startCharacterCheerAnimation();
						}
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER):
				{
					// Waits until the 3D engine reports a camera cut before showing whose turn it
					// is.
					if (smEngine3d.getCameraCut())
					{
						setupVersusPlayerTurnText();
						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING):
				{
					// Swing power ramps linearly over 500 ms, so at 250 ms it is 0.5. When the
					// time is up, the stored computer impulse is copied in and the swing starts.
					if (smGameStateTimer >= COMPUTER_PLAYER_SWING_DURATION)
					{
						smImpulseX = smComputerImpulseX;
						smImpulseY = smComputerImpulseY;
						smImpulseZ = smComputerImpulseZ;
						smEngine3d.swing();
						changeGameState(GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING);
					}
					else
					{
						smImpulseLength = (smGameStateTimer * 1f) / COMPUTER_PLAYER_SWING_DURATION;
						smEngine3d.setSwingPower(smImpulseLength);
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_BALL_DYING):
				{
					// After 1500 ms the death either ends the track or restarts the stroke.
					if (smGameStateTimer >= BALL_DYING_DURATION)
					{
						// A human in versus who dies on stroke 9 is finished.
						if (smCurrentChallengeType == 1 && smStrokeCount == 9)
						{
							PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

							if (currentPlayer.mPlayerType == 0)
								currentPlayer.isDone = true;
						}

						// && binds tighter than ||, so this ends the track in four cases: versus
						// at stroke 9 with both players done, any type 2 death, type 0 at stroke
						// 9, or type 4 once the strokes equal the allowed count.
						if (isVersusChallenge() && smStrokeCount == 9 && mVersusMode.allPlayersDone() 
								|| smCurrentChallengeType == 2
								|| smCurrentChallengeType == 0
								&& smStrokeCount == 9
								|| smCurrentChallengeType == 4
								&& smCurrentParScore == smStrokeCount)
						{
							disableAllAsyncTexts();
							
							// Skill mode failures are scored as 1000 strokes.
							if (smCurrentChallengeType == 4)
								smStrokeCount = 1000;

							if (isVersusChallenge())
								setUpVersusModeEndScreen();
							else
							{
								setupFailedText();

								//Setup fail text
								sm_cameraOnCheerCharacterTime		= 0;
								sm_cameraOnCheerCharacterTotalTime	= 2500;

								changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
								smEngine3d.startCharacterLoseAnimation();

								sm_textTime = 0;
							}
							isBallOnFirepit	= false;
							isBallOnLaser	= false;
						}
						else
						{
							if (isVersusChallenge())
								disableAllAsyncTexts();
							
							// Read before restartAfterDeath, which in versus mode passes the turn
							// and so changes mPlayerPlaying.
							int currentPlayerType = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType;
							restartAfterDeath();
                            // The ghost arrow is offered again after a death in par and time
                            // attack, and in versus when the human died.
                            if (isVersusChallenge() && currentPlayerType == 0)
                                sm_drawGhostArrow	= true;
                            else if (smCurrentChallengeType == 0 || smCurrentChallengeType == 3)
                                sm_drawGhostArrow	= true;

                            sm_textTime			= 0;

							isBallOnFirepit	= false;
							isBallOnLaser	= false;

							// The clock was paused while the ball was dying, and it resumes with
							// the restart.
							if (smCurrentChallengeType == 3)
								smTimeAttackClockRunning = true;
						}
					}
					else
					{
						if (smCurrentChallengeType == 3)
							smTimeAttackClockRunning = false;
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_DEBRIEF):
				{
					break;
				}

				case (GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN):
				{
					sm_textTime += aDeltaTime;

					// After 3000 ms the countdown ends and play starts in BALL_MOVING; before
					// that, the text shows second 0, 1 or 2.
					if (sm_textTime > (TEXT_TIME_ATTACK_COUNTDOWN_TIME - 1))
					{
						changeGameState	(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
						sm_textTime = 0;
					}
					else
					{
						synchronized (sm_inGameTexts)
						{
							sm_inGameTexts.clear();
							int index = sm_textTime / 1000;
							sm_inGameTexts.append(Toolkit.getText(COUNTDOWN_TIDS[index]));
						}
					}
					break;
				}
                case (GAME_ENGINE_STATE_INTRO):
                {
					// In the intro the physics keeps running, but its results are discarded and
					// the hole flag is cleared, so nothing can end the round.
					updatePlay(aDeltaTime);
					smPhysicsParameterStack.reset();
					isBallInHole = false;
                    break;
                }
			}

			// Time attack runs out only in states that wait for player input. A clock that reaches
			// 0 while the ball rolls or dies is acted on after the ball stops.
			if (smCurrentChallengeType == 3
					&& (smGameEngineState == GAME_ENGINE_STATE_PLAY_IDLE
					|| smGameEngineState == GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA
					|| smGameEngineState == GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA
					|| smGameEngineState == GAME_ENGINE_STATE_PLAY_PANNING_CAMERA
					|| smGameEngineState == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING)
					&& smTimeAttackTimer <= 0)
			{
				smStrokeCount = 1000;
				sm_cameraOnCheerCharacterTime = 0;
				setupFailedText();

				//Setup fail text
				sm_cameraOnCheerCharacterTotalTime	= 2500;

				changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
				smEngine3d.startCharacterLoseAnimation();

				sm_textTime = 0;

				isBallOnFirepit	= false;
				isBallOnLaser	= false;
			}

			updateAsyncTexts(aDeltaTime);

			// Skipped once a death or finish is under way, so these checks do not fire again on
			// every update.
			if (smGameEngineState != GAME_ENGINE_STATE_PLAY_BALL_DYING 
					&& smGameEngineState != GAME_ENGINE_STATE_PLAY_TRACK_FINISHED 
					&& smGameEngineState != GAME_ENGINE_STATE_PLAY_DEBRIEF)
			{
				//Ball under y = -4 is out of bounds
				boolean ballOnGround;
				// Falling below y = -4 and touching a laser both start BALL_DYING: a fall adds
				// dust and the out-of-bounds text, and the laser adds a foul text.
				if (getBall().getY() < -4f)
					ballOnGround = true;
				else
					ballOnGround = false;

				if (ballOnGround || isBallOnLaser)
				{
					changeGameState(GAME_ENGINE_STATE_PLAY_BALL_DYING);
					if (ballOnGround)
					{
						smEngine3d.startDustCloudParticles	(	getBall().getX(),
																getBall().getY() + 5,
																getBall().getZ()	);

						setupOutOfBoundsText();
					}
					else//Is on laser
						setupLaserFoulText();
                }
            }

            // An engine event of 0 starts play in BALL_MOVING, except in time attack, which first
            // runs the countdown.
            int returnedEvent = smEngine3d.logicUpdate(aDeltaTime);

            if (returnedEvent == 0)
            {

                changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
                smEngine3d.setCharacterInitialPosition();
                if (smCurrentChallengeType == 3)
                {
					smEngine3d.setCharacterInitialPosition	();
					changeGameState							(GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN);
					sm_inGameTexts							.clear();
					sm_textTime = 0;
				}
				else if (smCurrentChallengeType == 4)
				{
					changeGameState							(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
					smEngine3d.setCharacterInitialPosition	();
					sm_inGameTexts							.clear();
					sm_textTime = 0;
				}
				else
				{
					changeGameState							(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
					smEngine3d.setCharacterInitialPosition	();
				}
			}

			// Runs on every update, including during the debrief.
			updateSounds(aDeltaTime);

			// Stops the update loop once an event has been raised.
			if (gameEvent != GAME_EVENT_NONE)
				break;
		}

		return gameEvent;
	}

	/**
	 * Reports whether the ghost arrow may be shown. Par and time attack follow sm_drawGhostArrow,
	 * versus also needs it to be the human's turn, and the other modes never show it.
	 */
	public static boolean getGhostArrowAvailable()
	{
		boolean available = true;

		if      (smCurrentChallengeType == 0)
			available = sm_drawGhostArrow;
		else if (smCurrentChallengeType == 1)
		{
			int playerType = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType;

			if (playerType == 0 && sm_drawGhostArrow)
				available = true;
			else
				available = false;
		}
		else if (smCurrentChallengeType == 3)
			available = sm_drawGhostArrow;
		else
			available = false;

		return available;
	}

	/**
	 * Decides what happens after the ball comes to rest outside the hole. An illegal resting spot
	 * is corrected first, then the mode's rules choose between failing the track, passing the
	 * versus turn and returning to IDLE. A ball resting on a fire pit dies instead.
	 */
	private static void handleBallStoppedMoving()
	{
		smParDisplayNumber = smStrokeCount;

		if (!isBallOnFirepit)
		{
			//check for illegal areas
			Vector list = mCurrentCourse.getObjectList();

			// Only the first object whose illegal area contains the ball moves it; the ball keeps
			// its height and shifts by that object's correction.
			for (int i = 0; i < list.size(); i++)
			{
				ObjectGeneric obj = (ObjectGeneric)list.elementAt(i);

				if (obj.isInIllegalArea(smBall.getX(), smBall.getY(), smBall.getZ()))
				{
					float newX = smBall.getX() + obj.getCorrectionX();
					float newZ = smBall.getZ() + obj.getCorrectionZ();
					placeBall(newX, smBall.getY(), newZ);

					break;
				}
			}

			// Type 2 allows no further stroke, so any rest after a stroke is a failure.
			if (smCurrentChallengeType == 2 && smStrokeCount > 0)
			{
				smStrokeCount				= 1000;//Set strokecount to 1000 so player gets maximum val
				sm_cameraOnCheerCharacterTime	= 0;
				setupFailedText();

				//Setup fail text
				sm_cameraOnCheerCharacterTotalTime = 2500;

				changeGameState		(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
				smEngine3d			.startCharacterLoseAnimation();

				sm_textTime = 0;

				isBallOnFirepit = false;
				isBallOnLaser	= false;
			}
			else
			{
				if (isVersusChallenge())
				{
					if (smStrokeCount == 9)
					{
						PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

						if (currentPlayer.mPlayerType == 0)
							currentPlayer.isDone = true;
					}

					// The versus track ends when the stroke limit is reached and both players are
					// done.
					if (smStrokeCount == 9 && mVersusMode.allPlayersDone())
					{
						setUpVersusModeEndScreen();
					}
					else
					{
						// Before the first turn (negative index), both players take the current
						// ball position and the first player starts.
						if (mVersusMode.mPlayerPlaying >= 0)
							switchVersusModePlayers			();
						else
						{
							mVersusMode.getPlayer(0).setBallPos(smBall);
							mVersusMode.getPlayer(1).setBallPos(smBall);
							mVersusMode.mPlayerPlaying++;

							setupVersusPlayerTurnText();

							changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
						}
					}
				}
				else//Is either PAR, Skill or time challenge
				{
					// Skill mode fails once the allowed strokes are used up without sinking the
					// ball.
					if (smCurrentChallengeType == 4 && smStrokeCount >= smCurrentParScore)
					{
						smStrokeCount				= 1000;
						sm_cameraOnCheerCharacterTime	= 0;
						setupFailedText();

						//Setup fail text
						sm_cameraOnCheerCharacterTotalTime = 2500;

						changeGameState		(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
						smEngine3d			.startCharacterLoseAnimation();

						sm_textTime = 0;

						isBallOnFirepit	= false;
						isBallOnLaser	= false;
					}
					else if (smCurrentChallengeType == 3)
					{
						// Time attack has no stroke limit, so the clock resumes and the player
						// aims again.
						smTimeAttackClockRunning = true;

						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
					}
					else
					{
						if (smStrokeCount == 9)//If player has used up max number of strokes then fail
						{
							//Setup fail text
							
							sm_cameraOnCheerCharacterTime		= 0;
							setupFailedText();
							sm_cameraOnCheerCharacterTotalTime	= 2500;

							changeGameState	(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);

							smEngine3d.startCharacterLoseAnimation();

							sm_textTime = 0;

							isBallOnFirepit = false;
							isBallOnLaser	= false;
						}
						else
						{
							changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
						}
					}
				}
			}

		}
		else
			changeGameState		(GAME_ENGINE_STATE_PLAY_BALL_DYING);
	}

	/**
	 * Ends a versus track by placing both characters and entering TRACK_FINISHED. On the
	 * challenge's last track it totals the stroke counts and shows the draw, win or loss text with
	 * matching animations and sound. On earlier tracks it only pauses for 500 ms.
	 */
	private static void setUpVersusModeEndScreen()
	{
		smEngine3d.setVersusCharacterEndPosition();

		sm_cameraOnCheerCharacterTime = 0;
		smBallInHoleCameraTime = 0;

		changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);

		int[] indices = MapScreen.getSelectedChallenge().getTrackIndices();

		// This is the last track when the current track index is at or beyond the last of the
		// challenge's track indices.
		if (MapScreen.getCurrentChallengeLevelIndex() >= indices.length - 1)
		{
			int[] playerScores	= DCMinigolf3D.getCurrentChallengeScores();
			int[] npcScores		= DCMinigolf3D.getCurrentNPCScores();

			int playerStrokeCount	= smStrokeCount;
			int npcStrokeCount		= getCurrentRecordingTotalScore();

			// The last score slot is skipped and the current track's counts are added directly;
			// with scores [3, 4, 0], only 3 and 4 are summed from the arrays.
			for (int i = 0; i < playerScores.length - 1; i++)
			{
				playerStrokeCount	+= playerScores[i];
				npcStrokeCount		+= npcScores[i];
			}

			disableAllTexts();

			sm_cameraOnCheerCharacterTotalTime = 3500;

			// Equal totals are a draw, and fewer strokes than the computer is a win for the
			// player.
			if (playerStrokeCount == npcStrokeCount)
			{
				smEngine3d.startVersusCharactersAnimations(0, 0);
				int tid = 131;

				startTextEffect(Toolkit.getText(tid), smTextEffectLetterDrop);

				SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
			}
			else if (playerStrokeCount < npcStrokeCount)
			{
				smEngine3d.startVersusCharactersAnimations(5, 6);
				int tid = 132;
                
                startTextEffect(Toolkit.getText(tid), smTextEffectLetterDropWithStars);

				SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
			}
			else
			{
				smEngine3d.startVersusCharactersAnimations(6, 5);
				int tid = 133;

				startTextEffect(Toolkit.getText(tid), smTextEffectLetterDrop);

				SoundManager.getInstance().playSound(ResourceIDs.RID_SND_LOSING);
			}
		}
		else
		{
			sm_cameraOnCheerCharacterTotalTime = 500;
			smEngine3d.startVersusCharactersAnimations(0, 0);
		}

		isBallOnFirepit	= false;
		isBallOnLaser	= false;
	}

	/**
	 * Runs four fixed physics steps of 0.009 s per call regardless of dt, checking course
	 * collisions after each step. It then reads the physics results and updates the ball object
	 * with dt.
	 */
	private static void updatePlay(int dt)
	{
			PhysicsAPI.preUpdate();

			// Cleared before the steps, so only a laser hit during this update leaves the flag
			// set.
			setBallOnLaser(false);

			//Update physics 4 times per frame
			for (int i = 0; i < 4; i++)
			{
				PhysicsAPI.updateStep(0.009f);

				smBall.refreshTransform();

				float ballX	= smBall.getX				();
				float ballY	= smBall.getY				();
				float ballZ	= smBall.getZ				();

				mCurrentCourse.doCollisionDetection(ballX, ballY, ballZ);
	        }

            PhysicsAPI.postUpdate();
            smPhysicsParameterStack.reset();

            // The five bytes and three floats are read in exactly this order.
            isBallInHole        = smPhysicsParameterStack.popByte() == 1;
            isBallOnSand        = smPhysicsParameterStack.popByte() == 1;
            isBallOnEscalator   = smPhysicsParameterStack.popByte() == 1;
            isBallOnBorder      = smPhysicsParameterStack.popByte() == 1;
            isBallColliding     = smPhysicsParameterStack.popByte() == 1;
            mBallEscalatorNormalX = smPhysicsParameterStack.popFloat();
            mBallEscalatorNormalY = smPhysicsParameterStack.popFloat();
            mBallEscalatorNormalZ = smPhysicsParameterStack.popFloat();

            smBall.updateObject(dt);
	}

	/**
	 * After the finish only the ball object updates; the physics no longer steps.
	 */
	private static void updateTrackFinished(int dt)
	{
        smBall.updateObject(dt);
	}

	/**
	 * Draws the power meter at (x, y) with pcg as its number. The digits are split off least
	 * significant first after glyph 10, then drawn in reverse so the number reads left to right
	 * and ends with glyph 10. For example, pcg 57 stores [10, 7, 5] and draws 5, 7, then glyph 10,
	 * centred on a total width of w10 + (w7 - 1) + (w5 - 1).
	 */
	public static void drawPowerMeter(GraphicsGL g, int pcg, int x, int y)
	{
		//Check if power meter goes over top and override y
		int max		= Math.max(y, sm_powerMeterHeight >> 1);

		// Drawn at y, or lower when y is above half the meter's height, so the meter stays fully
		// on screen.
		ResourceManager.getAnimation(59).draw(g, x, max);

		int totalLength			= 0;

		sm_numberCharacters[0]	= -1;
		sm_numberCharacters[1]	= -1;
		sm_numberCharacters[2]	= -1;
		sm_numberCharacters[3]	= -1;

		int index				= 1;
		int totalCharacters		= 1;
		sm_numberCharacters[0] = 10;
		totalLength += sm_numbersW[10];
		int number = pcg;

		do
		{
			sm_numberCharacters[index]	=  number % 10;
			totalLength					+= sm_numbersW[sm_numberCharacters[index]] - 1;
			number						/= 10;
			index++;
			totalCharacters				++;
		}
		while (number != 0);

		// A three-digit value such as 100 leaves index at 4, which sets stopPowerMeter.
		if (index == 4)
			stopPowerMeter = true;
		else
			stopPowerMeter = false;

		// The start x, relative to x, is the number centre minus half the total width.
		int characterX = sm_powerNumbersX - (totalLength >> 1);
		for (int i = 0; i < totalCharacters; i++)
		{
			int realIdx = totalCharacters - i - 1;
			if (sm_numberCharacters[realIdx] > -1)
			{
				int halfWidth = sm_numbersW[sm_numberCharacters[realIdx]] >> 1;

				ResourceManager.getAnimation(126).setAnimationFrame(sm_numberCharacters[realIdx]);
				ResourceManager.getAnimation(126).draw(g, x + characterX + halfWidth, sm_powerNumbersY + max);
				characterX += sm_numbersW[sm_numberCharacters[realIdx]] + POWER_NUMBERS_SPACING;
			}
		}

		sm_powerSprite.draw(g, sm_powerTitleX + x, sm_powerTitleY + max);
	}

	/**
	 * Draws one game frame in this order: the 3D scene, then either the power meter above the
	 * character while dragging or the countdown text, then tutorials, buttons, text effects,
	 * particles, async texts, flash, the mode's HUD and finally sprite 87 at the top right.
	 */
	public static final void doDraw(GraphicsGL g)
	{
		int width	= GLRenderer		._width;
		int height	= GLRenderer		._height;

		smEngine3d.render			(g.getGL());

		if (getGameState() == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING)
		{
            // Power as a whole percentage, so 0.573 becomes 57.
            int pcg = (int) (smEngine3d.mPowerPcg * 100);

            float[] mCharMatrix = smEngine3d.getCharacterMatrix();
            synchronized (_coordsLock)
            {
				m_projectedBallCoordinates[0] = mCharMatrix[12];
				// The meter is anchored 120 * WORLD_SCALE = 24 units above the character position
				// taken from its matrix.
				m_projectedBallCoordinates[1] = mCharMatrix[13]+WORLD_SCALE*120;
				m_projectedBallCoordinates[2] = mCharMatrix[14];
				m_projectedBallCoordinates[3] = 1.0f;

				smEngine3d.getTrackSceneManager().projectPoints2D(m_projectedBallCoordinates, 1);

                // Projection and drawing stay inside _coordsLock because
                // m_projectedBallCoordinates is shared with the input handlers.
                drawPowerMeter(g, pcg, (int)m_projectedBallCoordinates[0], (int)m_projectedBallCoordinates[1] + sm_powerBgOffset);
            }
		}
		else if (getGameState() == GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN)
			drawTextAnimation(g);

		if (smSwingTutorial.isActive())
			smSwingTutorial.draw(g, true);

		if (smRotateTutorial.isActive())
			smRotateTutorial.draw(g, true);

		if (sm_skipNPCButton.isActive())
			sm_skipNPCButton.draw(g, true);

		if (Statics.USE_CHEATS && sm_cheatLoseButton.isActive())
		{
			sm_cheatLoseButton	.draw(g, true);
			sm_cheatWinButton	.draw(g, true);
		}

		smTextEffectLetterDropWithStars	.doDraw(g, Toolkit.getScreenWidth() >> 1, (Toolkit.getScreenHeight() >> 1) - 30);
		smTextEffectLetterDrop			.doDraw(g, Toolkit.getScreenWidth() >> 1, (Toolkit.getScreenHeight() >> 1) - 30);

		drawStarParticles	(g);
		drawAsyncTexts			(g);
        drawFlash                   (g);

		if (smCurrentChallengeType == 0)
			drawParModeHud		(g);
		else if (smCurrentChallengeType == 3)
			drawTimeAttackHud	(g);
		else if (smCurrentChallengeType == 1)
			drawVersusModeHud(g);

		g.setColor(0);
		ResourceManager.getAnimation(87).draw(g, Toolkit.getScreenWidth(), 0);
	}

	/**
	 * Turns key input into the same calls that pointer input makes to handleKeyEvents, using fixed
	 * screen points and the rotate tables as pointer positions. aEventType 0 is a press, 1 a
	 * release, 2 a repeat and 6 a zoom. It returns true only for a release of key 109, which is
	 * left to other code, and false for every other key.
	 */
	public static final boolean keyEventOccurred(int aKeyCode, int aEventType)
	{
		boolean result = true;

		//Release of key 109 is not handled here
		if (aEventType == 1 && aKeyCode == 109)
			return true;

		// Key 99 presses the skip button through a pointer event at the fixed point (180, 268).
		if (sm_skipNPCButton	.isActive() && aKeyCode == 99)
			sm_skipNPCButton	.pointerEvent(180, 268, aEventType);

		if (aEventType == 1)
		{
			// Any release ends power adjustment, zooming, camera rotation stepping and aim
			// stepping.
			if (powerUp || powerDown)
			{
				powerUp = false;
				powerDown = false;
			}

			zoomIn = false;
			zoomOut = false;

			moveLeft = false;
			moveRight = false;
			counter = 0;

			hitBall = false;

			increment = false;
			decrement = false;

			// Releasing key 23 is the only way to fire with the keys: it sets hitBall and resets
			// the power, and then the release below reaches handleKeyEvents.
			if (aKeyCode == 23)
			{
				hitBall = true;
				powerValue = 214;
				keyRepeatedCount = 0;
				keyRepeated = 0;
				stopPowerMeter = false;
			}
			handleKeyEvents(0,0,1);
		}
		else if (aEventType == 2)
		{
			// While aiming, a repeat steps the aim index and caps the power step at 1 per event.
			if (!powerUp && !powerDown && smGameEngineState == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING)
			{
				stopPowerMeter = false;
				if (increment && keyRepeated != rotatePosX.length - 1)
					keyRepeated += 1;
				else if (decrement)
					keyRepeated -= 1;

				keyRepeatedCount = MiniGolfBaseActivity.getKeyRepeatedCount();
              
                if(keyRepeatedCount>=1)
                        keyRepeatedCount=1;
			}
			switch (aKeyCode)
			{
                case 19:
                {
                    powerUp = true;

					if (keyRepeated == rotatePosX.length - 1)
						keyRepeated = keyRepeated;
					else
						increment = true;
					
					if (keyRepeated >= rotatePosX.length - 1)
						keyRepeated = 0;

					if (stopPowerMeter)
						powerValue = powerValue;
					else
						powerValue += keyRepeatedCount;

					// Power keys send a drag at x = 240 with y = powerValue, so the vertical
					// distance from the ball's screen point sets the power.
					handleKeyEvents(240,powerValue,2);
					break;
                }
                case 20:
                {
                    powerDown = true;

					if (keyRepeated >= rotatePosX.length - 1)
						keyRepeated = 0;

					// Stepping below 0 wraps to the last table entry.
					if (keyRepeated == -1 || keyRepeated == -2)
						keyRepeated = rotatePosX.length - 1;

					if (stopPowerMeter)
						powerValue = powerValue;
					else
						powerValue -= keyRepeatedCount;

					handleKeyEvents(240,powerValue,2);
					break;
                }
                case 21:
				{
					if (smGameEngineState == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING )
					{
						decrement = true;
						if (keyRepeated >= rotatePosX.length - 1)
							keyRepeated = 0;

						if (keyRepeated == -1 || keyRepeated == -2)
							keyRepeated = rotatePosX.length - 1;
						// The table entry is sent as the dragged pointer point, turning the aim
						// around the ball.
						handleKeyEvents(rotatePosX[keyRepeated], rotatePosY[keyRepeated], 2);
					}
					else
					{
						moveLeft = true;
						// Outside aiming, left and right act as a horizontal drag at y = 490 that
						// rotates the camera.
						handleKeyEvents(counter+325, 490, 2);
					}
					break;
				}
                case 22:
		    	{
			        if (smGameEngineState == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING )
					{
						if (keyRepeated == rotatePosX.length - 1)
							keyRepeated = keyRepeated;
						else
							increment = true;
						
						if (keyRepeated >= rotatePosX.length - 1)
							keyRepeated = 0;
						handleKeyEvents(rotatePosX[keyRepeated], rotatePosY[keyRepeated], 2);
					}
					else
					{
						moveRight = true;
                        handleKeyEvents(counter+325, 490, 2);
                    }
					break;
				}
				default:
					break;
			}
		}
		else if (aEventType == 0)
		{
			switch (aKeyCode)
			{
				case 19:
					handleKeyEvents(240,powerValue,0);
					break;
				case 20:
					handleKeyEvents(240,powerValue,0);
					break;
				case 21:
				{
					// A press steps the aim by one directly, whereas repeats go through increment
					// and decrement.
					if (smGameEngineState == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING)
					{
						keyRepeated--;
						if (keyRepeated >= rotatePosX.length - 1)
							keyRepeated = 0;

						if (keyRepeated == -1 || keyRepeated == -2)
							keyRepeated = rotatePosX.length - 1;
						handleKeyEvents(rotatePosX[keyRepeated], powerValue, 2);
					}
					else
					{
						moveLeft = true;
						handleKeyEvents(counter+325, 490, 0);
					}
					break;
				}
				case 22:
				{
					if (smGameEngineState == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING)
					{
						keyRepeated++;
						if (keyRepeated >= rotatePosX.length - 1)
							keyRepeated = 0;
						handleKeyEvents(rotatePosX[keyRepeated], powerValue, 2);
					}
					else
					{
						moveRight = true;
						handleKeyEvents(counter+325, 490, 0);
					}
					break;
				}
				// The zoom keys send a press and set the flag that logicUpdate uses to scale the
				// view each frame.
				case 102:
				{
					handleKeyEvents(0,0,aEventType);
					zoomIn = false;
					zoomOut = true;
					powerValue = 214;
					stopPowerMeter = false;
					break;
				}
				case 103:
				{
					handleKeyEvents(0,0,aEventType);
					zoomOut = false;
					zoomIn = true;
					powerValue = 214;
					stopPowerMeter = false;
					break;
				}
				default:
					break;
			}
		}
        else if (aEventType == 6)
		{
			// Zoom events pass straight through without a position.
			handleKeyEvents(0,0, 6);
		}

		result = false;
		return result;
	}

	/**
	 * Passes touches to the skip and cheat buttons, then to handlePointerEvents. A release in the
	 * 75 by 75 pixel top-right corner is left to other code and returns true, unless the player is
	 * dragging, rotating, zooming or panning. Every other event returns false.
	 */
	public static final boolean pointerEventOccurred (int aX, int aY, int aEventType)
	{
		boolean result			= true;

		int screenW		= Toolkit.getScreenWidth();
		int pauseArea	= 75;//The same height and width as the pause button receives.

		if (sm_skipNPCButton.isActive())
			sm_skipNPCButton	.pointerEvent(aX, aY, aEventType);

		zoomIn		= false;
		zoomOut		= false;

		boolean isValidStateForCheat;

		// Cheat buttons react only outside the intro, zoom, pan, drag and finishing states.
		if (smGameEngineState != GAME_ENGINE_STATE_INTRO
			&& smGameEngineState != GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA
			&& smGameEngineState != GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING
			&& smGameEngineState != GAME_ENGINE_STATE_PLAY_TRACK_FINISHED
			&& smGameEngineState != GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA
			&& smGameEngineState != GAME_ENGINE_STATE_PLAY_DEBRIEF
			&& smGameEngineState != GAME_ENGINE_STATE_PLAY_PANNING_CAMERA)
			isValidStateForCheat = true;
		else
			isValidStateForCheat = false;

		if (Statics.USE_CHEATS && sm_cheatLoseButton.isActive() && isValidStateForCheat)
		{
			sm_cheatLoseButton	.pointerEvent(aX, aY, aEventType);
			sm_cheatWinButton	.pointerEvent(aX, aY, aEventType);
		}

		if (aEventType == 1
			&& getGameState() != GAME_ENGINE_STATE_PLAY_PANNING_CAMERA
			&&	getGameState() != GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA
			&& getGameState() != GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA
			&& getGameState() != GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING
			&& aX > (screenW - pauseArea) && aX < screenW && aY > 0 && aY < pauseArea)
		{
		}
		else
		{
			// Every handled pointer event resets the key-driven power and the meter stop.
			powerValue		= 214;
			stopPowerMeter	= false;

			handlePointerEvents(aX, aY, aEventType);
			result	= false;
		}

		return result;
	}

	/**
	 * Returns a copy taken under _coordsLock, so the three values always come from the same
	 * update; the single-axis getters below read without the lock.
	 */
	public static float[] getImpulseLine()
	{
		synchronized(_coordsLock)
		{
			float[] copy = {m_impulseLineX, m_impulseLineY, m_impulseLineZ};
			return copy;
		}
	}

	public static float getImpulseLineX()
	{
		return m_impulseLineX;
	}

	public static float getImpulseLineY()
	{
		return m_impulseLineY;
	}

	public static float getImpulseLineZ()
	{
		return m_impulseLineZ;
	}

	/**
	 * Get the up-to-date 2D-coordinates of the dragging pointer
	 * @return 2D coordinates (values are cloned before returning)
	 */
	private static float[] getProjectedPointerCoords()
	{
		synchronized (_coordsLock)
		{
			// The copy is 16 floats long, but only the first four hold the point and the rest stay
			// 0.
			float[] copy = new float[16];

			System.arraycopy(m_projectedPointerCoordinates, 0, copy, 0, m_projectedPointerCoordinates.length);

			return copy;
		}
	}

	private static float[] getProjectedBallCoordinates()
	{
		synchronized (_coordsLock)
		{
			float[] copy = new float[16];
			System.arraycopy(m_projectedBallCoordinates, 0, copy, 0, m_projectedBallCoordinates.length);
			return copy;
		}
	}

	/**
	 * Key-driven counterpart of handlePointerEvents, with the same state switch under _coordsLock.
	 * It differs in that zoom comes from the zoomIn and zoomOut flags rather than a second finger,
	 * and a swing is released only when hitBall is set.
	 */
	private static void	handleKeyEvents(int aX, int aY, int aEventType)
	{
		//We can obtain point in 3d space using finger coordinates
		//as if they were mouse coordinates
		synchronized (_coordsLock)
		{
			switch (smGameEngineState)
			{
				case (GAME_ENGINE_STATE_PLAY_IDLE):
				{
					// The human cannot act during the computer's turn.
					if (isVersusChallenge())
					{
						PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

						if (currentPlayer.mPlayerType == 1)
							break;
					}

					if (aEventType == 6)
					{
						GLRenderer.getDeviceScaleFactor();
						float zoomMultiplier = 60f;

						// Each zoom step moves the camera distance by 60 times the zoom factor,
						// clamped to 130..240 at the default scale.
						smEngine3d.smCamDist	+= Toolkit.getZoomFactor() * zoomMultiplier;
						smEngine3d.smCamDist	= Math.max(smEngine3d.smCamDist, 650 * WORLD_SCALE);
						smEngine3d.smCamDist	= Math.min(smEngine3d.smCamDist, 1200 * WORLD_SCALE);
					}
					else if (aEventType == 0 && (zoomIn || zoomOut))
					{
						mDoublePointerPressLength	= 0;
						mCamDistOnDoublePointer		= smEngine3d.smCamDist;
						changeGameState(GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA);
					}
					else if (iWrapper.getNumberOfPressedFingers () > 1 || zoomIn || zoomOut)
						break;//Ignore input in multi touch mode

					if (aEventType == 0)
					{
						mPressX = aX;
						mPressY = aY;
						mClickX = aX;
						mClickY = aY;

						int screenW		= Toolkit.getScreenWidth();
						int pauseArea	= 75;

						if (aX > (screenW-pauseArea) && aX < screenW && aY > 0 && aY < pauseArea)
						{
						}
						else
						{
							int screenH = Toolkit.getScreenHeight();
							MousePicker picker = smEngine3d.getMousePicker();
							picker.unprojectPoint(mPressX, mPressY, screenW, screenH,
								smEngine3d.getTrackSceneManager().getCamera(), smBall.getY());

							float dx = smBall.getX() - picker.getClickPointX();
							float dy = smBall.getY() - picker.getClickPointY();
							float dz = smBall.getZ() - picker.getClickPointZ();

							// A press picks the ball when its unprojected point lies within 10% of
							// the camera distance from the ball, which is 20 units at distance
							// 200. Otherwise it starts rotating the camera, unless the swing
							// tutorial is showing.
							float r = smEngine3d.smCamDist * 0.10f;

							if ((dx * dx) + (dy * dy) + (dz * dz) < (r * r) && !smRotateTutorial.isActive())
							{
								m_impulseLineX = getBall().getX();
								m_impulseLineY = getBall().getY();
								m_impulseLineZ = getBall().getZ();

								//Project ball coordinates into screen coordinates
								m_projectedBallCoordinates[0] = getBall().getX();
								m_projectedBallCoordinates[1] = getBall().getY();
								m_projectedBallCoordinates[2] = getBall().getZ();
								m_projectedBallCoordinates[3] = 1f;

								//Do the projection
								smEngine3d.getSceneManager().projectPoints2D(m_projectedBallCoordinates, 1);

								// The ball's screen position becomes the drag origin, so drag
								// length is measured from the ball rather than from where the
								// press landed.
								mClickX = (int)m_projectedBallCoordinates[0];
								mClickY = (int)m_projectedBallCoordinates[1];

								smImpulseX = 0f;
								smImpulseY = 0f;
								smImpulseZ = 0f;

								smDraggingImpulseX = 0f;
								smDraggingImpulseY = 0f;
								smDraggingImpulseZ = 0f;

								smImpulseLength		= 0;
								smUpdatedImpulseLength	= 0;
								smEngine3d			.mPowerPcg = 0.0f;

								changeGameState									(GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING);
								SoundManager.getInstance().playSound	(ResourceIDs.RID_SND_MOVEMENT);
								smEngine3d										.prepareSwing();
							}
							else if (!smShowSwingTutorial)
								changeGameState	(GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA);
						}
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW):
				{
					// Releasing during the preview starts play: time attack first runs the
					// countdown, while other modes set the clock flag and enter BALL_MOVING.
					if (aEventType == 1)
					{
						//begin game
						if (smCurrentChallengeType == 3)
						{
							smEngine3d.setCharacterInitialPosition	();
							changeGameState							(GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN);
							sm_inGameTexts							.clear();
							sm_textTime = 0;
						}
						else
						{
							smTimeAttackClockRunning = true;
							changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
						}
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA):
				{
					if (zoomIn || zoomOut)
					{
						mDoublePointerPressLength	= 0;
						mCamDistOnDoublePointer		= smEngine3d.smCamDist;
						changeGameState(GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA);
						break;
					}

					if (aEventType == 1)
					{
						sm_panAndRotationDeltaScroll = 0;
						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
					}
					else if (aEventType == 2)
					{
						// A horizontal drag turns smCamAngle by 0.003 per pixel.
						int dx 			= (mPressX - aX);
						mPressX			= aX;
						sm_panAndRotationDeltaScroll += Math.abs(dx);
						float t_rotationMultiplier = 0.003f;
						smEngine3d.smCamAngle -= dx * t_rotationMultiplier;
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_PANNING_CAMERA):
				{
					if (aEventType == 1)
					{
						sm_panAndRotationDeltaScroll = 0;
						smEngine3d.mPanX					= 0;
						smEngine3d.mPanY					= 0;
						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
					}
					else if (aEventType == 2)
					{
						// Panning moves the camera pan by 0.2 per pixel on each axis, and the pan
						// is reset on release.
						float t_panMultiplier	= 0.2f;
						int dx					= (mPressX - aX);
						mPressX					= aX;
						int dy					= (mPressY - aY);
						mPressY					= aY;
						sm_panAndRotationDeltaScroll	+= Math.abs(dy) + Math.abs(dx);
						smEngine3d.mPanX				+= dx * t_panMultiplier;
						smEngine3d.mPanY				+= dy * t_panMultiplier;
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA):
				{
					if (iWrapper.getNumberOfPressedFingers () != 2 && (!zoomIn || !zoomOut))
					{
						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
						break;
					}

					if (aEventType == 6)
					{
						float zoomMultiplier = 60f;
						smEngine3d.smCamDist += Toolkit.getZoomFactor() * zoomMultiplier;
						smEngine3d.smCamDist = Math.max(smEngine3d.smCamDist, 650 * WORLD_SCALE);
						smEngine3d.smCamDist = Math.min(smEngine3d.smCamDist, 1200 * WORLD_SCALE);
					}
					else if (aEventType == 2)
					{
						float newLength = 0;
						float dl = mDoublePointerPressLength - newLength;
						mDoublePointerPressLength = newLength;
						float zoomMultiplier = 1.0f;

						smEngine3d.smCamDist += zoomMultiplier * dl;
						smEngine3d.smCamDist = Math.max(smEngine3d.smCamDist, 650 * WORLD_SCALE);
						smEngine3d.smCamDist = Math.min(smEngine3d.smCamDist, 1200 * WORLD_SCALE);
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING):
				{
					if (iWrapper.getNumberOfPressedFingers () > 1 || zoomIn || zoomOut)
					{
						smEngine3d	.cancelSwing();
						changeGameState								(GAME_ENGINE_STATE_PLAY_IDLE);
						break;
					}

					// The energy is length squared / 200, so a length of 200 gives 200 and a
					// length of 100 gives 50. An energy of 10 or less, from a length under about
					// 44.7, cancels the swing.
					if (aEventType == 1 && hitBall)
					{
						float impulseLength = getUpdatedImpulseLength();
						//Max impulse length is 200, as defined in updateImpulseLength
						impulseLength = (impulseLength * impulseLength) / 200;

						float impulseX = smDraggingImpulseX * impulseLength;
						float impulseY = smDraggingImpulseY * impulseLength;
						float impulseZ = smDraggingImpulseZ * impulseLength;

						if (impulseLength > 10.0f)
						{
							// The impulse is direction times energy times 0.87 times 0.2, so full
							// power gives 34.8 along the direction.
							smImpulseX = impulseX * IMPULSE_MULTIPLIER * 0.2f;
							smImpulseY = impulseY * IMPULSE_MULTIPLIER * 0.2f;
							smImpulseZ = impulseZ * IMPULSE_MULTIPLIER * 0.2f;

							smEngine3d	.swing();

							changeGameState(GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING);
						}
						else
						{
							smEngine3d	.cancelSwing();
							changeGameState								(GAME_ENGINE_STATE_PLAY_IDLE);
						}
					}
					else if (aEventType == 2)
					{
						mPressX = aX;
						mPressY = aY;

						// The pointer is clamped to 85 pixels from the ball's screen point, then
						// unprojected at the ball's height to give the end of the impulse line.
						int vector2DX = aX - mClickX;
						int vector2DY = aY - mClickY;

						float vector2DLength = (float)Math.sqrt((vector2DX * vector2DX) + (vector2DY * vector2DY));
						float scale = 1 / vector2DLength;
						float normalizedVector2DX = vector2DX * scale;
						float normalizedVector2DY = vector2DY * scale;

						vector2DLength = Math.min(vector2DLength, 85f);//some pixel length

						float finalVector2DX = normalizedVector2DX * vector2DLength;
						float finalVector2DY = normalizedVector2DY * vector2DLength;

						mFinalX = mClickX + (int)finalVector2DX;
						mFinalY = mClickY + (int)finalVector2DY;

						if (mFinalX == 155)
							decrement = true;

						int screenW = Toolkit.getScreenWidth();
						int screenH = Toolkit.getScreenHeight();

						MousePicker picker = smEngine3d.getMousePicker();

						picker.unprojectPoint(mFinalX, mFinalY, screenW, screenH, smEngine3d.getTrackSceneManager().getCamera(), getBall().getY());

						m_impulseLineX = picker.getClickPointX();
						m_impulseLineY = picker.getClickPointY();
						m_impulseLineZ = picker.getClickPointZ();

						mPressX = aX;
						mPressY = aY;

						// Recomputes the screen-space drag length from the picked point, then sets
						// the swing power fraction for the animation.
						updateImpulseLength();
						float impulseLength = getUpdatedImpulseLength();

						//Max impulse length is 200, as defined in updateImpulseLength
						smImpulseLength = (impulseLength / 200);
						float impulseEnergy = ((impulseLength * impulseLength) / 200);
						smEngine3d.setSwingPower(smImpulseLength);
						smEngine3d.setSwingPower(smImpulseLength);

						// The direction runs from the picked point to the ball, so dragging away
						// from the target sends the ball the opposite way.
						float dx = getBall().getX() - picker.getClickPointX();
						float dy = getBall().getY() - picker.getClickPointY();
						float dz = getBall().getZ() - picker.getClickPointZ();

						float vectorLength		= (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
						float invLen			= 1 / vectorLength;
						smDraggingImpulseX		= dx * invLen;
						smDraggingImpulseY		= dy * invLen;
						smDraggingImpulseZ		= dz * invLen;
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_TRACK_FINISHED):
				{
					if (aEventType == 1)
						sm_skipWinAnimation = true;

					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Touch version of the input state machine. Two fingers in IDLE or while rotating start a
	 * pinch zoom; one finger near the ball starts a drag to swing, and elsewhere starts a
	 * rotation. Release ends the current gesture. It runs under _coordsLock because it writes the
	 * projected coordinates and the impulse line.
	 */
	private static void	handlePointerEvents(int aX, int aY, int aEventType)
	{
		//We can obtain point in 3d space using finger coordinates
		//as if they were mouse coordinates
		synchronized (_coordsLock)
		{
			switch (smGameEngineState)
			{
				case (GAME_ENGINE_STATE_PLAY_IDLE):
				{
					if (isVersusChallenge())
					{
						PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

						if (currentPlayer.mPlayerType == 1)
							break;
					}

					// Zoom events in IDLE change the camera distance directly without entering the
					// zoom state.
					if (aEventType == 6)
					{
						float zoomMultiplier = 60f;
						
						smEngine3d.smCamDist	+= Toolkit.getZoomFactor() * zoomMultiplier;
						smEngine3d.smCamDist	= Math.max(smEngine3d.smCamDist, 650 * WORLD_SCALE);
						smEngine3d.smCamDist	= Math.min(smEngine3d.smCamDist, 1200 * WORLD_SCALE);
					}
					else if (aEventType == 0 && iWrapper.getNumberOfPressedFingers () == 2)
					{
						int doublePointerX0 = iWrapper.getPressedFingerX(0);
						int doublePointerY0 = iWrapper.getPressedFingerY(0);
						int doublePointerX1 = iWrapper.getPressedFingerX(1);
						int doublePointerY1 = iWrapper.getPressedFingerY(1);

						int dx 			= doublePointerX1 - doublePointerX0;
						int dy 			= doublePointerY1 - doublePointerY0;

						// Finger distance when the pinch starts; later moves are compared against
						// it.
						mDoublePointerPressLength	= (float)Math.sqrt((dx * dx) + (dy * dy));
						mCamDistOnDoublePointer		= smEngine3d.smCamDist;
						changeGameState(GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA);
					}
					else if (iWrapper.getNumberOfPressedFingers () > 1)
						break;//Ignore input in multi touch mode

					if (aEventType == 0)
					{
						mPressX = aX;
						mPressY = aY;
						mClickX = aX;
						mClickY = aY;

						int screenW		= Toolkit.getScreenWidth();
						int pauseArea	= 75;

						if (aX > (screenW-pauseArea) && aX < screenW && aY > 0 && aY < pauseArea)
						{
						}
						else
						{
							int screenH = Toolkit.getScreenHeight();
							MousePicker picker = smEngine3d.getMousePicker();
							picker.unprojectPoint(mPressX, mPressY, screenW, screenH,
								smEngine3d.getTrackSceneManager().getCamera(), smBall.getY());

							float dx = smBall.getX() - picker.getClickPointX();
							float dy = smBall.getY() - picker.getClickPointY();
							float dz = smBall.getZ() - picker.getClickPointZ();

							float r = smEngine3d.smCamDist * 0.10f;

							if ((dx * dx) + (dy * dy) + (dz * dz) < (r * r) && !smRotateTutorial.isActive())
							{
								m_impulseLineX = getBall().getX();
								m_impulseLineY = getBall().getY();
								m_impulseLineZ = getBall().getZ();

								//Project ball coordinates into screen coordinates
								m_projectedBallCoordinates[0] = getBall().getX();
								m_projectedBallCoordinates[1] = getBall().getY();
								m_projectedBallCoordinates[2] = getBall().getZ();
								m_projectedBallCoordinates[3] = 1f;

								//Do the projection
								smEngine3d.getSceneManager().projectPoints2D(m_projectedBallCoordinates, 1);

								mClickX								= (int)m_projectedBallCoordinates[0];
								mClickY								= (int)m_projectedBallCoordinates[1];
								smImpulseX							= 0f;
								smImpulseY							= 0f;
								smImpulseZ							= 0f;
								smDraggingImpulseX					= 0f;
								smDraggingImpulseY					= 0f;
								smDraggingImpulseZ					= 0f;
								smImpulseLength					= 0;
								smUpdatedImpulseLength				= 0;
								smEngine3d.mPowerPcg				= 0.0f;
								changeGameState						(GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING);
								SoundManager	.getInstance		().playSound		(ResourceIDs.RID_SND_MOVEMENT);
								smEngine3d							.prepareSwing();
							}
							else if (!smShowSwingTutorial)
								changeGameState	(GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA);
						}
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW):
				{
					if (aEventType == 1)
					{
						//begin game
						if (smCurrentChallengeType == 3)
						{
							smEngine3d.setCharacterInitialPosition	();
							changeGameState							(GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN);
							sm_inGameTexts							.clear();
							sm_textTime = 0;
						}
						else
						{
							smTimeAttackClockRunning = true;
							changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
						}
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA):
				{
					// A second finger while rotating switches to zooming from the current
					// distance.
					if (iWrapper.getNumberOfPressedFingers () == 2)
					{
						int doublePointerX0 = iWrapper.getPressedFingerX(0);
						int doublePointerY0 = iWrapper.getPressedFingerY(0);
						int doublePointerX1 = iWrapper.getPressedFingerX(1);
						int doublePointerY1 = iWrapper.getPressedFingerY(1);

						int dx 			= doublePointerX1 - doublePointerX0;
						int dy 			= doublePointerY1 - doublePointerY0;

						mDoublePointerPressLength	= (float)Math.sqrt((dx * dx) + (dy * dy));
						mCamDistOnDoublePointer		= smEngine3d.smCamDist;
						changeGameState(GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA);
						break;
					}

					if (aEventType == 1)
					{
						sm_panAndRotationDeltaScroll = 0;
						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
					}
					else if (aEventType == 2)
					{
						int dx 			= (mPressX - aX);
						mPressX			= aX;
						sm_panAndRotationDeltaScroll += Math.abs(dx);
						float t_rotationMultiplier = 0.003f;
						smEngine3d.smCamAngle -= dx * t_rotationMultiplier;
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_PANNING_CAMERA):
				{
					if (aEventType == 1)
					{
						sm_panAndRotationDeltaScroll = 0;
						smEngine3d.mPanX					= 0;
						smEngine3d.mPanY					= 0;
						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
					}
					else if (aEventType == 2)
					{
						float t_panMultiplier	= 0.2f;
						int dx					= (mPressX - aX);
						mPressX					= aX;
						int dy					= (mPressY - aY);
						mPressY					= aY;
						sm_panAndRotationDeltaScroll	+= Math.abs(dy) + Math.abs(dx);
						smEngine3d.mPanX				+= dx * t_panMultiplier;
						smEngine3d.mPanY				+= dy * t_panMultiplier;
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA):
				{
					// Going to fewer or more than two fingers ends zooming.
					if (iWrapper.getNumberOfPressedFingers () != 2)
					{
						changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
						break;
					}

					if (aEventType == 6)
					{
						float zoomMultiplier = 60f;
						smEngine3d.smCamDist += Toolkit.getZoomFactor() * zoomMultiplier;
						smEngine3d.smCamDist = Math.max(smEngine3d.smCamDist, 650 * WORLD_SCALE);
						smEngine3d.smCamDist = Math.min(smEngine3d.smCamDist, 1200 * WORLD_SCALE);
					}
					else if (aEventType == 2)
					{
						int draggedDoublePointerX0 = iWrapper.getPressedFingerX(0);
						int draggedDoublePointerY0 = iWrapper.getPressedFingerY(0);
						int draggedDoublePointerX1 = iWrapper.getPressedFingerX(1);
						int draggedDoublePointerY1 = iWrapper.getPressedFingerY(1);

						int dx 			= draggedDoublePointerX1 - draggedDoublePointerX0;
						int dy 			= draggedDoublePointerY1 - draggedDoublePointerY0;

						float newLength = (float)Math.sqrt((dx * dx) + (dy * dy));
						// Fingers moving together make dl positive and push the camera out: going
						// from 300 to 250 pixels apart adds 50 to smCamDist before clamping.
						float dl = mDoublePointerPressLength - newLength;
						mDoublePointerPressLength = newLength;
						float zoomMultiplier = 1.0f;

						smEngine3d.smCamDist += zoomMultiplier * dl;
						smEngine3d.smCamDist = Math.max(smEngine3d.smCamDist, 650 * WORLD_SCALE);
						smEngine3d.smCamDist = Math.min(smEngine3d.smCamDist, 1200 * WORLD_SCALE);
					}
					break;
				}
				case (GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING):
				{
					// A second finger during a drag cancels the swing.
					if (iWrapper.getNumberOfPressedFingers () > 1)
					{
						smEngine3d	.cancelSwing();
						changeGameState								(GAME_ENGINE_STATE_PLAY_IDLE);
						break;
					}

					if (aEventType == 1)
					{
						float impulseLength = getUpdatedImpulseLength();
						//Max impulse length is 200, as defined in updateImpulseLength
						impulseLength = (impulseLength * impulseLength) / 200;

						float impulseX = smDraggingImpulseX * impulseLength;
						float impulseY = smDraggingImpulseY * impulseLength;
						float impulseZ = smDraggingImpulseZ * impulseLength;

						if (impulseLength > 10.0f)
						{
							smImpulseX = impulseX * IMPULSE_MULTIPLIER * 0.2f;
							smImpulseY = impulseY * IMPULSE_MULTIPLIER * 0.2f;
							smImpulseZ = impulseZ * IMPULSE_MULTIPLIER * 0.2f;

							smEngine3d	.swing();

							changeGameState(GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING);
						}
						else
						{
							smEngine3d	.cancelSwing();
							changeGameState								(GAME_ENGINE_STATE_PLAY_IDLE);
						}
					}
					else if (aEventType == 2)
					{
						mPressX = aX;
						mPressY = aY;

						int vector2DX = aX - mClickX;
						int vector2DY = aY - mClickY;

						float vector2DLength = (float)Math.sqrt((vector2DX * vector2DX) + (vector2DY * vector2DY));
						float scale = 1 / vector2DLength;
						float normalizedVector2DX = vector2DX * scale;
						float normalizedVector2DY = vector2DY * scale;

						vector2DLength = Math.min(vector2DLength, 85f);//some pixel length

						float finalVector2DX = normalizedVector2DX * vector2DLength;
						float finalVector2DY = normalizedVector2DY * vector2DLength;

						mFinalX = mClickX + (int)finalVector2DX;
						mFinalY = mClickY + (int)finalVector2DY;

						int screenW = Toolkit.getScreenWidth();
						int screenH = Toolkit.getScreenHeight();

						MousePicker picker = smEngine3d.getMousePicker();

						picker.unprojectPoint(mFinalX, mFinalY, screenW, screenH, smEngine3d.getTrackSceneManager().getCamera(), getBall().getY());

						m_impulseLineX = picker.getClickPointX();
						m_impulseLineY = picker.getClickPointY();
						m_impulseLineZ = picker.getClickPointZ();

						mPressX = aX;
						mPressY = aY;

						updateImpulseLength(); 
						float impulseLength = getUpdatedImpulseLength();

						//Max impulse length is 200, as defined in updateImpulseLength
						smImpulseLength	= impulseLength / 200;
						float impulseEnergy = ((impulseLength * impulseLength) / 200);
						smEngine3d.setSwingPower(smImpulseLength);

						float dx = getBall().getX() - picker.getClickPointX();
						float dy = getBall().getY() - picker.getClickPointY();
						float dz = getBall().getZ() - picker.getClickPointZ();

						float vectorLength		= (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
						float invLen			= 1 / vectorLength;
						smDraggingImpulseX		= dx * invLen;
						smDraggingImpulseY		= dy * invLen;
						smDraggingImpulseZ		= dz * invLen;
					}

					break;
				}
				case (GAME_ENGINE_STATE_PLAY_TRACK_FINISHED):
				{
					if (aEventType == 1)
						sm_skipWinAnimation = true;

					break;
				}
				default:
					break;
			}
		}
	}

	public static GolfCourse getCurrentCourse()
	{
		return mCurrentCourse;
	}

	/**
	 * Parses a level file. It starts with an int count of track objects, each made of five ints
	 * (id, x, y, z, rotation) plus extra fields that depend on the id. Then comes a count of
	 * special pieces, each made of four ints plus its own fields. Positions are scaled by
	 * WORLD_SCALE, and ids without a case read no extra fields. It ends by adding the hole lid or
	 * the flag pole at the last waypoint.
	 */
	private static void readLevelInfoData(byte[] data, GolfCourse course)
	{
		// All ten animated physics bodies are activated and parked 500 units below the course
		// before the objects that use them are created.
		for (int idx = 0; idx < 10; idx++)
		{
			PhysicsAPI.setAnimatedBodyActive	(idx, true);
			PhysicsAPI.setAnimatedBodyPosition	(idx, 0, -500, 0);
		}

		int offset = 0;

		smPhysicsObjectIndex = 0;

		//Read number of track objects
		int objCnt = Utils.readInt(data, offset); offset += 4;

		for (int i = 0; i < objCnt; i++)
		{
			int objId = Utils.readInt(data, offset); offset += 4;
			float objX = Utils.readInt(data, offset) * WORLD_SCALE; offset += 4;
			float objY = Utils.readInt(data, offset) * WORLD_SCALE; offset += 4;
			float objZ = Utils.readInt(data, offset) * WORLD_SCALE; offset += 4;
			int objRot = Utils.readInt(data, offset); offset += 4;

			switch (objId)
			{
				// Id 0 only sets the ball's start position.
				case (0):
				{
					course			.mBallStartX	= objX;
					course			.mBallStartY	= objY;
					course			.mBallStartZ	= objZ;

					break;
				}
				case (1):
				{
					// Waypoints carry one extra float angle, and the last waypoint read is taken
					// as the hole.
					float ang		= Utils.readFloat(data, offset);
					course			.addWaypoint(objX, objY, objZ, 1, ang);
					offset			+= 4;

					break;
				}
				case (2):
				{
					float ang		= Utils.readFloat(data, offset);
					course			.addWaypoint(objX, objY, objZ, 2, ang);
					offset			+= 4;

					break;
				}
				case (3):
				{
					// Magnets and fans read a scaled height offset and a power value, 8 extra
					// bytes in total.
					objY			+= Utils.readFloat(data, offset) * WORLD_SCALE;
					float power		= Utils.readFloat(data, offset + 4);
					ObjectMagnet magnet	= new ObjectMagnet(objX, objY, objZ, objRot, power, smEngine3d);
					course			.addObject(magnet);
					offset			+= 8;

					break;
				}
				case (4):
				{
					objY			+= Utils.readFloat(data, offset) * WORLD_SCALE;
					float power		= Utils.readFloat(data, offset + 4);
					ObjectFan fan	= new ObjectFan(objX, objY, objZ, objRot, power, smEngine3d);
					course			.addObject(fan);
					offset			+= 8;

					break;
				}
				case (5):
				{
					// Gates, knights and skulls each take the next physics body index.
					ObjectGate gate		= new ObjectGate(smPhysicsObjectIndex, objX, objY, objZ, objRot);
					smPhysicsObjectIndex++;
					course				.addObject(gate);

					break;
				}
				case (7):
				{
					int width		= Utils.readInt(data, offset);
					ObjectBorder border	= new ObjectBorder(	width, objX, objY, objZ, objRot);
					course				.addObject(border);
					offset				+= 4;

					break;
				}
				case (8):
				{
					int bonus				= Utils.readInt(data, offset);
					ObjectExtraTime time	= new ObjectExtraTime(objX, objY, objZ, bonus);
					course					.addObject(time);
					offset					+= 4;

					break;
				}
				case (9):
				{
					objY				+= Utils.readFloat(data, offset) * WORLD_SCALE;
					ObjectCoin coin			= new ObjectCoin(objX, objY, objZ);
					course					.addObject(coin);
					offset					+= 4;

					break;
				}
				case (10):
				{
					ObjectKnight knight		= new ObjectKnight(smPhysicsObjectIndex, objX, objY, objZ, objRot);
					smPhysicsObjectIndex++;
					course					.addObject(knight);

					break;
				}
				case (11):
				{
					int on					= Utils.readInt(data, offset);
					int off				= Utils.readInt(data, offset + 4);
					ObjectFiretrap fire	= new ObjectFiretrap(objX, objY, objZ, on, off, objRot);
					course					.addObject(fire);
					offset					+= 8;

					break;
				}
				case (12):
				{
					ObjectSkull skull	= new ObjectSkull(smPhysicsObjectIndex, objX, objY, objZ, objRot);
					smPhysicsObjectIndex++;
					course				.addObject(skull);

					break;
				}
				case (13):
				{
					ObjectLaserGate laser	= new ObjectLaserGate(objX, objY, objZ, objRot, smEngine3d);
					course					.addObject(laser);

					break;
				}
			}
		}

		// Special pieces read their rotation after any id-specific fields: the bridge and loop
		// read only the rotation, while the escalator reads its end x, y and z first.
		int specialPieceCount = Utils.readInt(data, offset); offset += 4;

		for (int i = 0; i < specialPieceCount; i++)
		{
			int objId = Utils.readInt(data, offset); offset += 4;
			float objX = Utils.readInt(data, offset) * WORLD_SCALE; offset += 4;
			float objY = Utils.readInt(data, offset) * WORLD_SCALE; offset += 4;
			float objZ = Utils.readInt(data, offset) * WORLD_SCALE; offset += 4;

			switch (objId)
			{
				case (100)://Bridge
				{
					int objRot			= Utils.readInt(data, offset); offset += 4;
					ObjectBridge bridge	= new ObjectBridge(objX, objY, objZ, objRot);
					course				.addObject(bridge);

					break;
				}
				case (101)://Loop
				{
					int objRot			= Utils.readInt(data, offset); offset += 4;
					ObjectLoop loop		= new ObjectLoop(objX, objY, objZ, objRot);
					course				.addObject(loop);

					break;
				}
				case (102)://Escalator
				{
					int endX					= Utils.readInt(data, offset); offset += 4;
					int endY					= Utils.readInt(data, offset); offset += 4;
					int endZ					= Utils.readInt(data, offset); offset += 4;
					int objRot				= Utils.readInt(data, offset); offset += 4;
					ObjectEscalator esc	= new ObjectEscalator(objX, objY, objZ, endX, endY, endZ, objRot);
					course					.addObject(esc);

					break;
				}
			}
		}

		// Depends on smCurrentChallengeType being set before loading, and both objects need at
		// least one waypoint.
		smSkillHoleLid = null;
		//Create hole lid object for skill mode
		if (smCurrentChallengeType == 4)
			makeHoleLidObject();
		else
			makeFlagPoleObject();
	}

	/**
	 * Places the skill-mode hole lid on the last waypoint, using the next physics body index.
	 */
	private static void makeHoleLidObject()
	{
		GolfCourse course			= getCurrentCourse();
		CameraWaypoint holeWaypoint	= (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints - 1);
		float holeX					= holeWaypoint.mX;
		float holeY					= holeWaypoint.mY;
		float holeZ					= holeWaypoint.mZ;

		smSkillHoleLid = new ObjectHoleLid(smPhysicsObjectIndex, holeX, holeY, holeZ);
		course.addObject(smSkillHoleLid);

		smPhysicsObjectIndex++;
	}

	/**
	 * Other modes mark the hole with a flag pole at the last waypoint.
	 */
	private static void makeFlagPoleObject()
	{
		GolfCourse course			= getCurrentCourse();
		CameraWaypoint holeWaypoint	= (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints - 1);
		float holeX					= holeWaypoint.mX;
		float holeY					= holeWaypoint.mY;
		float holeZ					= holeWaypoint.mZ;

		ObjectFlagPole flagPole		= new ObjectFlagPole(holeX, holeY, holeZ);
		course						.addObject(flagPole);
	}

	/**
	 * Plays the border sound when the ball's velocity direction has a dot product above 0.2 with
	 * the contact normal, at most once every 100 ms and not while the ball is dying. In time
	 * attack it also plays a tick for each new second once fewer than 5 seconds remain.
	 */
	private static void updateSounds(int dt)
	{
		mBallBorderSoundTimer += dt;

		if (isBallOnBorder && mBallBorderSoundTimer >= 100 && smGameEngineState != GAME_ENGINE_STATE_PLAY_BALL_DYING)
		{
			// Utils.normalize leaves its result in Utils.tmpVecX, tmpVecY and tmpVecZ, which the
			// next line reads.
			Utils.normalize(smBall.getVelocity()[0], smBall.getVelocity()[1], smBall.getVelocity()[2]);
			if (mBallEscalatorNormalX * Utils.tmpVecX + mBallEscalatorNormalY * Utils.tmpVecY + mBallEscalatorNormalZ * Utils.tmpVecZ > 0.2f)
			{
				SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_BORDER);
				mBallBorderSoundTimer = 0;
			}
			
		}

		if (smCurrentChallengeType == 3)
		{
			// At 4999 ms the seconds value is 4; it drops to 3 at 3999 ms, and a tick plays.
			int timerSecs = smTimeAttackTimer / 1000;
			if (smTimeAttackTimer < 5000 && smTimeTickSoundSeconds != timerSecs)
				SoundManager.getInstance().playSound(ResourceIDs.RID_SND_TIMER_TICK);
			smTimeTickSoundSeconds = timerSecs;
		}
	}

	public static void setUpMainMenuLevel()
	{
	}

	/**
	 * Fills the screen with the theme's ground colour and renders the menu scene if an engine
	 * exists. It then draws the main menu sprite at layout box 0, or the dim overlay for other
	 * menus.
	 */
	public static void drawMenu(GraphicsGL g)
	{
        g.fillRect(0,0,GLRenderer._width,GLRenderer._height,getGroundColor());

        if(smEngine3d != null)
            smEngine3d.renderMainMenu(g.getGL());

		//We are in main menu
		if (MenusWindowsManager.isMainMenu())
		{
			SpriteObject layout = ResourceManager.getAnimation(91);
			CollisionBox box		= layout.getCollisionBox(0);
			// With a scaling type other than 0, the sprite is drawn at the device scale factor and
			// its y centre is scaled by the same factor.
			if (GLRenderer.getScalingType() != 0)
			{
				float scaleFactor = GLRenderer.getDeviceScaleFactor();
				SpriteObject menuObj = ResourceManager.getAnimation(76);
				int xpos = box.getX() + box.getWidth() / 2;
				int ypos = (int)((box.getY() + (box.getHeight() / 2f)) * scaleFactor);
				menuObj.drawScaled(g, xpos, ypos, scaleFactor, scaleFactor);
			}
			else
			{
				ResourceManager.getAnimation(76).draw(g, box.getX() + (box.getWidth() >> 1), box.getY() + ((box.getHeight() >> 1)));
			}
		}
		else if (MenusWindowsManager.getRootComponent() != null)
        {
            drawMenuOverlay(g);
        }

	}

	public static void loadMainMenu()
	{
		smEngine3d.loadMainMenuProps(mCurrentTheme);
	}

	/**
	 * Draws sprite 63 at 85% alpha over the whole screen, ignoring aspect ratio, then restores
	 * alignment, aspect handling and full alpha for later drawing.
	 */
	public static void drawMenuOverlay(GraphicsGL g)
	{
		g.setAlpha(0.85f);
        g.setIgnoreAspectRatio(true);
        AnimationFrame.setAlignSide(true);
		ResourceManager.getAnimation(63).draw(g, 0, 0);
        AnimationFrame.clearAlignment();
        g.setIgnoreAspectRatio(false);
		g.setAlpha(1.0f);
	}

	/**
	 * Animates the menu sprite and shows the bar only while the menu manager enables it; the menu
	 * camera updates in either case.
	 */
	public static void updateMainMenu(int dt)
	{
		if (MenusWindowsManager.isCBAREnabled())
		{
			ResourceManager.getAnimation(76).logicUpdate(dt);

			iWrapper.showCBAR();
		}
		else
			iWrapper.hideCBAR();
        smEngine3d.updateMainMenuCamera(dt);
	}

	public static float getUpdatedImpulseLength()
	{
		return smUpdatedImpulseLength;
	}

	/**
	 * Projects the picked world point and the ball to the screen and measures their pixel
	 * distance. The distance is scaled so that 85 pixels map to 200 and capped at 200, so 42.5
	 * pixels give 100. A zero or negative result is logged.
	 */
	public static void updateImpulseLength()
	{
		synchronized (_coordsLock)
		{
			MousePicker picker = smEngine3d.getMousePicker();

			//Project pointer coordinates into screen coordinates
			m_projectedPointerCoordinates[0] = picker.getClickPointX();
			m_projectedPointerCoordinates[1] = picker.getClickPointY();
			m_projectedPointerCoordinates[2] = picker.getClickPointZ();
			m_projectedPointerCoordinates[3] = 1;

			//Project ball coordinates into screen coordinates
			m_projectedBallCoordinates[0] = getBall().getX();
			m_projectedBallCoordinates[1] = getBall().getY();
			m_projectedBallCoordinates[2] = getBall().getZ();
			m_projectedBallCoordinates[3] = 1;

			//Do the projection
			smEngine3d.getSceneManager().projectPoints2D(m_projectedPointerCoordinates, 1);
			smEngine3d.getSceneManager().projectPoints2D(m_projectedBallCoordinates, 1);

			//Calculate the vector screen coordinates
			float deltax = m_projectedPointerCoordinates[0] - m_projectedBallCoordinates[0];
			float deltay = m_projectedPointerCoordinates[1] - m_projectedBallCoordinates[1];

			//Length is in pixels
			smUpdatedImpulseLength = (float)Math.sqrt((deltax * deltax) + (deltay * deltay));

			//Normalize it to 85 pixels as a maximum length
			smUpdatedImpulseLength /= 85f;

			smUpdatedImpulseLength *= 200;

			//Set upper limit
			smUpdatedImpulseLength = Math.min(smUpdatedImpulseLength, 200f);

			if (smUpdatedImpulseLength <= 0)
			{
				System.err.println("***IMPULSE LENGTH OUT OF BOUNDS***");
				System.err.println("Length = " + smUpdatedImpulseLength);
			}
		}
	}

	/**
	 * Type 1 is the versus mode throughout this class.
	 */
	public static boolean isVersusChallenge()
	{
		return (smCurrentChallengeType == 1);
	}

	/**
	 * Passes the versus turn. It saves the outgoing player's ball position, taken from the
	 * recording when the computer is outgoing, then places the next player's ball. When the
	 * computer becomes current, its next impulse and wait are read from the recording or aimed at
	 * the hole. The state then goes to the switch camera, or straight to IDLE once a finished
	 * player's first switch has run.
	 */
	private static void switchVersusModePlayers()
	{
		PlayerState currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

		if (currentPlayer.mPlayerType == 1)
			if (smVersusPlayCounter < smCurrentRecording.length)
			{
				float x = smCurrentRecording[smVersusPlayCounter++];
				float y = smCurrentRecording[smVersusPlayCounter++];
				float z = smCurrentRecording[smVersusPlayCounter++];
				currentPlayer.setBallPos(x, y, z);
			}
			else
				currentPlayer.setBallPos(smBall);
		else
			currentPlayer.setBallPos(smBall);

		// nextTurn returning false is only logged, and play continues with whichever player it
		// leaves current.
		if (!mVersusMode.nextTurn())
			System.out.println("Warning: All players finished");

		PlayerState player = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

		placeBall(player.mBallX, player.mBallY, player.mBallZ);

		isBallInHole = false;
		isBallOnSand = false;
		isBallOnEscalator = false;

		currentPlayer = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);

		if (currentPlayer.mPlayerType == 1)
		{
			if (smVersusPlayCounter >= smCurrentRecording.length)
			{
				GolfCourse course = getCurrentCourse();
				CameraWaypoint holeWaypoint = (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints - 1);
				float x = holeWaypoint.mX;
				float z = holeWaypoint.mZ;
				// With the recording used up, the computer shoots straight at the hole
				// horizontally with 0.66 of the distance, so a ball 10 units away gets an impulse
				// of 6.6 toward it.
				double vx = x - currentPlayer.mBallX;
				double vz = z - currentPlayer.mBallZ;
				double d = Math.sqrt(vx * vx + vz * vz);
				vx /= d;
				vz /= d;
				double NETTSTRENGTH = 0.66D;
				smComputerImpulseX = (float)(NETTSTRENGTH * d * vx);
				smComputerImpulseY = 0;
				smComputerImpulseZ = (float)(NETTSTRENGTH * d * vz);
			}
			else
			{
				smComputerImpulseX = smCurrentRecording[smVersusPlayCounter++];
				smComputerImpulseY = smCurrentRecording[smVersusPlayCounter++];
				smComputerImpulseZ = smCurrentRecording[smVersusPlayCounter++];
				smPlayerWaitTimer = (int)smCurrentRecording[smVersusPlayCounter++];
			}
			mCurrentCourse.resetMovingObjects();
			// The computer is shown with the other character, and the human with the selected one.
			smEngine3d.setupCharacter(DCMinigolf3D.getCharacterIndex() == 0 ? 1 : 0);
		}
		else
			smEngine3d.setupCharacter(DCMinigolf3D.getCharacterIndex() == 0 ? 0 : 1);

		if (!mVersusMode.getPlayer(0).isDone && !mVersusMode.getPlayer(1).isDone)
			changeGameState(GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER);
		else
		{
			if (smVersusModeSwitchCameraAfterHoleIsMade)
				changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
			else
			{
				smVersusModeSwitchCameraAfterHoleIsMade = true;
				changeGameState(GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER);
			}
		}
	}

	private static int getNumberWidth(SpriteObject spr, int number)
	{
		spr.setAnimationFrame(number);
		CollisionBox box = spr.getCollisionBox(0);
		return box.getWidth();
	}

	/**
	 * x is the glyph's left edge. The glyph is drawn centred at x plus half its width, and the
	 * right edge is returned: a 20 pixel glyph at 17 is drawn at 27 and returns 37.
	 */
	private static int drawDigit(GraphicsGL g, int digit, SpriteObject font, int x, int y)
	{
		font.setAnimationFrame(digit);
		int w = getNumberWidth	(font, digit) >> 1;
		x += w;
		font.draw				(g, x, y);

		return (x + w);
	}

	/**
	 * Always draws two digits, with a leading 0 below 10: 7 draws 0 and 7, and 42 draws 4 and 2.
	 */
	private static int drawNumber(GraphicsGL g, int number, SpriteObject font, int x, int y)
	{
		if (number < 10)
			x = drawDigit(g, 0, font, x, y);
		else
			x = drawDigit(g, number / 10, font, x, y);

		x = drawDigit(g, number % 10, font, x, y);

		return x;
	}

	private static void drawParModeHud(GraphicsGL g)
	{
		int SHOT_X				= 43;
		int SHOT_Y				= 16;
		
		int PAR_X				= 50;
		int PAR_Y				= 36;

		SpriteObject shotSpr	= sm_hudShotSprite;
		SpriteObject shotNumSpr	= ResourceManager.getAnimation(114);

		shotSpr					.draw(g, SHOT_X, SHOT_Y);
		// The shot number shown is the next stroke, capped at frame 9.
		shotNumSpr				.setAnimationFrame(Math.min(smParDisplayNumber + 1, 9));
		shotNumSpr				.draw(g, SHOT_X + (shotSpr.getFrameWidth() >> 1) + (shotNumSpr.getWidth() >> 2), SHOT_Y);

		SpriteObject parSpr		= ResourceManager.getAnimation(110);
		SpriteObject parNumSpr	= ResourceManager.getAnimation(128);

		parSpr					.draw(g, PAR_X, PAR_Y);
		parNumSpr				.setAnimationFrame(smCurrentParScore);
		parNumSpr				.draw(g, PAR_X + (parSpr.getWidth() >> 1) + (parNumSpr.getWidth() >> 2), PAR_Y);
	}

	/**
	 * Shows the remaining time as seconds, glyph 10 and hundredths, so 12345 ms draws 12, glyph
	 * 10, then 34.
	 */
	private static void drawTimeAttackHud(GraphicsGL g)
	{
		int CLOCK_X	= 54;
		int CLOCK_Y	= 22;
		
		int NUMBER_X= 17;
		int x = NUMBER_X;

		SpriteObject clockSpr = ResourceManager.getAnimation(109);
		clockSpr.draw(g, CLOCK_X, CLOCK_Y);

		SpriteObject numbers = ResourceManager.getAnimation(129);

		int sec		= smTimeAttackTimer / 1000;
		int millis	= ((smTimeAttackTimer % 1000) / 10);

		x = drawNumber	(g, sec, numbers, x, 23);
		x = drawDigit	(g, 10, numbers, x, 23);
		x = drawNumber	(g, millis, numbers, x, 23);
	}

	private static void drawSkillModeHud(GraphicsGL g)
	{
		int HOLSTER_X	= 20;
		int HOLSTER_Y	= 20;

		SpriteObject holster	= ResourceManager.getAnimation(108);
		SpriteObject ball		= ResourceManager.getAnimation(107);
		holster					.setAnimationFrame(smCurrentParScore - 1);
		holster					.draw(g, HOLSTER_X, HOLSTER_Y);

		int numLeft = smCurrentParScore - smStrokeCount;
		for (int i = 0; i < numLeft; i++)
		{
			CollisionBox col = holster.getCollisionBox(i);
			int xpos = col.getX() + HOLSTER_X + (col.getWidth() >> 1);
			int ypos = col.getY() + HOLSTER_Y + (col.getHeight() >> 1);
			ball.draw(g, xpos, ypos);
		}
	}

	private static void drawVersusModeHud(GraphicsGL g)
	{
		int PLAYER_X				= 3;
		int PLAYER_Y				= 16;
		
		int SHOT_X				= 53;
		int SHOT_Y				= 39;

		// A negative player index, before the first turn, is shown as player 0.
		int playerIdx = Math.max(mVersusMode.mPlayerPlaying, 0);
		PlayerState currentPlayer = mVersusMode.getPlayer(playerIdx);

		int numShots = currentPlayer.mNumberOfHits;

		// Outside the debrief, the shot shown is the one about to be played.
		if (getGameState() != GAME_ENGINE_STATE_PLAY_DEBRIEF)
			numShots++;

		SpriteObject player;

		if (currentPlayer.mPlayerType == 0)
			player = sm_hudPlayer1Sprite;
		else
			player = sm_hudPlayer2Sprite;

		CollisionBox box	= player.getCollisionBox(0);
		player				.draw(g, PLAYER_X - box.getX(), PLAYER_Y);

		SpriteObject shotSpr	= sm_hudShotSprite;
		SpriteObject shotNumSpr	= ResourceManager.getAnimation(114);

		shotSpr					.draw(g, SHOT_X, SHOT_Y);
		shotNumSpr				.setAnimationFrame(Math.min(numShots,9));
		shotNumSpr				.draw(g, SHOT_X + (shotSpr.getFrameWidth() >> 1) + (shotNumSpr.getWidth() >> 2), SHOT_Y);
	}

	public static void setCurrentParScore(int par)
	{
		smCurrentParScore = par;
	}

	/**
	 * Coins needed to unlock the skill hole, compared against the collected count in IDLE.
	 */
	public static void setRequiredCoinNumber(int coins)
	{
		smSkillCurrentRequiredCoins = coins;
	}

	/**
	 * bonus is in milliseconds and is added straight to the clock.
	 */
	public static void extraTimePickedUp(int bonus)
	{
		smTimeAttackTimer += bonus;

        String text = Toolkit.getText(120);
		int y			= (Toolkit.getScreenHeight() >> 1) - 80;

		addAsyncText(text, 0, TEXT_TOKEN_BONUS_TIME, y, DCMinigolf3D.smFontHud);
		SoundManager.getInstance().playSound(ResourceIDs.RID_SND_TIMER_PICKUP);
	}

	/**
	 * The fire text appears only when the flag changes from off to on, not on every update the
	 * ball stays there.
	 */
	public static void setBallOnFirepit(boolean on)
	{
		boolean wasOnFirepit	= isBallOnFirepit;
		isBallOnFirepit			= on;

		if (!wasOnFirepit && isBallOnFirepit)
			setupBallOnFireText();
	}

	public static void setBallOnLaser(boolean on)
	{
		isBallOnLaser = on;
	}

	/**
	 * 25 levels per theme: 0..24, 25..49, 50..74, and 75 and up, so level 60 is theme 2.
	 */
	public static int getThemeForLevel(int level)
	{
		return level < 25 ? THEME_CAMELOT : level < 50 ? THEME_HORROR : level < 75 ? THEME_PIRATES : THEME_SPACE;
	}

	/**
	 * Returns the ARGB background colour for the theme, or 0 before a theme is loaded.
	 */
	public static int getGroundColor()
	{
        int color;
		
		switch(mCurrentTheme)
		{
			case THEME_CAMELOT: color = 0xff98D900;
                break;
			case THEME_HORROR: color = 0xff4F8E8B;
                break;
			case THEME_PIRATES: color = 0xff87FF39;
                break;
			case THEME_SPACE: color = 0xff031D30;
                break;
            default:
                color = 0;
                break;
		}

        return color;
    }

	/**
	 * Requires a loaded theme, because with mCurrentTheme at -1 the index is out of range.
	 */
	public static int getThemeMusic()
	{
		return GAME_MUSIC[mCurrentTheme];
	}

    public static int getCurrentTheme()
    {
        return mCurrentTheme;
    }

	/**
	 * Restarts the stars from (x, y) with reset counters; stopStarParticles, called by each
	 * resetGame, disables them again.
	 */
	public static void startStarParticles(int x, int y)
	{
		smStarParticles.setOrigin	(x, y, 0);
		smStarParticles.reset		();
		smStarParticles.restartCounters();
		smStarParticles.setEnabled	(true);
	}

	private static void stopStarParticles()
	{
		smStarParticles.reset		();
		smStarParticles.restartCounters();
		smStarParticles.setEnabled	(false);
	}

	public static void startFlash()
	{
		smFlashAlpha = 1.0f;
	}

    private static void stopFlash()
    {
        smFlashAlpha = 0.0f;
    }

	/**
	 * Keeps decreasing below 0; drawFlash ignores values of 0.1 and less.
	 */
	private static void updateFlash(int dt)
	{
		smFlashAlpha -= dt * 0.0015;
	}

	private static void drawFlash(GraphicsGL g)
	{
		if (smFlashAlpha > 0.1f)
            //Flash white
			g.fillRect(0, 0, GLRenderer		._width, GLRenderer		._height, 1.0f, 1.0f, 1.0f, smFlashAlpha);
	}

	private static void updateStarParticles(int dt)
	{
		smStarParticles.update(dt);
	}

	private static void drawStarParticles(GraphicsGL g)
	{
		smStarParticles.draw(g);
	}
}
