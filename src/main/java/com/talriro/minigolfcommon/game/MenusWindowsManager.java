/*
 * Builds and drives the game's menu screens as one static state machine. initMenus constructs
 * every group and textbox, resetState installs the main or in-game group as root, and update runs
 * each frame: it takes an event from the upsale overlay, a queued external event or the root, maps
 * it to a screen change, and returns a FLOW_STATE_ code for the caller to act on. All state is
 * static and shared: mGroups and mTextboxes hold the built screens, mRootComponent is the one
 * group drawn and fed input, and four music and sound buttons are relabelled together. initMenus
 * must run before any method that indexes mGroups or mTextboxes, since both arrays start null. In
 * free builds the upsale overlay is drawn above the root and, while it is on, takes pointer input
 * and keeps keys from the root.
 */
package com.talriro.minigolfcommon.game;

public class MenusWindowsManager
{
	/**
	 * Settings-menu music and sound buttons, set by makeSettingsMenu and kept so
	 * updateSettingOptions can rewrite their labels with the current on/off text.
	 */
	private static MenusButton 		mSFXSelectedOption = null;
	private static MenusButton 		mMusicSelectedOption = null;
	/**
	 * Matching pair of buttons in the pause menu, set by makePauseTextBox; updateSettingOptions
	 * writes all four, so both pairs must exist before it runs.
	 */
	private static MenusButton		mSFXSelectedOptionPause = null;
	private static MenusButton		mMusicSelectedOptionPause = null;
	
	public static MenusGroup 		mInGameMenus = new MenusGroup();
	
	// Main Menu Components
	public static MenusButtonScrollingGroup[] 	mGroups = null;
	/**
	 * Indices into mGroups. The values cover 0 to 9 with no gaps but are not declared in order
	 * (about is 5, language 6), so NUMBER_OF_GROUPS must stay one above the largest value.
	 */
	private static final int		GROUP_MAIN_MENU = 0;
	private static final int 		GROUP_INGAME_MENU = 1;
	private static final int 		GROUP_OPTIONS_MENU = 2;
	private static final int 		GROUP_INFO_MENU = 3;
	private static final int 		GROUP_SETTINGS_MENU = 4;
	private static final int 		GROUP_LANGUAGE_SELECTION = 6;
	private static final int 		GROUP_RESET_CONFIRMATION = 7;
	private static final int 		GROUP_ABOUT_MENU = 5;
	private static final int		GROUP_RESTART_CONFIRMATION = 8;
	private static final int 		GROUP_GO_TO_MENU_CONFIRMATION = 9;
	private static final int		NUMBER_OF_GROUPS = 10;
	
	/**
	 * Textbox slots; the builders and update index this array with literal numbers 1 to 7 rather
	 * than these names, so the literals and the names must agree.
	 */
	public static MenusTextbox[] 	mTextboxes = null;
	private static final int		NUMBER_OF_TEXTBOXES = 8;
	private static final int		TEXTBOX_SETTINGS = 1;
	private static final int		TEXTBOX_RESET_CONFIRMATION = 2;
	private static final int		TEXTBOX_PAUSE = 3;
	private static final int		TEXTBOX_LANGUAGES = 4;
	private static final int		TEXTBOX_EXIT_TO_MENU_CONFIRM = 5;
	private static final int		TEXTBOX_RESTART_CONFIRM = 6;
	private static final int		TEXTBOX_OPTIONS = 7;
	public static final int			TEXTBOX_COLOR = 0x3DFFFFFF;
	/**
	 * Colour given to every yes/no box built by makeNotificationTextBox.
	 */
	public static final int			TUTORIAL_TEXTBOX_COLOR = -2;
	public static final int			WINDOW_EVENT_FORCE_START_BONUS = 1040;
	
	/**
	 * The two states resetState acts on; any other value only clears the shared position lists.
	 */
	public static final int			STATE_MENU_MAIN_MENU = 0;
	public static final int			STATE_MENU_INGAME_MENU = 1;
	
	public static final int			LANG_EN		= 0;
	public static final int			LANG_FR		= 1;
	public static final int			LANG_IT		= 2;
	public static final int			LANG_DE		= 3;
	public static final int			LANG_ES		= 4;
	
	// GMG 2.0 icons control
	private static final boolean USE_GMG_2_0 = false;
	
	/**
	 * Sentinel for both the flow state returned by update and an empty mExternalEvent slot.
	 */
	public static final int FLOW_STATE_NO_EVENT 			= -1;
	/**
	 * One-slot queue filled by sendExternalEvent and drained by update; a second send before the
	 * next update overwrites the first.
	 */
	private static int mExternalEvent 						= -1;
	
	/**
	 * Codes returned by update so the caller can perform the screen transition; every other frame
	 * yields FLOW_STATE_NO_EVENT.
	 */
	public static final int	 FLOW_STATE_GO_TO_MAIN_MENU				= 0;
	public static final int	 FLOW_STATE_RESUME_FROM_PAUSE			= 1;
	public static final int  FLOW_STATE_RESTART_LEVEL				= 2;
	public static final int  FLOW_STATE_TUTORIAL_OK					= 3;
	public static final int  FLOW_STATE_GO_TO_HIGH_SCORES_SCREEN 	= 4;
	public static final int  FLOW_STATE_GO_TO_GAME 					= 5;
	public static final int  FLOW_STATE_GO_TO_TROPHY_SCREEN			= 6;
	
	/**
	 * Base for language events: the language button at index i fires 2000 + i, and update treats
	 * any event id of 2000 or more as a language pick.
	 */
	public static final int  WINDOW_EVENT_CHANGE_LANGUAGE			= 2000;
	public static final int  WINDOW_EVENT_CLOSE_LANGUAGE_BOX		= 1041;
	
	/**
	 * Event ids carried by buttons and matched in update's switch. They must stay distinct and
	 * below WINDOW_EVENT_CHANGE_LANGUAGE, or update would also treat them as language picks.
	 */
	private static final int WINDOW_EVENT_EXIT_TO_MENU_YES			= 1019;
	private static final int WINDOW_EVENT_EXIT_TO_MENU_NO			= 1020;
	private static final int WINDOW_EVENT_PAUSE_CONTINUE			= 1017;
	private static final int WINDOW_EVENT_PAUSE_EXIT_TO_MENU		= 1018;
	
	private static final int WINDOW_EVENT_GO_TO_GAME 				= 1000; 
	private static final int WINDOW_EVENT_GO_TO_OPTIONS_MENU 		= 1001;
	private static final int WINDOW_EVENT_GO_TO_SETTINGS_MENU		= 1002;
	private static final int WINDOW_EVENT_GO_TO_INFO_MENU			= 1003;
	private static final int WINDOW_EVENT_GO_TO_HIGH_SCORES_MENU	= 1004;
	private static final int WINDOW_EVENT_RETURN_TO_MAIN_MENU		= 1005;
	
	private static final int WINDOW_EVENT_RETURN_TO_OPTIONS_MENU	= 1006;
	private static final int WINDOW_EVENT_CHANGE_MUSIC_SETTING		= 1007;
	private static final int WINDOW_EVENT_CHANGE_SOUND_SETTING		= 1008;
	private static final int WINDOW_EVENT_OPEN_RESET_CONFIRMATION	= 1009;
	private static final int WINDOW_EVENT_OPEN_LANGUAGE				= 1010;
	
	private static final int WINDOW_EVENT_CLOSE_SETTINGS			= 1011;
	private static final int WINDOW_EVENT_RESET_CONFIRMATION_YES	= 1012;
	private static final int WINDOW_EVENT_RESET_CONFIRMATION_NO		= 1013;
	private static final int WINDOW_EVENT_MAP_BACK_TO_MAIN_MENU	= 1014;
	
	private static final int WINDOW_EVENT_TUTORIAL_MESSAGE_OK 		= 1025;
	private static final int WINDOW_EVENT_RACE_CRASH_RESTART_YES 	= 1023;
	private static final int WINDOW_EVENT_RACE_CRASH_RESTART_NO		= 1024;
	
	private static final int WINDOW_EVENT_GET_MORE_GAMES 			= 1030;
	private static final int WINDOW_EVENT_GET_PREMIUM 				= 1031;
	private static final int WINDOW_EVENT_OPEN_UPSALE 				= 1032;
	private static final int WINDOW_EVENT_CLOSE_UPSALE				= 1033;
	private static final int WINDOW_EVENT_PAUSE_RESTART 			= 1029;
	
	private static final int WINDOW_EVENT_SIGN_IN					= 1034;
	private static final int WINDOW_EVENT_REPLAY_BONUS_NO 			= 1036;
	
	private static final int WINDOW_EVENT_GO_TO_ABOUT_MENU			= 1042;
	private static final int WINDOW_EVENT_OPEN_MUSIC_PLAYER			= 1045;
	private static final int WINDOW_EVENT_RESTART_CONFIRM_YES		= 1046;
	private static final int WINDOW_EVENT_RESTART_CONFIRM_NO 		= 1047;
	private static final int WINDOW_EVENT_GO_TO_TROPHY_SCREEN 		= 1050;
	
	
	/**
	 * Vertical text border for most menu buttons; makeMainMenu also subtracts it from the button
	 * sprite height.
	 */
	private static final int MENU_BUTTONS_Y_OFFSET = 2;
	
	/**
	 * Created only when IS_FREE_VERSION is true, so every use checks for null first.
	 */
	public static        UpsaleScreen 	smUpsaleScreen 	= null;
	public static			  boolean 	smFlurryMenuSent = false;
	
	public static UpsaleScreen getUpsaleScreen() {
		return smUpsaleScreen;
	}
	
