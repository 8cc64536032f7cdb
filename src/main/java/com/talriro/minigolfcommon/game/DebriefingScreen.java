/*
 * Static debriefing screen shown after a challenge, driven entirely through shared static state.
 * init resolves layout positions, creates the continue button and builds the text tables, so it
 * must run before setup, logicUpdate or doDraw. setup stores the challenge and its per-hole
 * scores, and its setScore step turns them into a result text and a 0 to 5 reward row. logicUpdate
 * moves from the score grid (screen 0) to the reward table (screen 1) and then exits when the
 * continue button fires, and doDraw fades in whichever screen is current.
 */
package com.talriro.minigolfcommon.game;

public class DebriefingScreen {
	/**
	 * Values returned by logicUpdate: NONE keeps the screen open, CONTINUE tells the caller to
	 * leave it.
	 */
	public static final int RETURN_STATE_NONE = -1;
	public static final int RETURN_STATE_CONTINUE = 0;
	
	private static final int BUTTON_EVENT_CONTINUE=0;
	private static final int BUTTON_EVENT_RESTART=1;
	
	private static MenusButton sm_continueButton;
	
	private static int smBottomOffsetButtons;
	private static int smBottomOffsetScore;
	private static int smTopOffsetTitle;
	
	private static int smBoxHeight;
	private static int smBoxWidth;
	private static int smBoxX;
	private static int smBoxY;
	private static int smTitleX;
	private static int smTitleY;
	private static int smScoreX;
	private static int smScoreY;
	private static int smGridTotalHeight;
	private static int smGridTotalWidth;
	private static int smGlobalOffset1;
	private static int smGlobalOffset2;
	private static int smLeftOffsetGrid;
	private static int smLeftOffsetButton;
	private static int smButtonsWidth;
	private static int smButtonsHeight;
	
	/**
	 * Starting cell widths in pixels; setup replaces the first and last from measured label
	 * widths, and drawGrid then sets the first to 97 on every draw.
	 */
	private static int smGridFirstCellWidth=73;
	private static int smGridMiddleCellsWidth=32;
	private static int smGridLastCellsWidth=40;

	private static int smGridCellHeight;
	
	private static Sprite3Slices smSpriteRow1;
	private static Sprite3Slices smSpriteRow2;
	private static Sprite3Slices smSpriteRow3;
	
	
	private static Sprite3Slices smBackground;
	private static int smLabelOffsetX;
	private static int smLabelOffsetY;
	
	private static String smScoreLabelString;
	private static String smParLabelString;
	private static String smTitleString;
	
	private static CharArrayString smNumbersLabelString = new CharArrayString(25);
	private static String STRING_X = "X";
	private static String STRING_MINUS = "-";
	
	/**
	 * Negative spacing makes neighbouring grid cells overlap by 2 pixels instead of leaving a gap.
	 */
	private static final int GRID_SPACING_X = -2;
	private static final int GRID_SPACING_Y = -2;
	
	private static final int GRID_FIRST_CELL_TEXT_OFFSET = 20;
	private static final int GRID_LAST_CELL_OFFSET = 4;
	
	/**
	 * Reward row count in the range 0 to 5 after setScore; drawScreen1 highlights row
	 * smCurrentScore - 1, so 0 highlights none.
	 */
	private static int smCurrentScore;
	/**
	 * Per-hole player scores, indexed like the challenge's track indices; -1 is drawn as "-", and
	 * in timed types 1000 is drawn as X.
	 */
	private static int[] smCurrentChallengeScores;
	
	private static int[] smCurrentNPCScores;
	
	private static Challenge smChallenge;
	
	private static final int OPENING_TIME = 500;
	
	private static String smLastDebriefScreenText;
	
	private static SpriteObject sm_star;
	private static SpriteObject sm_highlight;
	
	private static int m_backgroundX;
	private static int m_backgroundY;
	private static int m_titleX;
	private static int m_titleY;
	private static int m_resultX;
	private static int m_resultY;
	
	private static final int BACK_TEXTS_COLS = 2;
	private static final int BACK_TEXTS_ROWS = 5;
	private static int[] m_backTextsX;
	private static int[] m_backTextsY;
	/**
	 * 0 shows the score grid, 1 shows the reward table; setup resets it to 0.
	 */
	private static int sm_screen;
	
	/**
	 * Refers to one of the four mode tables below, chosen by challenge type in setup; because it
	 * shares the array, setupTexts refreshes it in place.
	 */
	private static String[] m_backTexts;
	
	/**
	 * Each table holds 5 rows of 2 columns: entry i belongs to row i / 2, with even i the left
	 * text and odd i the right text.
	 */
	private static String[] VERSUS_MODE_TEXTS = new String[2*5];
	private static String[] PAR_MODE_TEXTS = new String[2*5];
	private static String[] HOLE_IN_ONE_MODE_TEXTS = new String[2*5];
	private static String[] TIME_ATTACK_MODE_TEXTS = new String[2*5];
	
	/**
	 * Single-slot argument array shared by every replaceParameters call, so each call uses
	 * whatever value was stored just before it.
	 */
	private static String[] smArguments = new String[1];
	
	/**
	 * Milliseconds since setup, capped at OPENING_TIME, used as the fade-in progress.
	 */
	private static int sm_openingTime=0;
	
	//####################################
	//#         INIT                     #
	//####################################
	
