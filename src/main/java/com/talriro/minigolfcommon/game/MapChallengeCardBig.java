package com.talriro.minigolfcommon.game;

/**
 * Large challenge card with Play and Cancel buttons. Layout offsets come from the collision boxes
 * of animation 96 and are added to the card centre smX, smY.
 */
public class	MapChallengeCardBig
{	private static final int	TEXT_TOP_OFFSET = 2;			// vertical offset of text to picture background behind it
	private static final int	BUTTONS_TOP_OFFSET	= 3;		// vertical offset of buttons to bottom side of card

	public static final int	RETURN_EVENT_NONE		= -1;
	public static final int	RETURN_EVENT_PLAY		=  0;		// button return constant for shown game mode
	public static final int	RETURN_EVENT_CLOSE 		=  1;		// button return constant for shown game mode

	private static final int	BUTTON_EVENT_PLAY			= 0;	// events sent by buttons
	private static final int	BUTTON_EVENT_CLOSE			= 1;

	/**
	 * Static and reassigned by every constructor. Indexed by challenge number; a challenge past
	 * the end draws no theme image.
	 */
	private static 	int[]		THEME_IMAGES;						// the values of images 

	//------------------------------------------------------------------------------
	// Statics
	private static	String[]	smScoreArguments		= new String[ 1 ];
	static boolean mapCardBig = false;
	/**
	 * Number of button positions pushed to the MenusGroup position lists on key input.
	 */
	static int BUTTON_SIZE = 2;
	//
	// Data private
	//
	private SpriteObject		smBackground;
	private int					smWidth;
	private int					smHeight;
	private int					smTitleX;					// compounded from background offset and local
	private int					smTitleY;
	private int					smDescriptionX;				// compounded from background offset and local
	private int					smDescriptionY;
	private int					smDescriptionWidth;
	private MenusTextField		smDescriptionText;
	private int					smTrackImageX;				// compounded from background offset and local
	private int					smTrackImageY;
	private int					smPointsFieldX;				// compounded from background offset and local
	private int					smPointsFieldY;
	private MenusButton			smPlayButton;
	private int					smPlayButtonX;				// compounded from background offset and local
	private int					smPlayButtonY;
	private MenusButton			smCancelButton;
	private int					smCancelButtonX;				// compounded from background offset and local
	private int					smCancelButtonY;
	private CharArrayString 	smTitleString				= new CharArrayString( 40 );
	private CharArrayString 	smTrackCountString			= new CharArrayString( 20 );
	private CharArrayString 	smPointsString				= new CharArrayString( 20 );
	private int					smPointsTextX;				// compounded from background offset and local
	private int					smPointsTextY;
	private int 				smX;						// center coordinates of this box
	private int 				smY;

	/**
	 * Below 0.5 the card widens with scale 2 × value. From 0.5 on, the texts fade in with alpha 2
	 * × (value - 0.5), e.g. 0.75 gives 0.5.
	 */
	private float				smOpenPcg;					// percentage of openness of this box

	private Challenge			mChallenge;
	private int					mChallengePoints;
	private int					mChallengeNumber;