	private static MenusTextField smRestartText = null;
	private static MenusButton smRestartNo = null;
	
	/**
	 * Text id lists for the info and about screens, chosen on the first initMenus call for the
	 * build variant and reused on later rebuilds.
	 */
	private static int[] INFO_TEXTS = null;
	private static int[] ABOUT_TEXTS = null;
	
	/**
	 * Group currently drawn and receiving input. Null means no menu is active, and update then
	 * returns FLOW_STATE_NO_EVENT unless the upsale screen yields an event.
	 */
	private static MenusComponent mRootComponent;
	
	/**
	 * Evaluated once when the class loads; true for the lite build or the trial build.
	 */
	private static final boolean IS_FREE_VERSION = Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion();
	
	/**
	 * Clears the shared MenusGroup position lists, then installs the main or in-game group as root
	 * and resets and enters it. In free builds, going back to the main menu also resets the upsale
	 * screen. Requires initMenus to have filled mGroups.
	 */
	public static void resetState( int aNewState)
	{
		
		// i stays 0, so each pass removes the head of both lists until compPositionX is empty; an
		// empty list ends the loop at once.
		for( int i=0; i < MenusGroup.compPositionX.size(); )
		{
	    	if( MenusGroup.compPositionX.size() > 0 ) 
	    	{
   				MenusGroup.compPositionX.removeElementAt(i);
               	MenusGroup.compPositionY.removeElementAt(i);
	    	}
		}
		
		switch( aNewState )
		{
			case STATE_MENU_MAIN_MENU:
				if( IS_FREE_VERSION && smUpsaleScreen != null )
				{
					smUpsaleScreen.reset();
				}
				mRootComponent = mGroups[GROUP_MAIN_MENU];
				mRootComponent.reset();
				mGroups[GROUP_MAIN_MENU].enter();
			break;

			case STATE_MENU_INGAME_MENU:
				mRootComponent = mGroups[GROUP_INGAME_MENU];
				mRootComponent.reset();
				mGroups[GROUP_INGAME_MENU].enter();
			break;
		}
	}
	
	/**
	 * Logs a tracking event and shows the upsale overlay. smUpsaleScreen is built only in free
	 * builds, so callers must be running one.
	 */
	public static void openUpsaleScreen()
	{
		DCMinigolf3D.sendTrakcingEvent("IMINIGOLF_EVENT_UPSALE_MENU","INGAME",null,null);
		smUpsaleScreen.open();
	}
	