	public static void init(){
		// Layout positions come from collision boxes that are offset from the screen centre; each
		// stored point is the box's centre plus half the screen size. For example, a box at x -100
		// with width 200 on a 480-wide screen gives 0 + 240 = 240.
		sm_star = ResourceManager.getAnimation(119);
		sm_highlight = ResourceManager.getAnimation(86);
		
		SpriteObject newLayout = ResourceManager.getAnimation(120);
		SpriteObject backLayout = ResourceManager.getAnimation(121);
		
		int halfWidth = Toolkit.getScreenWidth()>>1;
		int halfHeight = Toolkit.getScreenHeight()>>1;
		
		m_backgroundX = newLayout.getCollisionBox(4).getX() + (newLayout.getCollisionBox(4).getWidth()>>1) + halfWidth;
		m_backgroundY = newLayout.getCollisionBox(4).getY() + (newLayout.getCollisionBox(4).getHeight()>>1) + halfHeight;
		
		m_titleX = newLayout.getCollisionBox(0).getX() + (newLayout.getCollisionBox(0).getWidth()>>1) + halfWidth;
		m_titleY = newLayout.getCollisionBox(0).getY() + (newLayout.getCollisionBox(0).getHeight()>>1) + halfHeight;
		
		m_resultX = newLayout.getCollisionBox(2).getX() + (newLayout.getCollisionBox(2).getWidth()>>1) + halfWidth;
		m_resultY = newLayout.getCollisionBox(2).getY() + (newLayout.getCollisionBox(2).getHeight()>>1) + halfHeight;
		
		// Ten reward text positions, taken from consecutive collision boxes of the second layout
		// starting at box 3.
		m_backTextsX = new int[BACK_TEXTS_ROWS * BACK_TEXTS_COLS];
		m_backTextsY = new int[BACK_TEXTS_ROWS * BACK_TEXTS_COLS];
		
		for(int i=0; i<BACK_TEXTS_ROWS*BACK_TEXTS_COLS; i++){
			CollisionBox box = backLayout.getCollisionBox(i+3);
			
			// Left-column texts anchor at the box's left edge and right-column texts at its right
			// edge, matching the two alignments used in drawScreen1.
			if(i%BACK_TEXTS_COLS == 0){
				m_backTextsX[i] = box.getX() + halfWidth;
			}else{
				m_backTextsX[i] = box.getX() + box.getWidth() + halfWidth;
			}
			
			m_backTextsY[i] = box.getY() + halfHeight;
		}
		
		CollisionBox boxLayout = ResourceManager.getAnimation(94).getCollisionBox(0);
		CollisionBox boxTitleOffset = ResourceManager.getAnimation(94).getCollisionBox(1);		
		CollisionBox boxGrid = ResourceManager.getAnimation(94).getCollisionBox(2);
		CollisionBox boxScoreOffset = ResourceManager.getAnimation(94).getCollisionBox(3);
		CollisionBox boxButtons = ResourceManager.getAnimation(94).getCollisionBox(4);

		// Margins of the older grid layout: the grid's top offset, the space below it, and the
		// left inset that setup later doubles to size the box.
		smGlobalOffset1 = boxGrid.getY();
		smGlobalOffset2 = boxLayout.getHeight() - (boxGrid.getY() + boxGrid.getHeight());
		smLeftOffsetGrid = boxGrid.getX();
		
		smLeftOffsetButton = boxButtons.getX();
		
		smTopOffsetTitle = boxTitleOffset.getY() + boxTitleOffset.getHeight();
		smBottomOffsetScore = boxLayout.getHeight() - (boxScoreOffset.getY() + boxScoreOffset.getHeight());
		smBottomOffsetButtons = boxLayout.getHeight() - (boxButtons.getY() + boxButtons.getHeight());
		
		smButtonsWidth = boxButtons.getWidth();
		smButtonsHeight = boxButtons.getHeight();
		
		smBackground = new Sprite3Slices(ResourceManager.getAnimation(106));
		smBackground.setAs9Slices(true);
		
		// Labels
		smLabelOffsetX = 4;
		smLabelOffsetY = 5;
		smGridCellHeight = ResourceManager.getAnimation(83).getCollisionBox(0).getHeight();
		
		smSpriteRow1 = new Sprite3Slices(ResourceManager.getAnimation(83));
		smSpriteRow2 = new Sprite3Slices(ResourceManager.getAnimation(84));
		smSpriteRow3 = new Sprite3Slices(ResourceManager.getAnimation(85));
		
		final int BUTTON_HEIGHT = 42;
		SpriteObject buttonSprite = ResourceManager.getAnimation(92);
		// The button is as wide as this measured text plus 30 pixels, at a fixed height of 42.
		int textWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(157));
        final int offset = 30;
        
		sm_continueButton = new MenusButton();
		sm_continueButton.setGraphics(buttonSprite);
		sm_continueButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		sm_continueButton.setText(Toolkit.getText(163));
		sm_continueButton.setEvent(BUTTON_EVENT_CONTINUE);
		
		sm_continueButton.setWidth(textWidth + offset);
		sm_continueButton.setHeight(BUTTON_HEIGHT);

		sm_continueButton.setTextAlignment(33);
		sm_continueButton.setTextYBorder(19);
		