	//------------------------------------------------------------------------------
	public MapChallengeCardBig()
	{
		// check if we are launching lite version
		if( Statics.IPHONE_LITE_VERSION )
		{
			THEME_IMAGES = new int[] { 28, 49 };					// set array of used theme images
		}
		else
		{
			THEME_IMAGES = new int[] { 28, 29, 30, 31, 32, 49, 50, 51, 52, 53, 35, 36, 37, 38, 39, 42, 43, 44, 45, 46, 40,
					33, 47, 41, 48, 54, 34, 55 };					// set array of used theme images
		}
		
		// init menuing system - load background image and fit data according to it
		SpriteObject				layout = ResourceManager.getAnimation( 96 );
		CollisionBox				box = layout.getCollisionBox( 0 );				// card size data
		smWidth = box.getWidth();
		smHeight = box.getHeight();
		//------------------------------------------------------------------------------
		box	=	layout.getCollisionBox( 1 );										// title position data
		// Horizontal centre of the box, because the title is drawn centre-aligned.
		smTitleX = box.getX() + box.getWidth() / 2;
		smTitleY = box.getY() - TEXT_TOP_OFFSET;
		//------------------------------------------------------------------------------
		box	=	layout.getCollisionBox( 2 );										// description position data
		smDescriptionX = box.getX();
		smDescriptionY = box.getY() - TEXT_TOP_OFFSET;
		smDescriptionWidth = box.getWidth();
		//------------------------------------------------------------------------------
		box	=	layout.getCollisionBox( 3 );										// track image position data
		smTrackImageX = box.getX() + box.getWidth() / 2;
		smTrackImageY = box.getY() + box.getHeight() / 2;
		//------------------------------------------------------------------------------
		box	=	layout.getCollisionBox( 4 );										// track points/stars data
		smPointsFieldX = box.getX() + box.getWidth() / 2;
		smPointsFieldY = box.getY() + box.getHeight() / 2;
		//------------------------------------------------------------------------------
		int		hOffset		= 3;													// horizontal offset of buttons to sides of background
		int		vOffset		= 6;													// vertical offset of buttons to bottom side of card

		box	=	layout.getCollisionBox( 5 );										// Cancel button position
		smCancelButtonX = box.getX();

		// On an 854 px wide screen the button is inset by 10 px instead of hOffset.
		if(GLRenderer._width == 854)
		{
			smCancelButtonX +=10;
		}
		else
		{
			smCancelButtonX +=hOffset;
		}
		

		smCancelButtonY = box.getY() + vOffset;

		box	=	layout.getCollisionBox( 6 );										// Play button position
		// Right edge of box 6.
		smPlayButtonX = box.getX() + box.getWidth();

		if(GLRenderer._width == 854)
		{
			smPlayButtonX -=10;
		}
		else
		{
			smPlayButtonX -=hOffset;
		}
		

		smPlayButtonY = box.getY() + vOffset;

		box	=	layout.getCollisionBox( 7 );										// points text position
		smPointsTextX = box.getX();
		smPointsTextY = box.getY();

		SpriteObject				buttonSprite = ResourceManager.getAnimation( 92 );

		int				BUTTON_HEIGHT			= 42;									// included drop shadow below

		// get width constants, then calculate button dimensions
		int		widest		= DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(102));
		int		textBorder	= 30;													// border added around button text
		//------------------------------------------------------------------------------
		// buttons - Play
		smPlayButton = new MenusButton();
		smPlayButton.setGraphics( buttonSprite );
		smPlayButton.setFont( DCMinigolf3D.smChallengeFontHeavy );
		smPlayButton.setText( Toolkit.getText( 156 ) );
		smPlayButton.setEvent( BUTTON_EVENT_PLAY );
		smPlayButton.setWidth( widest + textBorder );
		smPlayButton.setHeight(BUTTON_HEIGHT);
		smPlayButton.setTextAlignment( 33 );
		smPlayButton.setButtonAlignment( 24 );
		smPlayButton.setTextYBorder( 19 );								// vertical position of the text inside the button
		//------------------------------------------------------------------------------
		// buttons - Cancel
		smCancelButton = new MenusButton();
		smCancelButton.setGraphics( buttonSprite );
		smCancelButton.setFont( DCMinigolf3D.smChallengeFontHeavy );
		smCancelButton.setText( Toolkit.getText( 102 ) );
		smCancelButton.setEvent( BUTTON_EVENT_CLOSE );
		smCancelButton.setWidth( widest + textBorder );
		smCancelButton.setHeight(BUTTON_HEIGHT);
		smCancelButton.setTextAlignment( 33 );
		smCancelButton.setButtonAlignment( 20 );
		smCancelButton.setTextYBorder( 19 );								// vertical position of the text inside the button

		smBackground = ResourceManager.getAnimation( 68 );