	/**
	 * Builds every menu group and textbox from scratch and replaces both arrays. Order matters:
	 * makeSettingsMenu also builds the language and reset-confirmation groups, and makeInGameMenu
	 * builds the pause box and the restart and exit-to-menu confirmations. After the two
	 * info-style screens are built, all ten groups exist.
	 */
	public static void initMenus()
	{
		mGroups = new MenusButtonScrollingGroup[ NUMBER_OF_GROUPS ];
		mTextboxes = new MenusTextbox[ NUMBER_OF_TEXTBOXES ]; 
		
		makeMainMenu(); 
		makeOptionsMenu();
		makeSettingsMenu();
		makeInGameMenu();
		
		// The id lists are fixed on the first call only. The lite check wins over the trial check,
		// and the three lists differ in which ids they include and in their order. The info screen
		// stacks the texts in the order given.
		if( INFO_TEXTS == null )
		{
			if( Statics.IPHONE_LITE_VERSION )
			{
				// order is important
				INFO_TEXTS = new int[]{ 19, 20, 21,
									    22, 
										24, 25, 31,
										32,
										35,
										33, 34,
										36,
										37,
										38
										};
			}
			else if( Toolkit.GetIsTrialVersion())
			{
				// order is important
				INFO_TEXTS = new int[]{ 19, 20, 21,
						   24, 25, 26,
						   31, 
						   32,
						   35,
						   33, 34,
						   36,
						   37,
						   38
						   };
			}
			else
			{
				// order is important
				INFO_TEXTS = new int[]{ 19, 20, 21,
									    23, 24, 25, 
		                                26, 27, 29, 
									    30, 28, 
									    31,
									    32,
									    35,
									    33, 34,
									    36,
									    37,
									    38
										};
				
			}
		}
		// The info and about screens share makeInfoMenu, which stacks the listed texts in a
		// scrolling box and adds a back button.
		makeInfoMenu( INFO_TEXTS,  GROUP_INFO_MENU );
		
		if( ABOUT_TEXTS == null )
		{
			if( Statics.IPHONE_LITE_VERSION )
			{
			 ABOUT_TEXTS = new int[] { 150, 149 };
			}
			else
			{
				 ABOUT_TEXTS = new int[] { 148, 149 };
			}
		}
		
		makeInfoMenu( ABOUT_TEXTS,  GROUP_ABOUT_MENU );
		
		// A new upsale screen is built on every call, so a rebuild through updateTexts replaces
		// the old one.
		if(IS_FREE_VERSION)
		{
			smUpsaleScreen = new UpsaleScreen();
			smUpsaleScreen.init(WINDOW_EVENT_GET_PREMIUM,WINDOW_EVENT_CLOSE_UPSALE);
		}
		
	}
	
	
	/**
	 * Builds the options screen. It holds a title, three centred buttons for settings, info and
	 * about stacked 40 pixels apart from y 70 (70, 110, 150), and a back button to the main menu.
	 * The box goes in mTextboxes[7] and in the options group.
	 */
	private static void makeOptionsMenu()
	{
		SpriteObject b = ResourceManager.getAnimation(90);
		
		mGroups[GROUP_OPTIONS_MENU] = new MenusButtonScrollingGroup();
		
		int SCREEN_WIDTH = Toolkit.getScreenWidth();
		int SCREEN_HEIGHT = Toolkit.getScreenHeight();
		
		MenusTextbox pauseTB1 = new MenusTextbox();
		
		MenusTextField title = new MenusTextField(30);
		title.setAlignment( 17 );
		title.setX( 0 );
		title.setY( 20 );
		title.setWidth( Toolkit.getScreenWidth() );
		title.setFont( DCMinigolf3D.smFontScorecardHeadline );
		title.setText( Toolkit.getText(6) );
		
		pauseTB1.addComponent(title);
		
		
		final int BUTTON_WIDTH 		= 200;
		final int BUTTON_SPACE		= 40;
		final int BUTTON_HEIGHT     = b.getHeight();
		
		int propWidth = 0;

		int initY   =	70;
		int currY   =   initY;
		
		MenusButton settingsButton    = new MenusButton();
		settingsButton.setGraphics 					( b );
		settingsButton.setText        				(  Toolkit.getText(158) );
		settingsButton.setEvent						( WINDOW_EVENT_GO_TO_SETTINGS_MENU );
		settingsButton.setWidth						(BUTTON_WIDTH);
		settingsButton.setHeight					(BUTTON_HEIGHT);
		settingsButton.setTextAlignment				(17);
		settingsButton.setButtonAlignment			(17);
		settingsButton.setTextYBorder				(MENU_BUTTONS_Y_OFFSET);
		settingsButton.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		settingsButton.setX							(SCREEN_WIDTH >> 1 );
		settingsButton.setY							(currY);
		
		currY += BUTTON_SPACE;
		
		pauseTB1.addComponent( settingsButton );
		
		MenusButton infoButton    = new MenusButton();
		infoButton.setGraphics 					( b );
		infoButton.setText        				(  Toolkit.getText(145) );
		infoButton.setEvent						( WINDOW_EVENT_GO_TO_INFO_MENU );
		infoButton.setWidth						(BUTTON_WIDTH);
		infoButton.setHeight					(BUTTON_HEIGHT);
		infoButton.setTextAlignment				(17);
		infoButton.setButtonAlignment			(17);
		infoButton.setTextYBorder				(MENU_BUTTONS_Y_OFFSET);
		infoButton.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		infoButton.setX							(SCREEN_WIDTH >> 1 );
		infoButton.setY							(currY);
		
		currY += BUTTON_SPACE;
		
		pauseTB1.addComponent( infoButton );
		
		MenusButton aboutButton    = new MenusButton();
		aboutButton.setGraphics 					( b );
		aboutButton.setText        				(  Toolkit.getText(146) );
		aboutButton.setEvent						( WINDOW_EVENT_GO_TO_ABOUT_MENU );
		aboutButton.setWidth						(BUTTON_WIDTH);
		aboutButton.setHeight					(BUTTON_HEIGHT);
		aboutButton.setTextAlignment				(17);
		aboutButton.setButtonAlignment			(17);
		aboutButton.setTextYBorder				(MENU_BUTTONS_Y_OFFSET);
		aboutButton.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		aboutButton.setX							(SCREEN_WIDTH >> 1 );
		aboutButton.setY							(currY);
		
		currY += BUTTON_SPACE;
		
		pauseTB1.addComponent( aboutButton );
		 
	
		//BACK BUTTON
		//--------------------------------------------------------------------------------
		b = ResourceManager.getAnimation(92);
		// Back button is sized to its label: width is the text width plus 30, placed at x 10 and
		// 30 pixels above the bottom edge. On a 320-pixel-high screen its y is 290; every
		// full-screen box repeats this layout.
		int BUTTON_HEIGHT_BACK = 42;
		
		propWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int offset = 30;
		
		MenusButton back = new MenusButton();
		back.setGraphics 					(b);
		back.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		back.setText						(Toolkit.getText(161));
		back.setEvent						(WINDOW_EVENT_RETURN_TO_MAIN_MENU);
		back.setWidth						(propWidth + offset);
		back.setHeight						(BUTTON_HEIGHT_BACK); 
		back.setTextAlignment				(33);
		back.setButtonAlignment				(20);
		// Text border works out to 30 - 11 = 19.
		back.setTextYBorder					(offset - 11);
		back.setX							(10);
		back.setY							(SCREEN_HEIGHT - offset);
		
		pauseTB1.addComponent(back);
		
		mTextboxes[7] = pauseTB1;
		mGroups[GROUP_OPTIONS_MENU].addComponent(pauseTB1);
	}
	
	
	/**
	 * The in-game group holds only the pause box; makePauseTextBox also builds the restart and
	 * exit-to-menu confirmation groups.
	 */
	private static void makeInGameMenu()
	{
		mGroups[GROUP_INGAME_MENU] = new MenusButtonScrollingGroup();
		makePauseTextBox();
	}
	
	 
	// ----------------------------------------------------------------------------
	// Main Menu Functions
	// ----------------------------------------------------------------------------
	private static void makeMainMenu()
	{
		
		// Buttons sit on collision boxes read from the background sprite: box 1 holds play, box 2
		// trophy, box 3 options, and boxes 4 and 5 the upsale and more-games buttons. Top buttons
		// are centred on their box, x + width/2, so a box at x 100 and 200 wide gives x 200, with
		// the top at the box's y.
		mGroups[GROUP_MAIN_MENU] = new MenusButtonScrollingGroup();
		
		SpriteObject spriteBackground = ResourceManager.getAnimation( 91 );
		SpriteObject sprite = ResourceManager.getAnimation( 69 );
		
		CollisionBox aux;
		
		final int BUTTON_WIDTH 			= 200;
		// Buttons are shorter than the sprite frame by MENU_BUTTONS_Y_OFFSET.
		final int BUTTON_HEIGHT     	= sprite.getHeight()- MENU_BUTTONS_Y_OFFSET;
		final int TEXT_INDENT			= 0;
		int spriteID;
		int eventID;
		
		
		spriteID = 70;
		eventID  = WINDOW_EVENT_GO_TO_GAME; 
		aux = spriteBackground.getCollisionBox(1);
		
		MenusButton playButton    = new MenusButton();
		playButton.setGraphics 					( ResourceManager.getAnimation( spriteID ) );
		playButton.setText        				( Toolkit.getText( 4 ) );
		playButton.setEvent						( eventID );
		playButton.setWidth						(BUTTON_WIDTH);
		playButton.setHeight					(BUTTON_HEIGHT);
		playButton.setTextAlignment				(17);
		playButton.setButtonAlignment			(17);
		playButton.setTextYBorder				(MENU_BUTTONS_Y_OFFSET);
		playButton.setTextXBorder				(TEXT_INDENT);
		
		
		playButton.setX							(aux.getX() + aux.getWidth() / 2);
		playButton.setY							(aux.getY());
		mGroups[GROUP_MAIN_MENU].addButton		(playButton,0, 0);
		
		// The lite build gets no trophy button.
		if(!Statics.IPHONE_LITE_VERSION)
		{
			eventID  = WINDOW_EVENT_GO_TO_TROPHY_SCREEN;
			aux = spriteBackground.getCollisionBox(2);
			
			MenusButton trophyButton    = new MenusButton();
			trophyButton.setGraphics 		( sprite );
			trophyButton.setText        	( Toolkit.getText( 5 ) );
			trophyButton.setEvent			( eventID );
			trophyButton.setWidth			( BUTTON_WIDTH  );
			trophyButton.setHeight			( BUTTON_HEIGHT );
			trophyButton.setTextAlignment	( 17 );
			trophyButton.setButtonAlignment	( 17 );
			trophyButton.setTextYBorder		( MENU_BUTTONS_Y_OFFSET );
			trophyButton.setTextXBorder		( TEXT_INDENT );
			
			trophyButton.setX				( aux.getX() + aux.getWidth() / 2 );
			trophyButton.setY				( aux.getY());
			
			mGroups[GROUP_MAIN_MENU].addButton(trophyButton,0, 0);
		}
		
		
		// In the lite build the options button moves up to box 2's y, the slot the trophy button
		// would fill, while still taking its x from box 3.
		int infoY = 0;
		if( Statics.IPHONE_LITE_VERSION )
		{
			infoY = spriteBackground.getCollisionBox(2).getY();
		}
		else
		{
			infoY = spriteBackground.getCollisionBox(3).getY();
		}
		
		aux = spriteBackground.getCollisionBox(3);
		MenusButton infoButton    = new MenusButton();
		infoButton.setGraphics 		( sprite );
		infoButton.setText        	(  Toolkit.getText( 6 ) );
		infoButton.setEvent			( WINDOW_EVENT_GO_TO_OPTIONS_MENU );
		infoButton.setWidth			( BUTTON_WIDTH  );
		infoButton.setHeight		( BUTTON_HEIGHT );
		infoButton.setTextAlignment	( 17 );
		infoButton.setButtonAlignment	( 17 );
		infoButton.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		infoButton.setTextXBorder	(TEXT_INDENT);
		
		infoButton.setX				( aux.getX() + aux.getWidth() / 2 );
		infoButton.setY				( infoY);
		
		mGroups[GROUP_MAIN_MENU].addButton(infoButton,0, 0);
		
		
		sprite = ResourceManager.getAnimation( 90 );
		int BUTTON_HEIGHT2 = sprite.getHeight();
		
		// Trial builds shift the two bottom buttons down by 12 + 2 * (-3) = 6 pixels from their
		// boxes; other builds shift them by 0.
		int yOffset = 0;
		 if( Toolkit.GetIsTrialVersion()) 
		 {
			 yOffset = 12;
		 }
		 int yGMG =  0;
		 if( Toolkit.GetIsTrialVersion()) 
		 {
			yGMG =  -3;
		 }
		
		
		// The upsale button exists only in lite or trial builds. It is placed at the right edge of
		// box 4 and fires WINDOW_EVENT_OPEN_UPSALE, which update turns into opening the overlay.
		if( Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion() )
		{
			aux = spriteBackground.getCollisionBox(4);
			
			MenusButton moreGames3    = new MenusButton();
			moreGames3.setGraphics 		( sprite );
			moreGames3.setText        	( Toolkit.getText(153));
			moreGames3.setEvent			( WINDOW_EVENT_OPEN_UPSALE );
			moreGames3.setWidth			( BUTTON_WIDTH  );
			moreGames3.setHeight		( BUTTON_HEIGHT2 );
			moreGames3.setTextAlignment	( 17 );
			moreGames3.setButtonAlignment	( 24 );
			moreGames3.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
			moreGames3.setTextXBorder(TEXT_INDENT);
			
			moreGames3.setX ( aux.getX() + aux.getWidth() );
			
            int BUTTON_HEIGHT3 = spriteBackground.getCollisionBox(5).getY() - (spriteBackground.getCollisionBox(4).getY() + BUTTON_HEIGHT2);
			
			moreGames3.setY(aux.getY() + yOffset + (yGMG*2));
			moreGames3.setFont(DCMinigolf3D.smChallengeFontHeavy);
			mGroups[GROUP_MAIN_MENU].addButton(moreGames3,0, 0);
		}
		
		// The more-games button is added in every build and placed at the right edge of box 5.
		aux = spriteBackground.getCollisionBox(5);
		
		MenusButton gmgButton    = new MenusButton();
		gmgButton.setGraphics 		( sprite );
		gmgButton.setText        	( Toolkit.getText(164) );
		gmgButton.setEvent			( WINDOW_EVENT_GET_MORE_GAMES );
		gmgButton.setWidth			( BUTTON_WIDTH  );
		gmgButton.setHeight			( BUTTON_HEIGHT2 );
		gmgButton.setTextAlignment	( 17 );
		gmgButton.setButtonAlignment	( 24 );
		gmgButton.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		gmgButton.setTextXBorder(TEXT_INDENT);
		
		gmgButton.setX				( aux.getX() + aux.getWidth());
		gmgButton.setY				(aux.getY() + yOffset + (yGMG*2) );
		gmgButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		mGroups[GROUP_MAIN_MENU].addButton(gmgButton,0, 0);
		
	}
		