		// Subtracting the button width from the layout box's right edge right-aligns the button
		// inside that box.
		sm_continueButton.setX(newLayout.getCollisionBox(3).getX() + newLayout.getCollisionBox(3).getWidth() + halfWidth - sm_continueButton.getWidth());
		sm_continueButton.setY(newLayout.getCollisionBox(3).getY() + halfHeight);
		
		// Builds the mode text tables now, so any table setup picks is already filled.
		setupTexts();
	}
	
	/**
	 * Fills all four mode tables in row order. Each parameterised entry reads smArguments as set
	 * by the line just above it, so reordering these lines changes the numbers that appear in the
	 * texts.
	 */
	public static void setupTexts(){
		VERSUS_MODE_TEXTS[0] = Toolkit.getText(78);
		VERSUS_MODE_TEXTS[1] = Toolkit.getText(84);

		VERSUS_MODE_TEXTS[2] = Toolkit.getText(79);
		smArguments[0] = Integer.toString(2);
		VERSUS_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		VERSUS_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(82), smArguments);
		
		smArguments[0] = Integer.toString(3);
		VERSUS_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		VERSUS_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(82), smArguments);
		
		smArguments[0] = Integer.toString(4);
		VERSUS_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		VERSUS_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(83), smArguments);
		
		smArguments[0] = Integer.toString(5);
		VERSUS_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		PAR_MODE_TEXTS[0] = Toolkit.getText(125);
		PAR_MODE_TEXTS[1] = Toolkit.getText(84);
		
		// Written directly as "1", which gives the same text Integer.toString(1) would.
		smArguments[0] = "1";
		PAR_MODE_TEXTS[2] = Toolkit.replaceParameters(Toolkit.getText(87), smArguments);
		
		smArguments[0] = Integer.toString(2);
		PAR_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		PAR_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(87), smArguments);
		
		smArguments[0] = Integer.toString(3);
		PAR_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		PAR_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(87), smArguments);
		
		smArguments[0] = Integer.toString(4);
		PAR_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		PAR_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(88), smArguments);
		
		smArguments[0] = Integer.toString(5);
		PAR_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		HOLE_IN_ONE_MODE_TEXTS[0] = Toolkit.getText(92);
		HOLE_IN_ONE_MODE_TEXTS[1] = Toolkit.getText(84);
		
		smArguments[0] = Integer.toString(2);
		HOLE_IN_ONE_MODE_TEXTS[2] = Toolkit.replaceParameters(Toolkit.getText(93), smArguments);
		HOLE_IN_ONE_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
				
		smArguments[0] = Integer.toString(3);
		HOLE_IN_ONE_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(93), smArguments);
		HOLE_IN_ONE_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		smArguments[0] = Integer.toString(4);
		HOLE_IN_ONE_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(93), smArguments);
		HOLE_IN_ONE_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		smArguments[0] = Integer.toString(5);
		HOLE_IN_ONE_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(93), smArguments);
		HOLE_IN_ONE_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		TIME_ATTACK_MODE_TEXTS[0] = Toolkit.getText(94);
		TIME_ATTACK_MODE_TEXTS[1] = Toolkit.getText(84);
		
		smArguments[0] = Integer.toString(2);
		TIME_ATTACK_MODE_TEXTS[2] = Toolkit.replaceParameters(Toolkit.getText(95), smArguments);
		TIME_ATTACK_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		smArguments[0] = Integer.toString(3);
		TIME_ATTACK_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(95), smArguments);
		TIME_ATTACK_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		smArguments[0] = Integer.toString(4);
		TIME_ATTACK_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(95), smArguments);
		TIME_ATTACK_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
		
		smArguments[0] = Integer.toString(5);
		TIME_ATTACK_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(95), smArguments);
		TIME_ATTACK_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), smArguments);
	}
	
	/**
	 * Only the title changes for the reward screen; the button and layout stay as they are.
	 */
	private static void setupScreen1(){
		smTitleString = Toolkit.getText(75);
	}
	
	//####################################
	//#         LOGIC                    #
	//####################################	
	

	public static int logicUpdate(int deltaTime){
		// Holds CONTINUE and is returned only by the early exit on screen 0; every path that stays
		// on the screen returns NONE.
		int returnValue = RETURN_STATE_CONTINUE;
		
		sm_openingTime += deltaTime;
		// Clamping keeps the fade alpha in doDraw at 1.0 or below once 500 ms have passed.
		sm_openingTime = Math.min(OPENING_TIME, sm_openingTime);
		
		int returnedEvent = sm_continueButton.update(deltaTime);
				
		if(sm_screen == 0){
			if(returnedEvent == BUTTON_EVENT_CONTINUE){
				int[] indices = smChallenge.getTrackIndices();
				
				// When the last hole has no positive score, or the challenge is a bonus, pressing
				// continue on the grid leaves right away and the reward screen is skipped.
				if(smCurrentChallengeScores[indices.length - 1] <= 0 || smChallenge.getIsBonus())
					return returnValue;
				
				// Otherwise the grid gives way to the reward table, and one more continue press is
				// needed to leave.
				sm_screen = 1;
				setupScreen1();
			}
			
		}else if(sm_screen == 1){
			// Only the reward screen animates the star and highlight sprites.
			sm_highlight.logicUpdate(deltaTime);
			sm_star.logicUpdate(deltaTime);
			
			if(returnedEvent == BUTTON_EVENT_CONTINUE){
				return RETURN_STATE_CONTINUE;
			}
			
		}
			
		return RETURN_STATE_NONE;
	}
	
	//####################################
	//#         DRAW                     #
	//####################################	
	
	public static void doDraw(GraphicsGL g){
		float oldAlpha = g.getAlpha();
		// Fade-in fraction: for example, 250 ms into the opening gives 250 / 500 = 0.5. The
		// previous alpha is restored at the end, so the fade affects only this screen.
		float alpha = (float)sm_openingTime/(float)OPENING_TIME;
		g.setAlpha(alpha);
		
		// Half-transparent black layer that darkens whatever is behind the panel.
		g.fillRect(0,0,GLRenderer._width, GLRenderer._height, 0.0f,0.0f,0.0f,0.5f);
		
		if(sm_screen == 0)
			drawScreen0(g);
		else
			drawScreen1(g);
		
		g.setAlpha(oldAlpha);
	}
	
	public static void drawScreen0(GraphicsGL g){
		g.setIgnoreAspectRatio(true);
			ResourceManager.getAnimation(62).draw(g, m_backgroundX, m_backgroundY);
		g.setIgnoreAspectRatio(false);
		
		// Drawn before the grid and texts, so those are painted over the button wherever they
		// overlap.
		sm_continueButton.draw(g, true);
		
		//Draw the score grid
		g.setIgnoreAspectRatio(true);
		drawGrid(g);
		g.setIgnoreAspectRatio(false);
		
		// Draw text
		if(smLastDebriefScreenText != null)
			DCMinigolf3D.smFontHandGreen.drawString(g, smLastDebriefScreenText, m_resultX, m_resultY, 1);
		
		// Draw title
		DCMinigolf3D.smFontScorecardHeadline.drawString(g, smTitleString, m_titleX, m_titleY, 1);
	}
	
	public static void drawScreen1(GraphicsGL g){
		g.setIgnoreAspectRatio(true);
			ResourceManager.getAnimation(62).draw(g, m_backgroundX, m_backgroundY);
		g.setIgnoreAspectRatio(false);
		
		sm_continueButton.draw(g, true);
		
		DCMinigolf3D.smFontScorecardHeadline.drawString(g, smTitleString, m_titleX, m_titleY, 1);
		
		// A score of 0 draws no stars or highlight, and no row matches the green-font test below,
		// so every row is drawn in blue.
		if(smCurrentScore > 0){
			int index = smCurrentScore - 1;
			
			// For language indices 1 and 3 the stars sit further out. With the default shift of
			// -12, the left star goes 12 px left of the row's left x and the right star 12 px
			// right of its right x.
			int starShift = (Toolkit.getSelectedLanguageIndex() == 3 || Toolkit.getSelectedLanguageIndex() == 1)? -20 : -12;
			int starOffsetY = 18;
			
			int starX = m_backTextsX[index * 2] + starShift;
			int starX2 = m_backTextsX[index * 2 + 1] - starShift;
			int starY = m_backTextsY[index * 2] + starOffsetY;
			
			int overlayOffsetX = 0;
			int overlayOffsetY = 17;
			
			// The highlight is centred between the row's two anchors; for example, left 100 and
			// right 300 gives 100 + (200 >> 1) = 200.
			int overlayX = m_backTextsX[index * 2] + ((m_backTextsX[index * 2 + 1] - m_backTextsX[index * 2]) >> 1) + overlayOffsetX;
			int overlayY = m_backTextsY[index * 2] + overlayOffsetY;
			
			sm_star.draw(g, starX, starY);
			sm_star.draw(g, starX2, starY);
			
			g.setIgnoreAspectRatio(true);
				sm_highlight.draw(g, overlayX, overlayY);
			g.setIgnoreAspectRatio(false);
		}
		
		// For language indices 1 and 3, left texts move 10 px left and right texts 10 px right,
		// widening each row symmetrically.
		int textOffsetX = (Toolkit.getSelectedLanguageIndex() == 3 || Toolkit.getSelectedLanguageIndex() == 1)? -10 : 0;
		for(int i=0; i<BACK_TEXTS_ROWS*BACK_TEXTS_COLS; i++){
			int alignment = (i%BACK_TEXTS_COLS==0)? 20 : 24;
			int offset = (i%BACK_TEXTS_COLS==0)? textOffsetX : -textOffsetX;
			
			int index = i / BACK_TEXTS_COLS;
			
			// The row that matches the reward index is drawn in the green font and all other rows
			// in blue.
			ImageFont font = (index == smCurrentScore - 1)? DCMinigolf3D.smFontHandGreen : DCMinigolf3D.smFontHandBlue;
			font.drawString(g, m_backTexts[i], m_backTextsX[i] + offset, m_backTextsY[i], alignment);
		}
	}

	private static void drawGrid(GraphicsGL g){
		// A 854-pixel-wide renderer takes a separate path. It sets the aligned anchor once per row
		// and draws the cells directly, instead of wrapping each cell in
		// startDrawAligned/endDrawAligned.
		final boolean EXTENDED_ASPECT_RATIO = (GLRenderer._width == 854)? true : false;
		
		smGridFirstCellWidth = 97;
		
		int[] levelIndices = smChallenge.getTrackIndices();
		int size = levelIndices.length;
	
		// The grid origin comes from smBoxX/smBoxY, which setup computes, so setup must run before
		// the first draw.
		int startX = smBoxX+smLeftOffsetGrid;
		int startY = smBoxY+smGlobalOffset1;
		
		// Labels
		smSpriteRow1.setX(startX);
		smSpriteRow1.setY(startY);
		smSpriteRow1.setWidth(smGridFirstCellWidth);
		
		g.startDrawAligned(1);
			smSpriteRow1.draw(g, true);
		g.endDrawAligned();
		
		// Write the label into the first cell of the first row
		DCMinigolf3D.smFontHandGreen.drawString(
				g, 
				Toolkit.getText(99), 
				smSpriteRow1.getX() + smLabelOffsetX, 
				smSpriteRow1.getY() + smGridCellHeight - smLabelOffsetY, 
				4);
				
		// Draw each hole number cell and the total cell
		smSpriteRow1.setWidth(smGridMiddleCellsWidth);
		
		if(EXTENDED_ASPECT_RATIO){
			g.setDrawAlignedToAnchor(0, 1);
		}
		
		// Runs size + 1 times: one cell per hole, then the wider total cell. The width set for the
		// total cell carries over until the next setWidth call, which is why each row sets its
		// width again first.
		for(int i=0; i<size+1; i++){
			if(i == size){
				smSpriteRow1.setWidth(smGridLastCellsWidth);
			}
				
			// Cell x: for example, with first width 97, middle 32 and spacing -2, hole 0 starts at
			// startX + 95 and hole 1 at startX + 125.
			smSpriteRow1.setX(startX + smGridFirstCellWidth + i * smGridMiddleCellsWidth + (i+1) * GRID_SPACING_X);
			
			if(EXTENDED_ASPECT_RATIO)
				smSpriteRow1.draw(g, true);
			else{
				g.startDrawAligned(1);
					smSpriteRow1.draw(g, true);
				g.endDrawAligned();
			}
			
			if(i<size){
				// smNumbersLabelString is one reusable buffer of capacity 25; it is cleared before
				// every cell so that texts do not pile up across cells.
				smNumbersLabelString.clear();
				smNumbersLabelString.append(i+1);
				
				DCMinigolf3D.smFontHandGreen.drawString(
						g, 
						smNumbersLabelString.getString(), 
						smSpriteRow1.getX() + (smGridMiddleCellsWidth>>1), 
						smSpriteRow1.getY() + smGridCellHeight - smLabelOffsetY, 
						1);
			}else{
				smNumbersLabelString.clear();
				smNumbersLabelString.append(Toolkit.getText(100));
				
				DCMinigolf3D.smFontHandGreen.drawString(
						g, 
						smNumbersLabelString.getString(), 
						smSpriteRow1.getX() + (smGridLastCellsWidth>>1), 
						smSpriteRow1.getY() + smGridCellHeight - smLabelOffsetY, 
						1);
			}
		}
		
		// Score cells
		smSpriteRow2.setX(startX);
		// The score row sits one cell height lower, minus the 2-pixel overlap.
		smSpriteRow2.setY(startY + smGridCellHeight + GRID_SPACING_Y);
		smSpriteRow2.setWidth(smGridFirstCellWidth);

		g.startDrawAligned(1);
			smSpriteRow2.draw(g, true);
		g.endDrawAligned();
		
		DCMinigolf3D.smFontHandBlue.drawString(g, smScoreLabelString, smSpriteRow2.getX() + smLabelOffsetX, smSpriteRow2.getY() + smGridCellHeight  - smLabelOffsetY, 4);
		
		int playerTotal = 0;
		int npcTotal = 0;
		
		smSpriteRow2.setWidth(smGridMiddleCellsWidth);
		
		if(EXTENDED_ASPECT_RATIO){
			g.setDrawAlignedToAnchor(0, 1);
		}
		
		for(int i=0; i<size+1; i++){
			if(i == size){
				smSpriteRow2.setWidth(smGridLastCellsWidth);
			}
			
			smSpriteRow2.setX(startX + smGridFirstCellWidth + i * smGridMiddleCellsWidth + (i+1) * GRID_SPACING_X);
			
			if(EXTENDED_ASPECT_RATIO)
				smSpriteRow2.draw(g, true);
			else{
				g.startDrawAligned(1);
					smSpriteRow2.draw(g, true);
				g.endDrawAligned();
			}
			
			smNumbersLabelString.clear();
			
			int count;
			if(i<size){
				if(smCurrentChallengeScores[i]==-1){
					count = -1;
				}else{
					count = smCurrentChallengeScores[i];
				}
			}else{
				// The total cell starts with a count of 0. Its text is replaced by playerTotal
				// before drawing, so only the branch's effect on the total matters.
				count = 0;
			}
				
			if(count==-1){
				smNumbersLabelString.append(STRING_MINUS);
			}else if(smChallenge.getType() == 2){
				if(count > 1){
					smNumbersLabelString.append(STRING_X);
				}else{
					smNumbersLabelString.append(count);
					playerTotal += count;
				}
			}else if(smChallenge.getType() == 3 || smChallenge.getType() == 4){
				// Types 3 and 4: 1000 is shown as X; any other value is shown as 1 and adds 1, but
				// only for hole cells, so the total cell never counts itself.
				if(count == 1000){
					smNumbersLabelString.append(STRING_X);
				}else{
					smNumbersLabelString.append(1);
					
					if(i<size)
						playerTotal += 1;
				}
			}else{
				// Other types show the raw count and add it to the total; -1 is caught above as
				// "-" and never added.
				playerTotal += count;
				smNumbersLabelString.append(count);
			}
			
			// Draw the label
			if(i<size){
				DCMinigolf3D.smFontHandBlue.drawString(
						g, 
						smNumbersLabelString, 
						smSpriteRow2.getX() + (smGridMiddleCellsWidth>>1), 
						smSpriteRow2.getY() + smGridCellHeight - smLabelOffsetY, 
						1);
			}else{
				smNumbersLabelString.clear();
				smNumbersLabelString.append(playerTotal);
				
				DCMinigolf3D.smFontHandBlue.drawString(
						g, 
						smNumbersLabelString, 
						smSpriteRow2.getX() + (smGridLastCellsWidth>>1), 
						smSpriteRow2.getY() + smGridCellHeight - smLabelOffsetY, 
						1);
			}
		}
		
		// Par cells
		if(!(smChallenge.getType() == 3 || smChallenge.getType() == 4 || smChallenge.getType() == 2)){
			// The third row is drawn only for types 0 and 1, which matches the three-row height
			// setup uses for those types.
			smSpriteRow3.setX(startX);
			smSpriteRow3.setY(startY + smGridCellHeight*2 + GRID_SPACING_Y*2);
			smSpriteRow3.setWidth(smGridFirstCellWidth);
			
			g.startDrawAligned(1);
				smSpriteRow3.draw(g, true);
			g.endDrawAligned();
			
			DCMinigolf3D.smFontHandBlue.drawString(
					g, 
					smParLabelString, 
					smSpriteRow3.getX() + smLabelOffsetX, 
					smSpriteRow3.getY() + smGridCellHeight - smLabelOffsetY, 
					4);
			
			smSpriteRow3.setWidth(smGridMiddleCellsWidth);
			
			if(EXTENDED_ASPECT_RATIO){
				g.setDrawAlignedToAnchor(0, 1);
			}
			
			for(int i=0; i<size+1; i++){
				if(i == size){
					smSpriteRow3.setWidth(smGridLastCellsWidth);
				}
				
				smSpriteRow3.setX(startX + smGridFirstCellWidth + i * smGridMiddleCellsWidth + (i+1) * GRID_SPACING_X);
				
				if(EXTENDED_ASPECT_RATIO)
					smSpriteRow3.draw(g, true);
				else{
					g.startDrawAligned(1);
						smSpriteRow3.draw(g, true);
					g.endDrawAligned();
				}
				
				smNumbersLabelString.clear();
				
				// Type 1 compares against NPC scores, where -1 is shown as "-" and left out of the
				// total; other types show each hole's par number. The last cell shows the sum.
				if(smChallenge.getType() == 1){
					if(i<size){
						if(smCurrentNPCScores[i]==-1){
							smNumbersLabelString.append(STRING_MINUS);
						}else{
							npcTotal += smCurrentNPCScores[i];
							smNumbersLabelString.append(smCurrentNPCScores[i]);
						}
					}
				}else{
					if(i<size){
						npcTotal += smChallenge.getTrackParNumbers()[i];
						smNumbersLabelString.append(smChallenge.getTrackParNumbers()[i]);
					}
				}
				
				// Draw the label
				if(i<size){
					DCMinigolf3D.smFontHandBlue.drawString(
							g, 
							smNumbersLabelString, 
							smSpriteRow3.getX() + (smGridMiddleCellsWidth>>1), 
							smSpriteRow3.getY() + smGridCellHeight - smLabelOffsetY, 
							1);
				}else{
					smNumbersLabelString.clear();
					smNumbersLabelString.append(npcTotal);
					
					DCMinigolf3D.smFontHandBlue.drawString(
							g, 
							smNumbersLabelString, 
							smSpriteRow3.getX() + (smGridLastCellsWidth>>1), 
							smSpriteRow3.getY() + smGridCellHeight - smLabelOffsetY, 
							1);
				}
			}
		}
	}
	
	//####################################
	//#         HELPER                   #
	//####################################	
	
	public static void reset(){
	}
	
	public static void setup(Challenge lvlSetup, int[] score_levels, int[] score_NPC_levels){
		// Resetting the fade timer and screen makes each setup start a fresh debriefing on the
		// grid.
		sm_openingTime = 0;
		sm_screen = 0;
		
		smChallenge = lvlSetup;
		
		// Picks the row labels and reward table by type. A type outside 0 to 4 leaves the labels
		// and table from the previous setup in place.
		if(lvlSetup.getType() == 1){
			smScoreLabelString = Toolkit.getText(76);
			smParLabelString = Toolkit.getText(77);
			
			m_backTexts = VERSUS_MODE_TEXTS;
		}else if(lvlSetup.getType() == 0){
			smParLabelString = Toolkit.getText(125);
			smScoreLabelString = Toolkit.getText(91);
			
			m_backTexts = PAR_MODE_TEXTS;
		}else if(lvlSetup.getType() == 2){
			smScoreLabelString = Toolkit.getText(91);
			smParLabelString = Toolkit.getText(125);
			
			m_backTexts = HOLE_IN_ONE_MODE_TEXTS;
		}else if(lvlSetup.getType() == 3 || lvlSetup.getType() == 4){
			smScoreLabelString = Toolkit.getText(97);
			smParLabelString = Toolkit.getText(125);
			
			m_backTexts = TIME_ATTACK_MODE_TEXTS;
		}
		
		// Scores must be stored before setScore runs, since it reads both arrays.
		smCurrentChallengeScores = score_levels;
		smCurrentNPCScores = score_NPC_levels;
		
		smTitleString = Toolkit.getText(Challenge.CHALLENGE_TITLES_UPPER[lvlSetup.getType()]);
		
		setScore();
		
		int[] levelIndices = smChallenge.getTrackIndices();
		int size = levelIndices.length;
		
		// The first column is as wide as its widest label plus 20, and the last is the total
		// label's width plus 4.
		int stringMaxLength = DCMinigolf3D.smFontHandGreen.stringWidth(Toolkit.getText(99));
		stringMaxLength = Math.max(stringMaxLength, DCMinigolf3D.smFontHandBlue.stringWidth(smScoreLabelString));
		stringMaxLength = Math.max(stringMaxLength, DCMinigolf3D.smFontHandBlue.stringWidth(smParLabelString));
		
		int stringLastCellLength = DCMinigolf3D.smFontHandGreen.stringWidth(Toolkit.getText(100));
		
		smGridFirstCellWidth = stringMaxLength + GRID_FIRST_CELL_TEXT_OFFSET;
		smGridLastCellsWidth = stringLastCellLength + GRID_LAST_CELL_OFFSET;
		
		// For example, 3 holes with a first width of 80 and last width of 44 give 80 + 44 + 32 * 3
		// + 4 * -2 = 212 pixels.
		smGridTotalWidth = 	smGridFirstCellWidth +					// First cell
							smGridLastCellsWidth +					// Last cell
							smGridMiddleCellsWidth * size +			// Hole cells
							(size+1) * GRID_SPACING_X;					// Spacing
									  
		
		// Types 0 and 1 have three rows; other types have two but still subtract two spacings, so
		// their grid is 2 pixels shorter than two touching cells.
		if(lvlSetup.getType() == 0 || lvlSetup.getType() == 1){
			smGridTotalHeight = 3* smGridCellHeight + GRID_SPACING_Y*2; 	// Level label + person score + par
		}else{
			smGridTotalHeight = 2* smGridCellHeight + GRID_SPACING_Y*2; 	// Level label + Score
		}
		
		smBoxWidth = smGridTotalWidth + (smLeftOffsetGrid << 1); // Overall width
		smBoxHeight = smGridTotalHeight + smGlobalOffset1 + smGlobalOffset2; // Global height
		
		// Centres the box on screen, and the title and score anchors are placed relative to it.
		smBoxX = (Toolkit.getScreenWidth()>>1) - (smBoxWidth >> 1);
		smBoxY = (Toolkit.getScreenHeight()>>1) - (smBoxHeight >> 1);
		
		smTitleX = smBoxX + (smBoxWidth >> 1);
		smTitleY = smBoxY + smTopOffsetTitle;
		
		smScoreX = smBoxX + (smBoxWidth >> 1);
		smScoreY = smBoxY + smBoxHeight - smBottomOffsetScore;
		
		smBackground.setX(smBoxX);
		smBackground.setY(smBoxY);
		smBackground.setWidth(smBoxWidth);
		smBackground.setHeight(smBoxHeight);
	}
	
	/**
	 * Turns the stored scores into a result text, which is set only when the last hole has a
	 * positive score, and into smCurrentScore, which ends up in the range 0 to 5 for types 0 to 4.
	 */
	private static void setScore(){
		final int type = smChallenge.getType();
		final boolean isBonus = smChallenge.getIsBonus();
		
		smLastDebriefScreenText = null;
		
		int[] levelIndices = smChallenge.getTrackIndices();
		
		// A hole is treated as played when its score is above 0; the last track index decides
		// whether the card is finished.
		boolean isLastCard = smCurrentChallengeScores[levelIndices.length - 1] > 0;
		int size;
		
		switch(type){
			case 2:
				// Counts holes scored in exactly 1. The result is a count of holes and is
				// clamped to 5 once the text is set.
				smCurrentScore = 0;
				size = smCurrentChallengeScores.length;
				
				smCurrentScore = 0;
				
				for(int i=0; i<size; i++){
					if(smCurrentChallengeScores[i] == 1)
						smCurrentScore++;
				}
				
				if(isLastCard){
					if(smCurrentScore == 1){
						smLastDebriefScreenText = Toolkit.getText(92);
					}else{
						smArguments[0] = Integer.toString(smCurrentScore);
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(93), smArguments);
					}
				}
				smCurrentScore = Math.min(smCurrentScore, 5);
				
				break;
			case 3:
			case 4:
				smCurrentScore = 0;
				size = smCurrentChallengeScores.length;
				
				smCurrentScore = 0;
				
				for(int i=0; i<size; i++){
					// Counts holes whose value is below 1000, so only the 1000 marker is excluded.
					if(smCurrentChallengeScores[i] < 1000)
						smCurrentScore++;
				}
				
				if(isLastCard){
					if(smCurrentScore == 1){
						smLastDebriefScreenText = Toolkit.getText(94);
					}else{
						smArguments[0] = Integer.toString(smCurrentScore);
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(95), smArguments);
					}
				}
				smCurrentScore = Math.min(smCurrentScore, 5);
				
				break;
			case 0:
				size = smCurrentChallengeScores.length;
				int total = 0;
				int totalPar = 0;
				
				for(int i=0; i<size; i++)
					totalPar += smChallenge.getTrackParNumbers()[i];
				
				for(int i=0; i<size; i++)
					total += smCurrentChallengeScores[i];
				
				// For example, a total par of 9 against 7 strokes gives 2, the text with argument
				// "2", and reward row 2 + 1 = 3. Seven strokes over par gives -7, which clamps to
				// 0.
				smCurrentScore = totalPar - total;
				
				if(isLastCard){
					if(smCurrentScore == 0){
						smLastDebriefScreenText = Toolkit.getText(125);
					}else if(smCurrentScore == 1){
						smArguments[0] = "1";
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(87), smArguments);
					}else if(smCurrentScore > 1){
						smArguments[0] = Integer.toString(smCurrentScore);
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(87), smArguments);
					}else if(smCurrentScore == -1){
						smArguments[0] = "1";
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(86), smArguments);
					}else if(smCurrentScore < -1){
						smArguments[0] = Integer.toString(-smCurrentScore);
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(86), smArguments);
					}
				}
				
				smCurrentScore += 1;
				smCurrentScore = Math.max(smCurrentScore, 0);
				smCurrentScore = Math.min(smCurrentScore, 5);
				
				// On a finished bonus card the result collapses to two outcomes: at or under par
				// gives 1 and one text, and over par gives 0 and the other.
				if(isBonus && isLastCard){
					if(total - totalPar < 1){
						smCurrentScore = 1;
						smLastDebriefScreenText = Toolkit.getText(89);
					}else{
						smLastDebriefScreenText = Toolkit.getText(90);
						smCurrentScore = 0;
					}
				}
				
				break;
				
			case 1:
				size = smCurrentChallengeScores.length;
				int totalPlayer = 0;
				int totalNPC = 0;
				
				for(int i=0; i<size; i++)
					totalNPC += smCurrentNPCScores[i];
				
				for(int i=0; i<size; i++)
					totalPlayer += smCurrentChallengeScores[i];
				
				// A positive value means the player used fewer strokes than the NPC; for example,
				// NPC 12 and player 10 gives 2 and reward row 3.
				smCurrentScore = totalNPC - totalPlayer;
				
				if(isLastCard){
					if(smCurrentScore == 0){
						smLastDebriefScreenText = Toolkit.getText(131);
					}else if(smCurrentScore == 1){
						smLastDebriefScreenText = Toolkit.getText(79);
					}else if(smCurrentScore == -1){
						smLastDebriefScreenText = Toolkit.getText(80);
					}else if(smCurrentScore > 0){
						smArguments[0] = Integer.toString(smCurrentScore);
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(82), smArguments);
					}else if(smCurrentScore < 0){
						smArguments[0] = Integer.toString(-smCurrentScore);
						smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(81), smArguments);
					}
				}
				
				smCurrentScore += 1;
				smCurrentScore = Math.max(smCurrentScore, 0);
				smCurrentScore = Math.min(smCurrentScore, 5);
				
				if(isBonus && isLastCard){
					// Bonus outcome as for type 0: strokes at or below the NPC's total give 1, and
					// anything more gives 0.
					if(totalPlayer - totalNPC < 1){
						smCurrentScore = 1;
						smLastDebriefScreenText = Toolkit.getText(89);
					}else{
						smLastDebriefScreenText = Toolkit.getText(90);
						smCurrentScore = 0;
					}
					
				}
				
				break;
		}
	}
	
	/**
	 * Refreshes texts after a language change. The null check lets this run before init. Labels
	 * and the title chosen in setup keep their old strings until the next setup.
	 */
	public static void updateTexts(){
		if(sm_continueButton != null)
			sm_continueButton.setText(Toolkit.getText(163));
		
		setupTexts();
	}
	
	/**
	 * The clamped reward row value that setScore produced for the most recent setup.
	 */
	public static int getScore(){
		return smCurrentScore;
	}
	
	public static void pointerEventOccurred(int x, int y, int type) {
		sm_continueButton.pointerEvent(x, y, type);
	}
	
	public static void keyEventOccurred(int keyCode, int type){
		
		// The shared position lists are emptied whenever they hold more than one entry; a single
		// entry is kept.
		if(MenusGroup.compPositionX.size() > 1){
			for(int i=MenusGroup.compPositionX.size()-1;i>=0;i--){
				if(MenusGroup.compPositionX.size() > 0){
					MenusGroup.compPositionX.removeElementAt(i);
					MenusGroup.compPositionY.removeElementAt(i);
				}
			}
		}
		
		// The button's position is added only while the list is shorter than
		// MapChallengeCardBig.BUTTON_SIZE - 1, and then the key is forwarded to the button.
		if(MapChallengeCardBig.BUTTON_SIZE-1 > MenusGroup.compPositionX.size()){
			MenusGroup.compPositionX.addElement(sm_continueButton.getX());
			MenusGroup.compPositionY.addElement(sm_continueButton.getY());
		}

		sm_continueButton.keyEventOccurred(keyCode, type);		
	}
}