		smDescriptionText=new MenusTextField();
	}

	//------------------------------------------------------------------------------

	public void	setup( int  challengeIndex,Challenge challenge,final int currentPoints, final int x, final int y )
	{
		smX = x;
		smY = y;
		mChallenge = challenge;
		mChallengePoints = currentPoints;
		mChallengeNumber = challengeIndex;

		// Play sits 20 px left and 6 px up from its layout point; Cancel sits 20 px right and 5 px
		// up.
		smPlayButton.setX(smX + smPlayButtonX - 20 );
		smPlayButton.setY(smY + smPlayButtonY + 3 -9);

		smCancelButton.setX(smX + smCancelButtonX + 20 );
		smCancelButton.setY(smY + smCancelButtonY + 3 - 8 );

		// setup can run again for another challenge, and the buffers are appended to, so they are
		// emptied first.
		smTitleString.clear();
		smTrackCountString.clear();
		smPointsString.clear();

		smDescriptionText.setText(Toolkit.getText(Challenge.CHALLENGE_DESCRIPTIONS[ mChallenge.getType()] ));
		smDescriptionText.setWidth(smDescriptionWidth);
		smDescriptionText.setX(smX + smDescriptionX);
		smDescriptionText.setFont(DCMinigolf3D.smFontHandBlack);
		smDescriptionText.setAlignment(17);
		smDescriptionText.setLineSpacing(-3);
		smDescriptionText.setVisible(true);
		int height=DCMinigolf3D.smFontHandGreen.getHeight();
		smDescriptionText.setY(smY + smDescriptionY+height);
		smTitleString.append(Toolkit.getText( Challenge.CHALLENGE_TITLES_UPPER[mChallenge.getType()] ));
		int[] tracks	=	mChallenge.getTrackIndices();
		smScoreArguments[ 0 ]	= Integer.toString(tracks.length);
		// A single track uses a literal "1 " plus the singular text 99. Any other count is
		// substituted into text 101.
		if(tracks.length == 1) {
			smTrackCountString.append("1 ");
			smTrackCountString.append(Toolkit.getText(99));
		} else { 
			smTrackCountString.append(Toolkit.replaceParameters(Toolkit.getText(101), smScoreArguments));
		}

		//------------------------------------------------------------------------------
		// prepare points text: singular form for one point, and for zero points in language 1
		if( mChallengePoints != 1 &&!(Toolkit.getSelectedLanguageIndex() == 1 && mChallengePoints == 0) )		{
			smPointsString.append( Toolkit.getText( 97 ) );
		}
		else
		{
			smPointsString.append( Toolkit.getText( 98 ) );
		}
	}

	//------------------------------------------------------------------------------

	// returning RETURN_EVENT_xxx as return value - allows
	//	1) to hover above highlighted play/cancel buttons (not ending with them)
	//	2) to get the button that ended the view event directly on return
	public int	logicUpdate( final int frameTime )
	{
		//------------------------------------------------------------------------------
		// menu 
		int			playButtonResult		= smPlayButton.update( frameTime );
		int			cancelButtonResult		= smCancelButton.update( frameTime );
		int			result;

		//------------------------------------------------------------------------------
		// result and return values
		if( playButtonResult == BUTTON_EVENT_PLAY )					// play button
		{
			result = RETURN_EVENT_PLAY;
		}
		else if( cancelButtonResult == BUTTON_EVENT_CLOSE )			// cancel button
		{
			result = RETURN_EVENT_CLOSE;
		}
		else														// no button, just normal state
		{
			result = RETURN_EVENT_NONE;
		}

		return result;
	}

	//------------------------------------------------------------------------------

	public void	setOpenPercentage( final float slideOpenPcg )
	{
		smOpenPcg = slideOpenPcg;
	}
	public void	doDraw( GraphicsGL g )
	{
		// Full-screen black overlay whose alpha follows openness, reaching 0.5 when fully open.
		g.fillRect( 0, 0, GLRenderer._width, GLRenderer._height, 0.0f, 0.0f, 0.0f, smOpenPcg * 0.5f );
		//------------------------------------------------------------------------------
		// background
		if( smOpenPcg < 0.5f )
		{
			// Pivot at the card centre, so the card widens from the middle while its height stays
			// 1.
			g.setPivotPoint( smX, smY );
			g.setScale( smOpenPcg * 2.0f, 1.0f );
		}

		g.setNextDrawAsAnchor( 0 );
		smBackground.draw( g, smX, smY );
		// track image and stars
		if( mChallengeNumber < THEME_IMAGES.length )
		{
			// The texture border applies only to the theme image and is reset right after.
			g.setTextureBorder( 0.0f, 0.005f );
			SpriteObject				themeSpr = ResourceManager.getAnimation( THEME_IMAGES[ mChallengeNumber ] );
			g.setDrawAlignedToAnchor( 0, 256 );
			themeSpr.draw( g, smX + smTrackImageX, smY + smTrackImageY );
			g.setTextureBorder( 0.0f, 0.0f );
		}
		//------------------------------------------------------------------------------
		// text

		int	baseX		= smX + ( smWidth  >> 1 );											// calculate base coordinates for texts from background sprite
		int	baseY		= smY + ( smHeight >> 1 );											// calculate base coordinates for texts from background sprite

		int	textX		= baseX - ( smWidth  >> 1 );
		int	textY		= baseY - ( smHeight >> 1 );

		int	titleX		= textX + smTitleX;
		int	titleY		= textY + smTitleY;
		// Centre of the description box, for the centre-aligned track count line.
		int	descriptionX = textX + smDescriptionX + smDescriptionWidth/2;
		int	descriptionY = textY + smDescriptionY;
		int	pointsTextX	= textX + smPointsTextX;
		int	pointsTextY	= textY + smPointsTextY;

		//------------------------------------------------------------------------------
		// score
		if( mChallenge.getIsBonus() )												// bonus level
		{
			// A bonus challenge shows its icon only once it has points. Regular challenges use the
			// points as the animation frame, so they must be a valid frame index.
			if( mChallengePoints > 0 )										// bonus level
			{
				SpriteObject				pointSpr = ResourceManager.getAnimation( 124 );
				pointSpr.draw( g, smX + smPointsFieldX, smY + smPointsFieldY );
			}
		}
		else 
		{						// not a bonus level - the animation frame shows the player's current points
			int			starPic		= 99;
			SpriteObject				pointSpr = ResourceManager.getAnimation( starPic );
			pointSpr.setAnimationFrame( mChallengePoints );
			pointSpr.draw( g, smX + smPointsFieldX - 10, smY + smPointsFieldY );
		}

		//------------------------------------------------------------------------------
		// text
		if( smOpenPcg >= 0.5f )
		{
			// Alpha is restored after the texts and buttons are drawn.
			float			alphaBackup = g.getAlpha();
			g.setAlpha( 2.0f * ( smOpenPcg - 0.5f ) );
			//------------------------------------------------------------------------------
			// general description
			DCMinigolf3D.smFontScorecardHeadline.drawString( g, smTitleString.getString(), titleX, titleY, 17 );
			
			DCMinigolf3D.smFontHandBlack.drawString( g, smTrackCountString.getString(), descriptionX, descriptionY, 17 );
		
			smDescriptionText.draw(g , true );
			if( !mChallenge.getIsBonus() ) {
				DCMinigolf3D.smFontScorecardHeadline.drawStringScaled( g, smPointsString.getString(), pointsTextX-8, pointsTextY, 20, 0.9f, 1.0f, false );
			}

			smPlayButton.draw( g, true );
			smCancelButton.draw( g, true );
			// allright, drawing is done, clean up
			g.setAlpha( alphaBackup );
		}
		// Pivot and scale are reset on every call, so the narrowing done while opening never leaks
		// into later draws.
		g.setPivotPoint( 0, 0 );
		g.setScale( 1.0f, 1.0f );
	}
	//------------------------------------------------------------------------------

	// logic update of menu
	public void pointerEventOccurred(final int x,final int y,int eventtype)
	{
		// Every pointer event goes to both buttons; each button tests the hit itself.
		smPlayButton.pointerEvent(x, y,eventtype);
		smCancelButton.pointerEvent(x, y,eventtype);
	}

	//------------------------------------------------------------------------------

	// logic update of menu

	public void keyEventOccurred( int aKeyCode , int aEventType )
	{
		mapCardBig = true;
		// Positions are added only while the lists hold fewer than BUTTON_SIZE entries, so
		// repeated key events do not add them again.
		if( BUTTON_SIZE > MenusGroup.compPositionX.size() )
		{
			MenusGroup.compPositionX.addElement( smCancelButton.getX() );
			MenusGroup.compPositionX.addElement( smPlayButton.getX() );
			MenusGroup.compPositionY.addElement( smCancelButton.getY() );
			MenusGroup.compPositionY.addElement( smPlayButton.getY() );

		}
		smPlayButton.keyEventOccurred( aKeyCode , aEventType );
		smCancelButton.keyEventOccurred( aKeyCode , aEventType );
	}

	//------------------------------------------------------------------------------

	// tests if particular point is within the whole card
	// returns true if point inside
	public boolean	isPointerWithin( final int x, final int y )
	{
		boolean		result;

		// Strict comparisons leave the edges outside. E.g. width 200 centred at 100 accepts x from
		// 1 to 199.
		if( x > smX - ( smWidth  >> 1 ) && x < smX + ( smWidth  >> 1 )
				&&  y > smY - ( smHeight >> 1 ) && y < smY + ( smHeight >> 1 ) )
		{
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	//------------------------------------------------------------------------------

	public int	getHeight()
	{
		return smHeight;
	}

	//------------------------------------------------------------------------------
	public void				updateTexts()
	{
		// Re-reads the button texts and widths after a language change, using the same sizing rule
		// as the constructor.
		smPlayButton.setText( Toolkit.getText( 156 ) );
		smCancelButton.setText( Toolkit.getText( 102 ) );

		int		widest		= DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(102));

		int		textBorder	= 30;													// border added around button text

		smPlayButton.setWidth( widest + textBorder );
		smCancelButton.setWidth( widest + textBorder );
	}

	//------------------------------------------------------------------------------
}