	/**
	 * Builds the full-screen language list. It adds one button per entry of
	 * Toolkit.getLanguageDescriptions, labelled with the entry's first string and stacked 40
	 * pixels apart from y 70, then a back button that closes the box. The box is stored in
	 * mTextboxes[4] and in GROUP_LANGUAGE_SELECTION.
	 */
	private static void makeLanguagesTextBox()
	{
		SpriteObject b = ResourceManager.getAnimation(90);
		mGroups[GROUP_LANGUAGE_SELECTION] = new MenusButtonScrollingGroup();
		
		int SCREEN_WIDTH = Toolkit.getScreenWidth();
		int SCREEN_HEIGHT = Toolkit.getScreenHeight();
		
		MenusTextbox pauseTB = new MenusTextbox();
		pauseTB.setX(0);
		pauseTB.setY(0);
		pauseTB.setWidth(SCREEN_WIDTH);
		pauseTB.setHeight(SCREEN_HEIGHT);
		pauseTB.setColor(-1);
		pauseTB.setSprite(null);
		
		final int BUTTON_WIDTH 		= 200;
		final int BUTTON_SPACE		= 40;
		final int BUTTON_HEIGHT     = b.getHeight();
		
		int propWidth = 0;
		
		int initY   =	70;
		int currY   =   initY;

		
		MenusTextField title = new MenusTextField();
		title.setX( 0 );
		title.setY( 20 );
		title.setWidth( Toolkit.getScreenWidth() );
		title.setAlignment( 17 );
		title.setFont( DCMinigolf3D.smFontScorecardHeadline );
		title.setText( Toolkit.getText(8) );

		pauseTB.addComponent(title);

		
		String[][] languages = Toolkit.getLanguageDescriptions();
		int numberOfLanguages = languages.length;
		
		int i;
		String languageDescription;
		// Button i fires 2000 + i, so the fourth entry (i = 3) yields event 2003, which update
		// turns back into index 3. The index passed on is the entry's position in this array.
		for( i=0; i < numberOfLanguages; i++ )
		{
			languageDescription = languages[i][0];
			
			MenusButton elem    = new MenusButton();
			elem.setText        ( languageDescription );
			elem.setWidth		( BUTTON_WIDTH  );
			elem.setHeight		( BUTTON_HEIGHT );
			elem.setTextAlignment	( 17 );
			elem.setButtonAlignment	( 17 );
			elem.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
			elem.setFont			( DCMinigolf3D.smChallengeFontHeavy );
			elem.setX				( SCREEN_WIDTH >> 1 );
			elem.setY				( currY );
			currY += BUTTON_SPACE;
			elem.setGraphics 			( b );
			elem.setEvent				( WINDOW_EVENT_CHANGE_LANGUAGE + i );
			pauseTB.addComponent		( elem );
		}
		
		b = ResourceManager.getAnimation(92);
		int BUTTON_HEIGHT_BACK = 42;
		propWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int offset = 30;
					
		MenusButton back = new MenusButton();
		back.setGraphics 					(b);
		back.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		back.setText						(Toolkit.getText(161));
		back.setEvent						(WINDOW_EVENT_CLOSE_LANGUAGE_BOX);
		back.setWidth						(propWidth + offset);
		back.setHeight						(BUTTON_HEIGHT_BACK); 
		back.setTextAlignment				(33);
		back.setButtonAlignment				(20);
		back.setTextYBorder					(offset - 11);
		back.setX							(10);
		back.setY							(SCREEN_HEIGHT - offset);
		

		pauseTB.addComponent(back);
		
		mTextboxes[4] = pauseTB;
		mGroups[GROUP_LANGUAGE_SELECTION].addComponent( pauseTB );
		
	}
	
	
	/**
	 * Builds the settings screen: title, music and sound toggles kept for relabelling, reset and
	 * language buttons, an optional music-player button, and a back button to the options menu.
	 * Afterwards it builds the language box and the reset-confirmation dialog. update handles that
	 * dialog's yes and no events.
	 */
	private static void makeSettingsMenu()
	{
	
		
		SpriteObject b = ResourceManager.getAnimation(90);
		
		mGroups[GROUP_SETTINGS_MENU] = new MenusButtonScrollingGroup();
		
		// Read once here; the music-player button is built only when the flag is true at build
		// time.
		boolean addOpen30ORLaterButton = showMusicPlayerOption();
		int SCREEN_WIDTH = Toolkit.getScreenWidth();
		int SCREEN_HEIGHT = Toolkit.getScreenHeight();
		
		MenusTextbox pauseTB = new MenusTextbox();
		pauseTB.setX(0);
		pauseTB.setY(0);
		pauseTB.setWidth(SCREEN_WIDTH);
		pauseTB.setHeight(SCREEN_HEIGHT);
		pauseTB.setColor(-1);
		pauseTB.setSprite(null);
		
		final int BUTTON_WIDTH 		= 200;
		final int BUTTON_SPACE		= 40;
		final int BUTTON_HEIGHT     = b.getHeight();
		
		int propWidth = 0;
		
		int initY   =	70;
		int currY   =   initY;

		
		MenusTextField title = new MenusTextField(30);
		title.setX( 0 );
		title.setY( 20 );
		title.setWidth( Toolkit.getScreenWidth() );
		title.setAlignment( 17 );
		title.setFont( DCMinigolf3D.smFontScorecardHeadline );
		title.setText( Toolkit.getText(7) );

		pauseTB.addComponent(title);
		
		MenusButton music         = new MenusButton();
		music.setText        	( Toolkit.getText(159) );
		music.setWidth			( BUTTON_WIDTH  );
		music.setHeight			( BUTTON_HEIGHT );
		music.setTextAlignment	( 17 );
		music.setButtonAlignment	( 17 );
		music.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		music.setFont			( DCMinigolf3D.smChallengeFontHeavy );
		music.setX				( SCREEN_WIDTH >> 1 );
		music.setY				( currY );
		
		currY += BUTTON_SPACE;
		
		music.setGraphics 			( b );
		music.setEvent				( WINDOW_EVENT_CHANGE_MUSIC_SETTING );
		music.setActivateSound		( ResourceIDs.RID_INVALID);
		
		pauseTB.addComponent		( music );
		// Labels hold only the item name at this point; updateSettingOptions appends the yes or no
		// state when the settings or pause screen opens.
		mMusicSelectedOption = music;
	
		
		MenusButton sfx = new MenusButton();
		sfx.setText ( Toolkit.getText(155) );
		sfx.setWidth	( BUTTON_WIDTH  );
		sfx.setHeight		( BUTTON_HEIGHT );
		sfx.setTextAlignment	( 17 );
		sfx.setButtonAlignment	( 17 );
		sfx.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		sfx.setFont			( DCMinigolf3D.smChallengeFontHeavy );
		sfx.setX				( SCREEN_WIDTH >> 1 );
		sfx.setY				( currY );
		
		currY += BUTTON_SPACE;
		
		sfx.setGraphics ( b );
		sfx.setEvent				( WINDOW_EVENT_CHANGE_SOUND_SETTING );
		sfx.setActivateSound(ResourceIDs.RID_INVALID);
		
		pauseTB.addComponent		( sfx ); 
		mSFXSelectedOption = sfx;
		
		MenusButton y2    = new MenusButton();
		y2.setText        	( Toolkit.getText(17) );
		y2.setWidth		( BUTTON_WIDTH  );
		y2.setHeight		( BUTTON_HEIGHT );
		y2.setTextAlignment	( 17 );
		y2.setButtonAlignment	( 17 );
		y2.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		y2.setFont		( DCMinigolf3D.smChallengeFontHeavy );
		y2.setX				( SCREEN_WIDTH >> 1 );
		y2.setY  			( currY );
		
		currY += BUTTON_SPACE;
		
		y2.setGraphics ( b );
		y2.setEvent		( WINDOW_EVENT_OPEN_RESET_CONFIRMATION );
		
		pauseTB.addComponent( y2 );
		
		MenusButton language    = new MenusButton();
		language.setText        	( Toolkit.getText(144) );
		language.setWidth			( BUTTON_WIDTH  );
		language.setHeight			( BUTTON_HEIGHT );
		language.setTextAlignment	( 17 );
		language.setButtonAlignment	( 17 );
		language.setTextYBorder		( MENU_BUTTONS_Y_OFFSET );
		language.setFont			( DCMinigolf3D.smChallengeFontHeavy );
		language.setX				( SCREEN_WIDTH >> 1 );
		language.setY				( currY );
		
		currY += BUTTON_SPACE;
		
		language.setGraphics 			( b );
		language.setEvent				( WINDOW_EVENT_OPEN_LANGUAGE );
		
		
		pauseTB.addComponent		( language );
		
		// When present it lands at y 230, below the language button; the back button's position
		// does not depend on it.
		if(addOpen30ORLaterButton)
		{
			
			MenusButton lateGen    = new MenusButton();
			lateGen.setText        	( Toolkit.getText(3) );
			lateGen.setWidth			( BUTTON_WIDTH  );
			lateGen.setHeight			( BUTTON_HEIGHT );
			lateGen.setTextAlignment	( 17 );
			lateGen.setButtonAlignment	( 17 );
			lateGen.setTextYBorder		( MENU_BUTTONS_Y_OFFSET );
			lateGen.setFont			( DCMinigolf3D.smChallengeFontHeavy );
			lateGen.setX				( SCREEN_WIDTH >> 1 );
			lateGen.setY				( currY );
			
			currY += BUTTON_SPACE;
			
			lateGen.setGraphics 			( b );
			lateGen.setEvent				( WINDOW_EVENT_OPEN_MUSIC_PLAYER );
			lateGen.setActivateSound(ResourceIDs.RID_INVALID);
			
			pauseTB.addComponent		( lateGen );
		}
		
		//BACK BUTTON
		//--------------------------------------------------------------------------------
		b = ResourceManager.getAnimation(92);
		int BUTTON_HEIGHT_BACK = 42;
		
		propWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int offset = 30;
		
		MenusButton back = new MenusButton();
		back.setGraphics 					(b);
		back.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		back.setText						(Toolkit.getText(161));
		back.setEvent						(WINDOW_EVENT_RETURN_TO_OPTIONS_MENU);
		back.setWidth						(propWidth + offset);
		back.setHeight						(BUTTON_HEIGHT_BACK); 
		back.setTextAlignment				(33);
		back.setButtonAlignment				(20);
		back.setTextYBorder					(offset - 11);
		back.setX							(10);
		back.setY							(SCREEN_HEIGHT - offset);
		
		pauseTB.addComponent(back);
	
		// Slot 1 is the box that update closes and reopens when moving to and from the language
		// and reset screens.
		mTextboxes[1] = pauseTB;
		mGroups[GROUP_SETTINGS_MENU].addComponent(pauseTB);
		
		// The language and reset-confirmation groups are built here rather than in initMenus, so
		// they exist only after this call.
		makeLanguagesTextBox();
		makeNotificationTextBox( Toolkit.getText(16),2,GROUP_RESET_CONFIRMATION, WINDOW_EVENT_RESET_CONFIRMATION_YES, WINDOW_EVENT_RESET_CONFIRMATION_NO );
		
	}
	
	/**
	 * Builds a centred yes/no dialog with one text field. It stores the dialog in
	 * mTextboxes[aTextboxIndex] and in a fresh group at aGroupIndex, and wires the two buttons to
	 * the given events. For the restart group it also keeps the text field and the No button so
	 * updateRestartBoxText can change them later.
	 */
	private static void makeNotificationTextBox(String aTextToShow, int aTextboxIndex, int aGroupIndex, int aYesEventIndex, int aNoEventIndex)
	{
		mGroups[aGroupIndex] = new MenusButtonScrollingGroup();
		
		final int BUTTON_HEIGHT = 37;
		final int BOX_WIDTH = 260;
		
		final int LEVEL_SCROLLING_AREA_WIDTH = 300;
		
        final int SCREEN_WIDTH = Toolkit.getScreenWidth();
        final int SCREEN_HEIGHT = Toolkit.getScreenHeight();
        
		SpriteObject spriteBox = ResourceManager.getAnimation( 77 );
		spriteBox.setAnimationFrame(0);
		
		CollisionBox boxHelper = spriteBox.getCollisionBox(0);
		int boxCornerHeight = boxHelper.getHeight();
		
    	int boxH = 0;
    	
    	// Text starts below the height of sprite 78 plus 5 pixels; the corner height of sprite 77
    	// is then subtracted to place it inside the frame.
    	int textOffset = ResourceManager.getAnimation( 78 ).getHeight() + 5;
		MenusTextbox textBox = new MenusNotificationTextbox();
		
		textBox.setColor(TUTORIAL_TEXTBOX_COLOR);
		textBox.setSprite( spriteBox );
		
		final int TEXT_INDENT = 20;
	
		MenusTextField t = new MenusTextField();
		t.setAlignment	( 17 );
		t.setX			( -TEXT_INDENT );
		t.setY			( textOffset - boxCornerHeight );
		t.setWidth		( LEVEL_SCROLLING_AREA_WIDTH );
		
		t.setFont		( DCMinigolf3D.smLightTextFont );
		t.setText		( aTextToShow );
	
		textBox.addComponent( t );
		
		// Box height follows the wrapped text: textOffset plus the field's height, less 20. For
		// example, an offset of 40 and text 60 high give 80.
		boxH = textOffset + t.getHeight();
		

		boxH -= 20;
		
		// Centres the 260-wide box: on a 480-wide screen x is 240 - 130 = 110, and y centres boxH
		// against the screen height the same way.
		int boxX = (SCREEN_WIDTH >> 1) - (BOX_WIDTH >> 1);
		int boxY = (SCREEN_HEIGHT >> 1) - (boxH >> 1);
		
		
		textBox.setX( boxX );
		textBox.setY( boxY );
		textBox.setWidth( BOX_WIDTH );
		textBox.setHeight( boxH );
		
		// --------------
		int origX = -30;
		// Both buttons sit below the box at its height plus the corner height. Yes is at x -30,
		// left of the box's left edge; No is at 260 + 30 = 290, past its right edge. Each is
		// aligned by its own alignment value.
		int origY = boxCornerHeight;
		
		MenusButton setButton = new MenusButton();
		setButton.setGraphics (ResourceManager.getAnimation(92));
		setButton.setText( Toolkit.getText(160) );
		setButton.setX(origX);
		setButton.setY(textBox.getHeight() + origY);
		
		setButton.setWidth(100);
		setButton.setHeight(BUTTON_HEIGHT);
		setButton.setTextYBorder(13);
		setButton.setFont( DCMinigolf3D.smChallengeFontHeavy );
		setButton.setButtonAlignment(36);
		setButton.setTextAlignment(33);
		
		setButton.setEvent( aYesEventIndex );
		
		textBox.addComponent(setButton);
		
		setButton = new MenusButton();
		setButton.setGraphics (ResourceManager.getAnimation(92));
		setButton.setText( Toolkit.getText(162) );
		
		setButton.setX(textBox.getWidth() - origX);
		setButton.setY(textBox.getHeight() + origY);
		setButton.setWidth(100);
		setButton.setHeight(BUTTON_HEIGHT);
		setButton.setTextYBorder(13);
		
		setButton.setButtonAlignment(40);
		setButton.setTextAlignment(33);
		setButton.setFont( DCMinigolf3D.smChallengeFontHeavy );
		setButton.setEvent( aNoEventIndex );
		textBox.addComponent(setButton);
		// setButton now refers to the No button, whose event updateRestartBoxText later replaces.
		if( aGroupIndex == GROUP_RESTART_CONFIRMATION )
		{
			smRestartText = t;
			smRestartNo = setButton;
		}
		
		// ---------------------------------------------------------------------------
		
		mTextboxes[aTextboxIndex] = textBox;
		mGroups[aGroupIndex].addComponent(textBox);
	}
		
	
	/**
	 * Builds a scrolling text screen with one field per text id, plus a back button to the options
	 * menu. The 380x237 box is centred and drawn 10 pixels above its frame. On a 480x320 screen x
	 * is 240 - 190 = 50, y is 160 - 118 - 10 = 32, and the box y is 42.
	 */
	private static void makeInfoMenu( int[] TEXTS, int aGroupIndex )
	{
		mGroups[aGroupIndex] = new MenusButtonScrollingGroup();
		
		final int BOX_WIDTH = 380;
		final int BOX_HEIGHT = 237;
    	
    	// ---------------------------------------------------------------------------
		MenusScrollingTextbox textBox = new MenusScrollingTextbox();
		textBox.setScrollingOffsetX(25);
		textBox.setScrollingOffsetY(0);
	
		textBox.setX( (Toolkit.getScreenWidth() >> 1) - (BOX_WIDTH >> 1) );
		textBox.setY( (Toolkit.getScreenHeight() >> 1) - (BOX_HEIGHT>>1) -10 );
		
		textBox.setBoxY( (Toolkit.getScreenHeight() >> 1) - (BOX_HEIGHT>>1) );
		textBox.setWidth( BOX_WIDTH );
		textBox.setHeight( BOX_HEIGHT );
		textBox.setColor(-1);
		textBox.setSprite( ResourceManager.getAnimation(73) );
	
		int offxSprite = textBox.getCornerWidth();
		
		int rightOffset = 20;
		int upOffset = 20;
		
		
		textBox.setAreaOffset( rightOffset, upOffset );
		
		int yOffset = 0; //THE STEP BY STEP Y COORD OF TEXT
	
		// ===========================================================================
		//TEXTS
		// The order of the text elements is important, as they are specified on the TEXTS array
		// ===========================================================================
		
		for (int i = 0; i < TEXTS.length; i++)
		{
			// Each field is placed at the running yOffset and moves it down by its height plus 10.
			// Fields 40 and 60 high land at 0 and 50 and leave yOffset at 120, which becomes the
			// scrolling area height.
			MenusTextField t = new MenusTextField();
			t.setFont	( DCMinigolf3D.smLightTextFont );
			
			String s = Toolkit.getText (TEXTS[i]);
			
		
			// Rewrites the first occurrence of one fixed substring with another; indexOf finds
			// only that one, so later occurrences stay as they are.
			String oldLink = "support-iphone@mobile-games.example";
            String newLink = "support@mobile-games.example";
           
            int startIndex = s.indexOf(oldLink);
            
            if (startIndex != -1)
            {
                 String firstPart = s.substring(0,startIndex);
                 String otherPart = s.substring(startIndex+oldLink.length());
                    
                 s = firstPart+newLink+otherPart;
            }
     
            //Add in the "Free" in trial version:
            if(Toolkit.GetIsTrialVersion())
            {
            	// In trial builds the first occurrence of the title gets a suffix; as above, only
            	// that occurrence changes.
            	oldLink = "3D Mini Golf Challenge";
            	newLink = "3D Mini Golf Challenge FREE";
			           
            	startIndex = s.indexOf(oldLink);
			            
            	if (startIndex != -1)
            	{
            		 String firstPart = s.substring(0,startIndex);
            		 String otherPart = s.substring(startIndex+oldLink.length());
            			    
            		 s = firstPart+newLink+otherPart;
            	}
            }
            
			// show the version in the about menu
            if( (TEXTS[i] == 148) || (TEXTS[i] == 150))
            {
            	// Texts 148 and 150 carry a parameter that is filled with the wrapper's version
            	// number; the following replace changes every occurrence of its literal, not just
            	// the first.
            	s = Toolkit.replaceParameters(s,new String[]{iWrapper.getVersionNumber()});
            	s = s.replace("2011", "2011 - 2012");
            }
			
			t.setText( s );
			
			// Fields span the scrolling area width and start at the sprite corner width to the
			// left, moved right by the 20-pixel area offset.
			t.setX( -offxSprite + rightOffset );
			t.setY( yOffset );
			t.setWidth( textBox.getScrollingAreaW() );
			
			t.setAlignment( 17 );
			t.setLineSpacing( -4 );
			
			yOffset += t.getHeight() + 10;
			
			textBox.addComponent( t );
		}
		
		// Set only after the loop, because the height is the summed yOffset of all fields.
		textBox.setScrollingAreaHeight( yOffset );
		mGroups[aGroupIndex].addComponent(textBox);	
		
		SpriteObject b = ResourceManager.getAnimation(92);
		int BUTTON_HEIGHT = 42;
		
		int propWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int offset = 30;
					
		MenusButton back = new MenusButton();
		back.setGraphics 					(b);
		back.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		back.setText						(Toolkit.getText(161));
		back.setEvent						(WINDOW_EVENT_RETURN_TO_OPTIONS_MENU);
		back.setWidth						(propWidth + offset);
		back.setHeight						(BUTTON_HEIGHT); 
		back.setTextAlignment				(33);
		back.setButtonAlignment				(20);
		back.setTextYBorder					(offset - 11);
		back.setX							(10);
		back.setY							(Toolkit.getScreenHeight() - offset);
		
		
		// The back button is added to the group beside the scrolling box, not inside it.
		mGroups[aGroupIndex].addComponent(back);
	
		
		
	}
	
	/**
	 * Builds the full-screen pause box: restart, music and sound toggles, an optional music-player
	 * button, exit to menu, and a back button that resumes play. Buttons stack 40 pixels apart
	 * from y 70, so exit lands at 190 without the music-player button and 230 with it. It fills
	 * mTextboxes[3], then builds the restart confirmation (slot 6) and the exit-to-menu
	 * confirmation (slot 5).
	 */
	private static void makePauseTextBox()
	{
		SpriteObject b = ResourceManager.getAnimation(90);
	
		
		boolean addGen = showMusicPlayerOption();
		int SCREEN_WIDTH = Toolkit.getScreenWidth();
		int SCREEN_HEIGHT = Toolkit.getScreenHeight();
		
		MenusTextbox pauseTB = new MenusTextbox();
		pauseTB.setX(0);
		pauseTB.setY(0);
		pauseTB.setWidth(SCREEN_WIDTH);
		pauseTB.setHeight(SCREEN_HEIGHT);
		pauseTB.setColor(-1);
		pauseTB.setSprite(null);
		
		final int BUTTON_WIDTH 		= 200;
		final int BUTTON_SPACE		= 40;
		final int BUTTON_HEIGHT     = b.getHeight();
		
		int propWidth = 0;
		
		int initY   =	70;
		int currY   =   initY;
		
		
		MenusTextField title = new MenusTextField(30);
		title.setX( 0 );
		title.setY( 20 );
		title.setWidth( Toolkit.getScreenWidth() );
		title.setAlignment( 17 );
		title.setFont( DCMinigolf3D.smFontScorecardHeadline );
		title.setText( Toolkit.getText(10) );

		pauseTB.addComponent(title);
		
	
		MenusButton restart    = new MenusButton();
		restart.setText        	( Toolkit.getText(15) );
		restart.setWidth			( BUTTON_WIDTH  );
		restart.setHeight			( BUTTON_HEIGHT );
		restart.setTextAlignment	( 17 );
		restart.setButtonAlignment	( 17 );
		restart.setTextYBorder		( MENU_BUTTONS_Y_OFFSET );
		restart.setFont			( DCMinigolf3D.smChallengeFontHeavy );
		restart.setX				( SCREEN_WIDTH >> 1 );
		restart.setY				( currY );
		
		currY += BUTTON_SPACE;
		
		restart.setGraphics 			( b );
		restart.setEvent				( WINDOW_EVENT_PAUSE_RESTART );
		
		
		pauseTB.addComponent		( restart );
		
		MenusButton music         = new MenusButton();
		music.setText        	( Toolkit.getText(159) );
		music.setWidth			( BUTTON_WIDTH  );
		music.setHeight			( BUTTON_HEIGHT );
		music.setTextAlignment	( 17 );
		music.setButtonAlignment	( 17 );
		music.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		music.setFont			( DCMinigolf3D.smChallengeFontHeavy );
		music.setX				( SCREEN_WIDTH >> 1 );
		music.setY				( currY );
		
		currY += BUTTON_SPACE;
		
		music.setGraphics 			( b );
		music.setEvent				( WINDOW_EVENT_CHANGE_MUSIC_SETTING );
		music.setActivateSound(ResourceIDs.RID_INVALID);
		
		pauseTB.addComponent		( music );
	
		// Kept so updateSettingOptions relabels it together with the settings-menu copy.
		mMusicSelectedOptionPause = music;
		
		MenusButton sfx = new MenusButton();
		sfx.setText ( Toolkit.getText(155) );
		sfx.setWidth	( BUTTON_WIDTH  );
		sfx.setHeight		( BUTTON_HEIGHT );
		sfx.setTextAlignment	( 17 );
		sfx.setButtonAlignment	( 17 );
		sfx.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		sfx.setFont			( DCMinigolf3D.smChallengeFontHeavy );
		sfx.setX				( SCREEN_WIDTH >> 1 );
		sfx.setY				( currY );
		
		currY += ( BUTTON_SPACE );
		
		sfx.setGraphics ( b );
		sfx.setEvent				( WINDOW_EVENT_CHANGE_SOUND_SETTING );
		sfx.setActivateSound(ResourceIDs.RID_INVALID);
		
		pauseTB.addComponent		( sfx ); 
		mSFXSelectedOptionPause = sfx;
		
		
		if(addGen)
		{
			MenusButton lateGen    = new MenusButton();
			lateGen.setText        	( Toolkit.getText(3) );
			lateGen.setWidth			( BUTTON_WIDTH  );
			lateGen.setHeight			( BUTTON_HEIGHT );
			lateGen.setTextAlignment	( 17 );
			lateGen.setButtonAlignment	( 17 );
			lateGen.setTextYBorder		( MENU_BUTTONS_Y_OFFSET );
			lateGen.setFont			( DCMinigolf3D.smChallengeFontHeavy );
			lateGen.setX				( SCREEN_WIDTH >> 1 );
			lateGen.setY				( currY );
			
			currY += ( BUTTON_SPACE );
			
			lateGen.setGraphics 			( b );
			lateGen.setEvent				( WINDOW_EVENT_OPEN_MUSIC_PLAYER );
			lateGen.setActivateSound(ResourceIDs.RID_INVALID);
			
			pauseTB.addComponent		( lateGen );
		}
		
		MenusButton y2    = new MenusButton();
		y2.setText        	( Toolkit.getText(141) );
		y2.setWidth		( BUTTON_WIDTH  );
		y2.setHeight		( BUTTON_HEIGHT );
		y2.setTextAlignment	( 17 );
		y2.setButtonAlignment	( 17 );
		y2.setTextYBorder	( MENU_BUTTONS_Y_OFFSET );
		y2.setFont		( DCMinigolf3D.smChallengeFontHeavy );
		y2.setX				( SCREEN_WIDTH >> 1 );
		y2.setY  				( currY );
		
		currY += ( BUTTON_SPACE );
		
		y2.setGraphics ( b );
		y2.setEvent		( WINDOW_EVENT_PAUSE_EXIT_TO_MENU );
		
		pauseTB.addComponent( y2 );
		
		
		//BACK BUTTON
		//--------------------------------------------------------------------------------
		b = ResourceManager.getAnimation(92);
		int BUTTON_HEIGHT_BACK = 42;
		
		propWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int offset = 30;
		
		MenusButton back = new MenusButton();
		back.setGraphics 					(b);
		back.setFont						(DCMinigolf3D.smChallengeFontHeavy);
		back.setText						(Toolkit.getText(161));
		// Back on this screen fires the continue event, so it resumes the game instead of going to
		// another menu.
		back.setEvent						(WINDOW_EVENT_PAUSE_CONTINUE);
		back.setWidth						(propWidth + offset);
		back.setHeight						(BUTTON_HEIGHT_BACK); 
		back.setTextAlignment				(33);
		back.setButtonAlignment				(20);
		back.setTextYBorder					(offset - 11);
		back.setX							(10);
		back.setY							(SCREEN_HEIGHT - offset);
		
		pauseTB.addComponent(back);
		

		mTextboxes[3] = pauseTB;
		mGroups[GROUP_INGAME_MENU].addComponent(pauseTB);
		
		// The restart dialog is built with GROUP_RESTART_CONFIRMATION, which makes
		// makeNotificationTextBox capture its text and No button for updateRestartBoxText.
		makeNotificationTextBox( Toolkit.getText(14), 6, GROUP_RESTART_CONFIRMATION, 	 WINDOW_EVENT_RESTART_CONFIRM_YES,    WINDOW_EVENT_RESTART_CONFIRM_NO  );
		makeNotificationTextBox( Toolkit.getText(147), 5,   GROUP_GO_TO_MENU_CONFIRMATION,   WINDOW_EVENT_EXIT_TO_MENU_YES,   WINDOW_EVENT_EXIT_TO_MENU_NO );
		
		
	}
	
	/**
	 * Draws the root group first, then the upsale overlay on top in free builds; with no root,
	 * only the overlay is drawn.
	 */
	public static void draw(GraphicsGL g)
	{	
		if(mRootComponent != null)
		{
			mRootComponent.draw(g,true);
		} 
		
		if( IS_FREE_VERSION && smUpsaleScreen != null)
		{
			smUpsaleScreen.draw(g);
		}
	} 

	/**
	 * Leaves no menu active, so update does nothing further unless the upsale screen produces an
	 * event.
	 */
	public static void forceRootToNull()
	{
		mRootComponent = null;
	}
	
	/**
	 * Queues an event that the next update uses in place of the root's own event, as long as the
	 * upsale overlay is not on.
	 */
	public static void sendExternalEvent( int aEvent )
	{
		mExternalEvent = aEvent;
	}
	
	/**
	 * Runs one frame of menu logic and returns a FLOW_STATE_ code, or FLOW_STATE_NO_EVENT when
	 * nothing leaves the menus. The event comes from the upsale screen first; if that overlay is
	 * off, a queued external event or else the root's update replaces it. A pressed back button
	 * then overrides it per screen, and the switch moves the root or hands a flow state back.
	 */
	public static int update(int aDelta )
	{
		int state = MenusWindowsManager.FLOW_STATE_NO_EVENT;
		
		int eventID = -1;
				
		// In free builds the upsale screen is updated every frame, even while hidden; its event
		// stands only when the overlay is on.
		if( IS_FREE_VERSION && smUpsaleScreen != null )
		{
			eventID = smUpsaleScreen.update( aDelta );
		}
		
		// With no root, only an upsale event keeps the frame going.
		if (mRootComponent == null && eventID == -1)
		{
			return state;
		}
		
		//TOP PRIORITY TO UPSALE SCREEN
		if( IS_FREE_VERSION )
		{
			// While the overlay is on, the root is not updated and the queued external event stays
			// in its slot for a later frame.
			if(smUpsaleScreen != null && !smUpsaleScreen.isUpsaleScreenOn())
			{
				if(mExternalEvent != -1)
				{
					eventID = mExternalEvent;
					// Clearing the slot makes each external event fire once.
					mExternalEvent = -1;
				}
				else
				{
					eventID = mRootComponent.update(aDelta);
				}
			}
		}
		else
		{
			if(mExternalEvent != -1)
			{
				eventID = mExternalEvent;
				mExternalEvent = -1;
			}
			else
			{
				eventID = mRootComponent.update(aDelta);
			}
		}
		
		// Hardware back is mapped to the current screen's own back or No event, so it takes the
		// same path as the on-screen button. On the main and pause screens no mapping applies and
		// eventID is left as it was.
		if (DCMinigolf3D.isBackButtonPressed())
		{
			if (mRootComponent == mGroups[GROUP_OPTIONS_MENU])
			{
				eventID = WINDOW_EVENT_RETURN_TO_MAIN_MENU;
			}
			else if (mRootComponent == mGroups[GROUP_INFO_MENU]  
					 | mRootComponent == mGroups[GROUP_SETTINGS_MENU] 
					 | mRootComponent == mGroups[GROUP_ABOUT_MENU])
			
			{
				eventID = WINDOW_EVENT_RETURN_TO_OPTIONS_MENU;
			}
			else if (mRootComponent == mGroups[GROUP_LANGUAGE_SELECTION])
			{
				eventID = WINDOW_EVENT_CLOSE_LANGUAGE_BOX;
			}
			else if (mRootComponent == mGroups[GROUP_RESET_CONFIRMATION])
			{
				eventID = WINDOW_EVENT_RESET_CONFIRMATION_NO;
			}
			else if (mRootComponent == mGroups[GROUP_RESTART_CONFIRMATION])
			{
				eventID = WINDOW_EVENT_RESTART_CONFIRM_NO;
			}
			else if (mRootComponent == mGroups[GROUP_GO_TO_MENU_CONFIRMATION])
			{
				eventID = WINDOW_EVENT_EXIT_TO_MENU_NO;
			}
		}
		
		switch(eventID)
		{
			case WINDOW_EVENT_GO_TO_GAME:
				state = MenusWindowsManager.FLOW_STATE_GO_TO_GAME;
			mRootComponent=null;
			break;
			case WINDOW_EVENT_OPEN_LANGUAGE:
				// Moves between full-screen boxes follow one pattern: close the box being left,
				// install and reset the target group, enter it, then open its textbox.
				mTextboxes[1].close(-1);
				mRootComponent = mGroups[GROUP_LANGUAGE_SELECTION];
				mRootComponent.reset();
				mGroups[GROUP_LANGUAGE_SELECTION].enter();
				mTextboxes[4].open ();	
			break;
			case WINDOW_EVENT_OPEN_RESET_CONFIRMATION:
				mTextboxes[1].close(-1);
				mRootComponent = mGroups[GROUP_RESET_CONFIRMATION];
				mRootComponent.reset();
				mGroups[GROUP_RESET_CONFIRMATION].enter();
				mTextboxes[2].open ();	
			break;
			case WINDOW_EVENT_CLOSE_SETTINGS:
				mTextboxes[1].close(-1);
				mRootComponent = mGroups[GROUP_OPTIONS_MENU];
				mRootComponent.reset();
				mGroups[GROUP_OPTIONS_MENU].enter();
				mTextboxes[7].open ();	
			break;
			case WINDOW_EVENT_CLOSE_LANGUAGE_BOX:
				mTextboxes[4].close(-1);
				mRootComponent = mGroups[GROUP_SETTINGS_MENU];
				mRootComponent.reset();
				mGroups[GROUP_SETTINGS_MENU].enter();
				mTextboxes[1].open ();	
			break;
			case WINDOW_EVENT_GO_TO_OPTIONS_MENU:
			case WINDOW_EVENT_RETURN_TO_OPTIONS_MENU:
				mRootComponent = mGroups[GROUP_OPTIONS_MENU];
				mRootComponent.reset();
				mGroups[GROUP_OPTIONS_MENU].enter();
				mTextboxes[7].open ();
				break;
			case WINDOW_EVENT_GO_TO_SETTINGS_MENU:
				mRootComponent = mGroups[GROUP_SETTINGS_MENU];
				mRootComponent.reset();
				mGroups[GROUP_SETTINGS_MENU].enter();
				// Labels are refreshed before the settings box opens, so they show the current
				// music and sound state.
				updateSettingOptions();
				mTextboxes[1].open ();	
				break;
			case WINDOW_EVENT_GO_TO_HIGH_SCORES_MENU:
				state = MenusWindowsManager.FLOW_STATE_GO_TO_HIGH_SCORES_SCREEN;
				break;
			// Info and about have no textbox slot to open; their group holds the scrolling box and
			// the back button directly.
			case WINDOW_EVENT_GO_TO_INFO_MENU:
				mRootComponent = mGroups[GROUP_INFO_MENU];
				mGroups[GROUP_INFO_MENU].reset();
				mGroups[GROUP_INFO_MENU].enter();
			break;
			case WINDOW_EVENT_CHANGE_MUSIC_SETTING:
				// Flips music on or off, relabels both toggle pairs and saves. When the
				// music-player option is available, music from that player is stopped too.
				boolean b = (SoundManager.getInstance().getMusicEnabled() == false);
                SoundManager.getInstance().setMusicEnabled(b);
                updateSettingOptions();
                if(showMusicPlayerOption())
                {
                	iWrapper.stopCurrentAppMusicPlayerMusic();
                }
   
				break;
			case WINDOW_EVENT_CHANGE_SOUND_SETTING:
				b = SoundManager.getInstance().getSoundsEnabled() == false;
                SoundManager.getInstance().setSoundsEnabled(b);
                updateSettingOptions();
				break;
				
			case WINDOW_EVENT_RETURN_TO_MAIN_MENU:
				mRootComponent = mGroups[GROUP_MAIN_MENU];
				mRootComponent.reset();
				mGroups[GROUP_MAIN_MENU].enter();
			break;
			// There is no break: after resetting the game it falls through into the No case, which
			// closes the dialog and returns to settings.
			case WINDOW_EVENT_RESET_CONFIRMATION_YES:
				DCMinigolf3D.iPhoneResetGame	();
			case WINDOW_EVENT_RESET_CONFIRMATION_NO:
				mTextboxes[2].close(-1);
				mRootComponent = mGroups[GROUP_SETTINGS_MENU];
				mRootComponent.reset();
				mGroups[GROUP_SETTINGS_MENU].enter();
				mTextboxes[1].open ();	
			break;
			// Closes the pause box but leaves mRootComponent on the in-game group; the caller acts
			// on FLOW_STATE_RESUME_FROM_PAUSE.
			case WINDOW_EVENT_PAUSE_CONTINUE:
				mTextboxes[3].close(-1);
				state = MenusWindowsManager.FLOW_STATE_RESUME_FROM_PAUSE;
				break;
			case WINDOW_EVENT_MAP_BACK_TO_MAIN_MENU:
				state = MenusWindowsManager.FLOW_STATE_GO_TO_MAIN_MENU;
				break;
			case WINDOW_EVENT_TUTORIAL_MESSAGE_OK:
				state = MenusWindowsManager.FLOW_STATE_TUTORIAL_OK;
				mRootComponent=null;
				break;
			case WINDOW_EVENT_RACE_CRASH_RESTART_YES:
				state = MenusWindowsManager.FLOW_STATE_RESTART_LEVEL;
				mRootComponent=null;
				break;
			// Replaces the pause screen with the exit-to-menu confirmation.
			case WINDOW_EVENT_PAUSE_EXIT_TO_MENU:
				
				mTextboxes[1].close(-1);
				mRootComponent = mGroups[GROUP_GO_TO_MENU_CONFIRMATION];
				mRootComponent.reset();
				mGroups[GROUP_GO_TO_MENU_CONFIRMATION].enter();
				mTextboxes[5].open ();
				
				break;
			// Confirming clears the root, so no menu runs until the caller installs one, for
			// example through resetState.
			case WINDOW_EVENT_EXIT_TO_MENU_YES:
					mTextboxes[5].close(-1);
					mRootComponent=null;
					state = MenusWindowsManager.FLOW_STATE_GO_TO_MAIN_MENU;
				break;
			// Declining reinstalls the in-game group and reopens the pause box.
			case WINDOW_EVENT_EXIT_TO_MENU_NO:
				mTextboxes[5].close(-1);
				mRootComponent=mGroups[GROUP_INGAME_MENU];
				mRootComponent.reset();
				mGroups[GROUP_INGAME_MENU].enter();
				mTextboxes[3].open ();	
			break;
			// Opens the restart confirmation; its text and its No event may have been changed
			// through updateRestartBoxText.
			case WINDOW_EVENT_PAUSE_RESTART:
					mTextboxes[1].close(-1);
					mRootComponent = mGroups[GROUP_RESTART_CONFIRMATION];
					mRootComponent.reset();
					mGroups[GROUP_RESTART_CONFIRMATION].enter();
					mTextboxes[6].open ();
				break;
			case WINDOW_EVENT_GET_MORE_GAMES:
					DCMinigolf3D.sendTrakcingEvent("IMINIGOLF_EVENT_GMG",null,null,null);
					launchBrowserGMG();
					break;
			case WINDOW_EVENT_GET_PREMIUM:
					if(mRootComponent == mGroups[GROUP_MAIN_MENU])
					{
						DCMinigolf3D.sendTrakcingEvent("IMINIGOLF_EVENT_UPSALE_MENU_SUCCESS","INGAME",null,null);
					}
					else
					{
						DCMinigolf3D.sendTrakcingEvent("IMINIGOLF_EVENT_UPSALE_MENU_SUCCESS","INGAME",null,null);
					}
				launchBrowserGetPremium();
			break;
			// Opens the overlay only if it exists, which is only in free builds.
			case WINDOW_EVENT_OPEN_UPSALE:
				if( smUpsaleScreen != null )
				{
					DCMinigolf3D.sendTrakcingEvent("IMINIGOLF_EVENT_UPSALE_MENU","INGAME",null,null);
					smUpsaleScreen.open();
				}
			break;
			case WINDOW_EVENT_CLOSE_UPSALE:
				if( IS_FREE_VERSION && smUpsaleScreen != null )
				{
					smUpsaleScreen.close();
				}
				break;
			case WINDOW_EVENT_SIGN_IN:
				DCMinigolf3D.sendTrakcingEvent("IMINIGOLF_EVENT_IREG_STARTED", null, null, null);
				iWrapper.startIREG();
			break;
			case WINDOW_EVENT_REPLAY_BONUS_NO:
				state = MenusWindowsManager.FLOW_STATE_GO_TO_MAIN_MENU;
			mRootComponent=null;
			break;
			case WINDOW_EVENT_GO_TO_ABOUT_MENU:
				mRootComponent = mGroups[GROUP_ABOUT_MENU];
				mGroups[GROUP_ABOUT_MENU].reset();
				mGroups[GROUP_ABOUT_MENU].enter();
			break;
			// Opening the app music player also switches game music off and relabels the toggles.
			case WINDOW_EVENT_OPEN_MUSIC_PLAYER:
				if(showMusicPlayerOption())
				{
	                SoundManager.getInstance().setMusicEnabled(false);
	                updateSettingOptions();
	                iWrapper.openAppMusicPlayer();
				}
			break;
			// Confirming clears the root and asks the caller to restart the level.
			case WINDOW_EVENT_RESTART_CONFIRM_YES:
				mTextboxes[6].close(-1);
				mRootComponent=null;
				state =  MenusWindowsManager.FLOW_STATE_RESTART_LEVEL;
			break;
			// Declining returns to the pause screen, as the exit-to-menu No case does.
			case WINDOW_EVENT_RESTART_CONFIRM_NO:
				mTextboxes[6].close(-1);
				mRootComponent = mGroups[GROUP_INGAME_MENU];
				mRootComponent.reset();
				mGroups[GROUP_INGAME_MENU].enter();
				mTextboxes[3].open();
			break;
			
			// Leaving for the trophy screen clears the root, like the other transitions that
			// return a flow state.
			case WINDOW_EVENT_GO_TO_TROPHY_SCREEN:
				mRootComponent=null;
				state = MenusWindowsManager.FLOW_STATE_GO_TO_TROPHY_SCREEN;
			break;
			
			
		}
		
		// Any event id of 2000 or more is a language pick, for example 2002 gives index 2. No case
		// in the switch above matches such ids, so only this check handles them.
		if( eventID > WINDOW_EVENT_CHANGE_LANGUAGE - 1 )
		{
			changeLanguage( eventID - WINDOW_EVENT_CHANGE_LANGUAGE );
		}
		return state;
	}
	
	/**
	 * Closes the language box and, only when the index differs from the current one, sets and
	 * saves the new language. Either way it then installs the main menu, not the settings screen.
	 */
	private static void changeLanguage( int aLanguageIndex )
	{
		mTextboxes[4].close(-1);
		
		if( aLanguageIndex != Toolkit.getSelectedLanguageIndex() )
		{
			DCMinigolf3D.setLanguageIndex(aLanguageIndex);
			DCMinigolf3D.saveForIPhone();
		}
		
		mRootComponent = mGroups[GROUP_MAIN_MENU];
		mRootComponent.reset();
		mGroups[GROUP_MAIN_MENU].enter();
	}
	
	/**
	 * Rewrites the music and sound labels on both the settings and pause copies, then saves. Each
	 * label is the item name, a space, and the yes or no text for the current SoundManager state.
	 * All four buttons are null until initMenus has run.
	 */
	private static void updateSettingOptions()
	{
		String yes = Toolkit.getText(142);
		String no = Toolkit.getText(143);
		
		String music = SoundManager.getInstance().getMusicEnabled() ? yes : no;
		String sound = SoundManager.getInstance().getSoundsEnabled() ? yes : no;
		String musicOption = Toolkit.getText(159) + " " + music;
		String soundOption = Toolkit.getText(155) + " " + sound;
		
		mMusicSelectedOption.setText(musicOption);
		mSFXSelectedOption.setText(soundOption);
		mMusicSelectedOptionPause.setText(musicOption);
		mSFXSelectedOptionPause.setText(soundOption);
		
		DCMinigolf3D.saveForIPhone();
	}
	
	/**
	 * Refreshes the toggle labels, opens the pause box and installs the in-game group as root.
	 * Unlike resetState, it does not call reset or enter on the group.
	 */
	public static void openPauseMenu()
	{
		updateSettingOptions();
		mTextboxes[3].open();
		mRootComponent = mGroups[GROUP_INGAME_MENU];
	}
	 
	/**
	 * Closes only the pause box; mRootComponent is left unchanged.
	 */
	public static void closePauseMenu ()
	{
		mTextboxes[3].close(-1);
	}
	
	/**
	 * True only while the main-menu group is the root.
	 */
	public static boolean isMainMenu()
	{
		if( mRootComponent == mGroups[GROUP_MAIN_MENU])
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * True while any one of the three yes/no confirmation groups is the root.
	 */
	public static boolean isDialogShowing ()
	{
		return mRootComponent == mGroups[GROUP_RESET_CONFIRMATION] || mRootComponent == mGroups[GROUP_RESTART_CONFIRMATION] || mRootComponent == mGroups[GROUP_GO_TO_MENU_CONFIRMATION];
	}
	
	/**
	 * Closes all three confirmation boxes. The exit-to-menu box is passed its No event and the
	 * others -1; mRootComponent is left unchanged.
	 */
	public static void closeDialogs ()
	{
		//Close any open dialog confirmations:
		mTextboxes[5].close(WINDOW_EVENT_EXIT_TO_MENU_NO);
		mTextboxes[2].close(-1);
		mTextboxes[6].close(-1);
	}
	
	/**
	 * True only when the main menu is the root and either no upsale screen exists or the upsale
	 * screen reports itself disabled.
	 */
	public static boolean isCBAREnabled()
	{
		if( smUpsaleScreen != null)
		{
			if(mRootComponent != mGroups[GROUP_MAIN_MENU] || !smUpsaleScreen.isUpsaleDisabled() )
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			if(mRootComponent != mGroups[GROUP_MAIN_MENU] )
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
	public static boolean isTextBoxShown ()
	{
		return false;
	}
	
	public static MenusComponent getRootComponent()
	{
		return mRootComponent;
	}
	
	/**
	 * Replaces the restart dialog's text and points its No button at WINDOW_EVENT_REPLAY_BONUS_NO
	 * when aIsBonus is set, otherwise at WINDOW_EVENT_RACE_CRASH_RESTART_NO. Requires initMenus,
	 * which captures both fields while building the restart group.
	 */
	public static void updateRestartBoxText( String aText, boolean aIsBonus )
	{
		smRestartText.setText(aText);
		if(aIsBonus)
		{
			smRestartNo.setEvent(WINDOW_EVENT_REPLAY_BONUS_NO);
		}
		else
		{
			smRestartNo.setEvent(WINDOW_EVENT_RACE_CRASH_RESTART_NO);
		}
	}
	
	/**
	 * In free builds an open upsale overlay takes all pointer input; otherwise input goes to the
	 * root, if there is one.
	 */
	public static void pointerEvent( int x, int y, int aEvent )
	{
		if( IS_FREE_VERSION && smUpsaleScreen != null && smUpsaleScreen.isUpsaleScreenOn() )
		{
			smUpsaleScreen.pointerEvent(x,y,aEvent);
		}
		else
		{
			if( mRootComponent != null )
			{
				mRootComponent.pointerEvent( x, y, aEvent );
			}
		}
	}
	
	/**
	 * Keys reach the root only when the upsale overlay is absent or off; while it is on, keys go
	 * nowhere, since the overlay is not given them.
	 */
	public static void keyEventOccurred(int aKeyCode, int aEventType)
	{
		if( !IS_FREE_VERSION || smUpsaleScreen == null || !smUpsaleScreen.isUpsaleScreenOn() )
		{
			if (mRootComponent != null)
			{
				mRootComponent.keyEventOccurred(aKeyCode, aEventType);
			}
		}
	}
	
	public static void launchBrowserGetPremium()
	{
		iWrapper.launchAndroidMarketWithAppSearch();
	}
	
	public static void launchBrowserGMG()
	{
		iWrapper.launchAndroidMarketWithDCSearch();
	}
	
	/**
	 * Rebuilds every menu through initMenus so texts are fetched again; the cached info and about
	 * id lists are kept.
	 */
	public static void updateTexts()
	{
		initMenus();
	}
	
	/**
	 * Gate for the music-player buttons and calls, read from the game's supports30Features flag at
	 * each call.
	 */
	private static boolean showMusicPlayerOption()
	{
		return DCMinigolf3D.supports30Features;
		
	}
}
