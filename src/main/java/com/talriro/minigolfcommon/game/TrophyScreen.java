/*
 * Runs the trophy screen as a static state machine. init lays out the back button, the header box
 * and the seven trophy centres from the collision boxes of one layout sprite. reset snapshots the
 * current scores as "old", and setup compares new scores against that snapshot to find which
 * trophies have just been unlocked. logicUpdate advances timers and moves through normal, opening
 * close-up, close-up open, closing close-up and back to normal, while pointerEventOccurred starts
 * and ends close-ups and doDraw renders whatever the current state needs. All fields are static
 * and shared, so init must run before logicUpdate or doDraw, which both use sm_backButton, and
 * reset should run before setup, since setup reads sm_oldScores.
 */
package com.talriro.minigolfcommon.game;

public class TrophyScreen{

    /**
     * Margin from the left and bottom screen edges for the back button, also used as its text Y
     * border.
     */
    public static final int BACK_BUTTON_OFFSET = 5;
    /**
     * Time the close-up stays open before the footer prompt starts fading in, in the same units as
     * the delta passed to logicUpdate.
     */
    private static final int CONTINUE_TIME = 2000;

    /**
     * Length of the opening and closing fades; drawing uses t = sm_animationTime / 500, so t runs
     * from 0 to 1.
     */
    private static final int ANIMATION_TIME = 500;
    private static final int CONTINUE_ANIMATION_TIME = 500;

    /**
     * Gap between the two copies of a scrolling header string.
     */
    private static final int HEADER_ANIMATION_SPACING = 25;
    /**
     * Header scroll distance per delta unit; a delta of 16 moves the text about 2.88 pixels.
     */
    private static final float HEADER_ANIMATION_SPEED = 0.18f;

    /**
     * The state cycle is 0 to 1 on opening, 1 to 2 when the fade ends, 2 to 3 on a tap, and 3 back
     * to 0.
     */
    private static final int STATE_NORMAL = 0,STATE_OPENING_CLOSE_UP = 1,STATE_CLOSE_UP_OPEN = 2,STATE_CLOSING_CLOSE_UP = 3;
 
    private static final int TOTAL_THEMES = 4;
    private static final int TOTAL_CHALLENGES_PER_THEME = 5;
    /**
     * These expressions give trophy indices 0, 1, 2 and 3 for the four themes, followed by 4, 5
     * and 6, which matches TOTAL_TROPHIES of 7.
     */
    private static final int TROPHY_EXCALIBUR_THEME = TOTAL_THEMES - TOTAL_THEMES;
    private static final int TROPHY_TRANSYLVANIA_THEME = TOTAL_THEMES - (TOTAL_THEMES - 1);
    private static final int TROPHY_PIRATE_THEME = TOTAL_THEMES - (TOTAL_THEMES - 2);
    private static final int TROPHY_SPACE_THEME = TOTAL_THEMES - (TOTAL_THEMES - 3);
    private static final int TROPHY_MASTER = TOTAL_THEMES;
    private static final int TROPHY_EXPERT = TOTAL_THEMES + 1;
    private static final int TROPHY_100_POINTS = TOTAL_THEMES + 2;

    /**
     * Collision box indices in the layout sprite: box 0 is the header, box 1 the back button, and
     * boxes 2 to 8 the seven trophies.
     */
    private static final int BOX_INDEX_HEADER = 0;
    private static final int BOX_INDEX_BACK_BUTTON = 1;
    private static final int BOX_INDEX_TOP_TROPHY = 2;

    /**
     * Return values of logicUpdate.
     */
    public static int EVENT_NONE = -1,EVENT_BACK_TO_MAP = 0,EVENT_BACK_TO_MENU = 1;
    /**
     * Compared with the value returned by sm_backButton.update.
     */
    public static int BUTTON_BACK_EVENT = 0;

    private static final int TOTAL_TROPHIES = 7;
    private static int sm_state = 0;
    /**
     * Trophy centres in screen coordinates, filled by init.
     */
    private static int[] sm_trophiesX = new int[TOTAL_TROPHIES];
    private static int[] sm_trophiesY = new int[TOTAL_TROPHIES];
    /**
     * Unlock flags computed from the old and new score arrays; a trophy set in new but not in old
     * counts as just won.
     */
    private static boolean[] sm_oldUnlockedTrophies = new boolean[TOTAL_TROPHIES];
    private static boolean[] sm_newUnlockedTrophies = new boolean[TOTAL_TROPHIES];
    /**
     * reset replaces both score arrays with arrays as long as the game's score array.
     */
    private static int[]   sm_newScores = new int[20];
    private static int[]   sm_oldScores = new int[20];
    private static int sm_animationTime = 0;
    /**
     * A tap hits a trophy when its straight-line distance to the trophy centre is below this
     * value.
     */
    private static final float TROPHY_COLLISION_RADIUS = 38;
    /**
     * Set from setup's fromTally; it decides whether leaving goes to the map or the menu.
     */
    private static boolean sm_backToMap = false;

    /**
     * Text ids for the close-up header, indexed by trophy: the first array for a trophy unlocked
     * in this visit, the second for one that was held before.
     */
    private static final int[] NEW_TROPHIES_TIDS = {42,43,44,45,46,47,48};
    private static final int[] OLD_TROPHIES_TIDS = {56,57,58,59,60,61,62};

    /**
     * Header text shown for a locked trophy; entry 6 also carries the current point total out of
     * 100.
     */
    private static String[] TROPHIES_INSTRUCTIONS_TEXTS = new String[TOTAL_TROPHIES] ;

    /**
     * Reused text buffers for the close-up header and footer.
     */
    private static CharArrayString sm_headerStringCloseUp = new CharArrayString(100);
    private static CharArrayString sm_footerStringCloseUp = new CharArrayString(100);

    private static MenusButton sm_backButton;

    //-- Used to animate the close up screen effects.
    private static float sm_EffectsRotation = 0;
    /**
     * Radians per delta unit; a full turn takes about 62832 delta units.
     */
    private static float EFFECTS_ROTATION_SPEED = 0.0001f;

    /**
     * sm_clickedTrophy is the trophy shown in the close-up and sm_trophyDown the trophy under the
     * current tap; -1 means none.
     */
    private static int sm_clickedTrophy = -1;
    private static int sm_trophyDown = -1;

    /**
     * Time spent in STATE_CLOSE_UP_OPEN, clamped by logicUpdate and read by the footer fade.
     */
    private static int sm_continueTime = 0;

    /**
     * Header box taken from collision box 0 of the layout sprite.
     */
    private static int sm_headerX,sm_headerY,sm_headerW,sm_headerH;

    /**
     * Scroll position of the header text and its measured pixel width; scrolling only happens when
     * the width exceeds sm_headerW.
     */
    private static float sm_trophyHeaderOffset = 0;
    private static int sm_trophyHeaderStringWidth = 0;

    //-- Indicate the first trophy to update.
    private static int sm_firstNewTrophy = -1;

    /**
     * Vertical offset added to the header text position.
     */
    private static int TEXT_OFFSET_Y = 3;
    
    /**
     * Scale of the trophy icons on the main screen and of the spinning effect behind newly won
     * trophies.
     */
    private static float TROPHIES_SCALE = 0.44f;
    private static float FX_SCALE = 0.6f;
    
    private static final int HACK_TEXT_CLIP_X = -(1000<<1);
    private static final int HACK_TEXT_CLIP_W = 4000;


    /**
     * All state changes go through this method.
     */
    private static void changeState(int i_newState){
        sm_state = i_newState;
    }
    /**
     * Copies the current scores into both the old and the new array, so nothing counts as newly
     * unlocked until setup supplies different scores. The copies are separate arrays, so later
     * changes to the game's scores do not show through them.
     */
    public static void reset(){
        changeState(0);
        TROPHIES_INSTRUCTIONS_TEXTS[6] = Toolkit.getText(55) + " (" + DCMinigolf3D.getTotalPoints() + "/100)";
        //-- Save current scores.
        int[] scores = DCMinigolf3D.getScores();
        // The array length is taken from the first getScores call, and the loop reads getScores
        // again on each step.
        int l = scores.length;
        sm_newScores = new int[l];
        sm_oldScores = new int[l];
        for(int i=0;i<l;i++){
            sm_newScores[i] = DCMinigolf3D.getScores()[i];
            sm_oldScores[i] = DCMinigolf3D.getScores()[i];
        }
        //-- Reset all trophies values to locked.
        for(int i=0;i<TOTAL_TROPHIES;i++)
            sm_newUnlockedTrophies[i] = false;

        // Old unlock flags come from the snapshot; calculateUnlockedTrophies reads indices up to
        // 27, so the score array needs at least 28 entries.
        sm_oldUnlockedTrophies = calculateUnlockedTrophies(sm_oldScores);

        sm_animationTime = 0;
        sm_clickedTrophy = -1;

        sm_firstNewTrophy = -1;

        sm_backToMap = false;

    }

    /**
     * Maps a score array to unlock flags. Scores 0 to 19 are four themes of five challenges each,
     * so theme 2 checks scores 10 to 14. Scores 20 to 23 decide the master trophy and 24 to 27 the
     * expert trophy; any score below 1 in a group leaves that trophy locked. The points trophy
     * needs the first 20 scores to add up to exactly 100.
     */
    private static boolean[] calculateUnlockedTrophies(int[] i_scores){
        boolean[] unlockedTrophies = new boolean[TOTAL_TROPHIES];

        //-- A theme trophy needs every challenge of the theme passed.
        int offset = 0;
        for(int i =0;i<TOTAL_THEMES;i++){
            // Starts as unlocked and is cleared at the first challenge scoring below 1.
            unlockedTrophies[offset+i] = true;//-- Unlocked trophies at the beggining.
            for(int j=TOTAL_CHALLENGES_PER_THEME*i;j<TOTAL_CHALLENGES_PER_THEME*(i+1);j++){
                if(i_scores[j]<1){
                    unlockedTrophies[offset+i] = false;
                    break;
                }
            }
        }

        //-- Check master trophy.
        boolean allUnlocked = true;

        for(int i=20;i<24;i++){
            if(i_scores[i]<1){
                allUnlocked = false;
                break;
            }
        }

        unlockedTrophies[TROPHY_MASTER] = allUnlocked;

        //-- Check expert trophy.
        allUnlocked = true;
        for(int i=24;i<28;i++){
            if(i_scores[i]<1){
                allUnlocked = false;
                break;
            }
        }
        
        unlockedTrophies[TROPHY_EXPERT] = allUnlocked;

        //-- Check 100 points.
        int totalScore = 0;
        for(int i =0;i<20;i++)
            totalScore += i_scores[i];
        // An exact match is required, so a total of 99 leaves this trophy locked.
        unlockedTrophies[TROPHY_100_POINTS] = totalScore == 100;

        return unlockedTrophies;
    }
    /**
     * Keeps a reference to the caller's array as the new scores and recomputes both flag sets
     * against the snapshot taken in reset. When fromTally is true, the close-up opens directly on
     * the newly won trophy, plays a sound and sends a tracking event. Otherwise the screen starts
     * in the normal state with nothing selected.
     */
    public static void setup(int []i_newScore,boolean fromTally){
        
        TROPHIES_INSTRUCTIONS_TEXTS[6] = Toolkit.getText(55) + " (" + DCMinigolf3D.getTotalPoints() + "/100)";
        sm_newScores = i_newScore;

        sm_oldUnlockedTrophies = calculateUnlockedTrophies(sm_oldScores);
        sm_newUnlockedTrophies = calculateUnlockedTrophies(sm_newScores);

        sm_backToMap = fromTally;

        sm_continueTime = 0;
        if(fromTally){
            sm_animationTime = 0;
    
            //-- Get fisrt unlocked challenge
            for(int i=0;i<TOTAL_TROPHIES;i++){
                // Picks the lowest-index trophy that is new; if old holds theme 0 and new adds
                // theme 1 and master, trophy 1 is shown.
                if(sm_newUnlockedTrophies[i] && (!sm_oldUnlockedTrophies[i])){
                    sm_clickedTrophy = i;

                    sm_firstNewTrophy = i;
                    break;
                }
            }
     
            //-- Set header closeupstring
            sm_headerStringCloseUp.clear();
            // Uses the "new trophy" text because the selected trophy was just unlocked.
            sm_headerStringCloseUp.append(Toolkit.getText(NEW_TROPHIES_TIDS[sm_clickedTrophy]));
            // The width is measured here so that drawCloseUpHeader and logicUpdate can decide
            // whether the header scrolls.
            sm_trophyHeaderStringWidth = DCMinigolf3D.smFontScorecardHeadline.stringWidth(sm_headerStringCloseUp);
            sm_trophyHeaderOffset = 0;
        
            changeState(STATE_OPENING_CLOSE_UP);
            
            SoundManager.getInstance().playSound(ResourceIDs.RID_SND_HIGH_SCORE);

            DCMinigolf3D.sendTrakcingEvent("IMINIGOLF_EVENT_AWARD_WON",Integer.toString(sm_clickedTrophy),null,null);
        }else{
            sm_firstNewTrophy = -1;
            changeState(STATE_NORMAL);
            sm_animationTime = -1;
            sm_clickedTrophy = -1;
        }
    }
    

	/**
	 * Re-reads every text from Toolkit.getText, resizes the back button to its label width plus 30
	 * pixels, and restarts the header scroll.
	 */
	public static void updateTexts() {
		sm_footerStringCloseUp.clear();
        sm_footerStringCloseUp.append(Toolkit.getText(157));
		int width = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int buttonW = 30;
		//-- Recalculate width depending on the text.
        if(sm_backButton != null)
        {
            sm_backButton.setText(Toolkit.getText(161));
            sm_backButton.setWidth(width + buttonW);
        }
        
		sm_trophyHeaderOffset = 0;
        TROPHIES_INSTRUCTIONS_TEXTS[0] = Toolkit.getText(49);
        TROPHIES_INSTRUCTIONS_TEXTS[1] = Toolkit.getText(50);
        TROPHIES_INSTRUCTIONS_TEXTS[2] = Toolkit.getText(51);
        TROPHIES_INSTRUCTIONS_TEXTS[3] = Toolkit.getText(52);
        TROPHIES_INSTRUCTIONS_TEXTS[4] = Toolkit.getText(53);
        TROPHIES_INSTRUCTIONS_TEXTS[5] = Toolkit.getText(54);
        TROPHIES_INSTRUCTIONS_TEXTS[6] = Toolkit.getText(55) + " (" + DCMinigolf3D.getTotalPoints() + "/100)";

	}
    /**
     * Draws in layers: the background stretched to the screen, locked silhouettes, unlocked
     * trophies, the button or close-up for the current state, and the header and footer last so
     * they sit on top.
     */
    public static void doDraw(GraphicsGL g){

        //-- Fill Background
        g.setIgnoreAspectRatio(true);
        ResourceManager.getAnimation(63).draw(g , 0 , 0);
        g.setIgnoreAspectRatio(false);
        //-- Draw locked trophies.
        drawAllLockedTrophies(g);
        //-- Draw Unlocked trophies.
        drawAllUnlockedTrophies(g);

            switch(sm_state){
                case STATE_NORMAL:
                {
                    sm_backButton.draw(g,sm_state==STATE_NORMAL);
                    // Highlight drawn under a trophy while a tap on it is in progress.
                    if(sm_trophyDown > -1){
                        ResourceManager.getAnimation(130).draw(g,sm_trophiesX[sm_trophyDown],sm_trophiesY[sm_trophyDown]);
                    }
                }
                break;
                case STATE_OPENING_CLOSE_UP:
                {
                    // The back button fades out as the close-up opens; at sm_animationTime 250 its
                    // alpha is 1 - 0.5 = 0.5. The previous alpha is restored so later layers are
                    // not affected.
                    float currentAlpha = g.getAlpha();
                    float t = sm_animationTime/(float)ANIMATION_TIME;
                    float newAlpha = 1 - t;
                    g.setAlpha(newAlpha);
                    sm_backButton.draw(g,sm_state==STATE_NORMAL);
                    g.setAlpha(currentAlpha);
                    drawCloseUp(g);
                    
                }
                break;
                case STATE_CLOSE_UP_OPEN:
                {
                    drawCloseUp(g);
                }
                break;
                case STATE_CLOSING_CLOSE_UP:
                {
                    // Mirror of the opening case: the back button fades back in with alpha t while
                    // the close-up closes.
                    float currentAlpha = g.getAlpha();
                    float t = sm_animationTime/(float)ANIMATION_TIME;
                    float newAlpha = t;
                    g.setAlpha(newAlpha);
                    sm_backButton.draw(g,sm_state==STATE_NORMAL);
                    g.setAlpha(currentAlpha);
                    drawCloseUp(g);
                }
                break;
            }

        //-- Draw Headers
        drawHeader(g);
    }


    /**
     * Draws a 39% black strip for the header. Its y is computed as screen height minus the
     * header's bottom edge and then scaled, which puts the strip across the header box. The title
     * is centred when it fits; otherwise it scrolls from the box's right edge.
     */
    private static void drawCloseUpHeader(GraphicsGL g){
        //-- HEADER BACKGROUND.
        int topY = GLRenderer.scaleToCurrentHeight(Toolkit.getScreenHeight()-sm_headerY-sm_headerH);
        g.fillRect(sm_headerX,topY,GLRenderer._width,GLRenderer.scaleToCurrentHeight(sm_headerH),0.0f,0.0f,0.0f,0.39f);


        //-- HEADER STRING
        //-- Check if the text need an animation
        
        if(sm_trophyHeaderStringWidth > sm_headerW){
            // With width w, the first copy starts at the right edge minus the offset and a second
            // copy trails it by w + 25. Only the second copy is drawn once the offset passes w +
            // headerW, only the first while the offset is below w + 25, and both in between.
            if(sm_trophyHeaderOffset > sm_trophyHeaderStringWidth + sm_headerW){
                DCMinigolf3D.smFontScorecardHeadline.drawString(g,sm_headerStringCloseUp.getString(),sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset + sm_trophyHeaderStringWidth+HEADER_ANIMATION_SPACING,TEXT_OFFSET_Y+sm_headerY,20);

            }else if(sm_trophyHeaderOffset < sm_trophyHeaderStringWidth+HEADER_ANIMATION_SPACING){
                DCMinigolf3D.smFontScorecardHeadline.drawString(g,sm_headerStringCloseUp.getString(),sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset,TEXT_OFFSET_Y+sm_headerY,20);
            }else{
                DCMinigolf3D.smFontScorecardHeadline.drawString(g,sm_headerStringCloseUp.getString(),sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset ,TEXT_OFFSET_Y+sm_headerY,20);
            
                DCMinigolf3D.smFontScorecardHeadline.drawString(g,sm_headerStringCloseUp.getString(),sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset + sm_trophyHeaderStringWidth + HEADER_ANIMATION_SPACING,TEXT_OFFSET_Y+sm_headerY,20);
            }
        }else{
            // Text that fits is drawn at the horizontal midpoint of the header box.
            DCMinigolf3D.smFontScorecardHeadline.drawString(g, sm_headerStringCloseUp.getString(), sm_headerX + (sm_headerW >> 1), TEXT_OFFSET_Y + sm_headerY, 17);
        }
    }
    /**
     * Fades in the footer prompt once sm_continueTime reaches 2000, with alpha (sm_continueTime -
     * 2000) / 500; at 2250 it is 0.5, and the clamp in logicUpdate caps it at 1. While closing,
     * sm_continueTime keeps the value it had when the close-up was dismissed, because logicUpdate
     * only advances it in STATE_CLOSE_UP_OPEN.
     */
    private static void drawCloseUpFooter(GraphicsGL g){
        //-- CONTINUE STRING  
        int y = Toolkit.getScreenHeight() - sm_headerY - 7;
        switch(sm_state){
            case STATE_CLOSE_UP_OPEN:
                if(sm_continueTime > CONTINUE_TIME-1){
                    float continueAnim = (sm_continueTime - CONTINUE_TIME)/(float)CONTINUE_ANIMATION_TIME;

                    int headerStartY = sm_headerY;

                    //-- FOOTER BACKGROUND
                    g.fillRect(0,GLRenderer.scaleToCurrentHeight(headerStartY),GLRenderer._width,GLRenderer.scaleToCurrentHeight(sm_headerH),0.0f,0.0f,0.0f,0.39f*continueAnim);

                    float currentAlpha = g.getAlpha();
                    g.setAlpha(continueAnim);

                    DCMinigolf3D.smChallengeFontHeavy.drawString(g,sm_footerStringCloseUp.getString(),sm_headerX + (sm_headerW >> 1),y, 33);
                    
                    g.setAlpha(currentAlpha);
                }
            break;
            case STATE_CLOSING_CLOSE_UP:
            {
                float currentAlpha = g.getAlpha();
                float continueAnim = (sm_continueTime - CONTINUE_TIME)/(float)CONTINUE_ANIMATION_TIME;
                g.setAlpha(continueAnim * currentAlpha);

                //-- FOOTER BACKGROUND
                g.fillRect(0,GLRenderer.scaleToCurrentHeight(sm_headerY),GLRenderer._width,GLRenderer.scaleToCurrentHeight(sm_headerH),0.0f,0.0f,0.0f,0.39f);
                
                DCMinigolf3D.smChallengeFontHeavy.drawString(g,sm_footerStringCloseUp,sm_headerX + (sm_headerW >> 1),y, 33);

                g.setAlpha(currentAlpha);
                
            }
            break;
        }
    }
    /**
     * Draws the header and footer only during a close-up: they fade in with alpha t while opening
     * and out with 1 - t while closing. The caller's alpha is restored afterwards.
     */
    private static void drawHeader(GraphicsGL g){
        float currentAlpha = g.getAlpha();

        switch(sm_state){

            case STATE_OPENING_CLOSE_UP:
            {
                float t = sm_animationTime/(float)ANIMATION_TIME;

                g.setAlpha(t);
                drawCloseUpHeader(g);

                drawCloseUpFooter(g);
                

                g.setAlpha(currentAlpha);
            }
            break;
            case STATE_CLOSE_UP_OPEN:
                drawCloseUpHeader(g);

                drawCloseUpFooter(g);
            break;
            case STATE_CLOSING_CLOSE_UP:
            {
                float t = sm_animationTime/(float)ANIMATION_TIME;

                g.setAlpha(1.0f-t);
                drawCloseUpHeader(g);

                drawCloseUpFooter(g);

                g.setAlpha(currentAlpha);
            }
            break;
        }
    }
    /**
     * Draws the close-up at alpha t, or 1 - t while closing, over a 60% black screen overlay. A
     * trophy that was never unlocked is drawn as its silhouette frame with an overlay sprite. An
     * unlocked trophy gets the effect sprite drawn twice, rotating in opposite directions about
     * the screen centre, followed by its trophy frame.
     */
    public static void drawCloseUp(GraphicsGL g){
    
        float currentAlpha = g.getAlpha();
        float t = sm_animationTime/(float)ANIMATION_TIME;
        
        if(sm_state==STATE_CLOSING_CLOSE_UP){
            t = 1.0f - t;
        }

        g.setAlpha(t);
        //-- Draw background
        g.fillRect(0,0,GLRenderer._width,GLRenderer._height,0,0,0,0.6f);

        //-- Draw selected trophy + effect.
        if(sm_clickedTrophy < sm_newUnlockedTrophies.length && sm_clickedTrophy < sm_oldUnlockedTrophies.length && sm_clickedTrophy >= 0){

            if(!sm_newUnlockedTrophies[sm_clickedTrophy] && !sm_oldUnlockedTrophies[sm_clickedTrophy]){
                //-- Trophy not unlocked... draw the silouette.
                ResourceManager.getAnimation(65).setAnimationFrame(sm_clickedTrophy);
                ResourceManager.getAnimation(65).draw(g,Toolkit.getScreenWidth()>>1,Toolkit.getScreenHeight()>>1);

                ResourceManager.getAnimation(80).draw(g,Toolkit.getScreenWidth() >> 1,Toolkit.getScreenHeight() >> 1);

            }else{
                //-- Trophy unlocked... put a nice font and effect.
                int pivotX = g.getPivotX();
                int pivotY = g.getPivotY();
                
                float currentRot = g.getRotation(); 

                // Pivot and rotation are saved and restored so the rotation applies only to the
                // two effect draws.
                g.setPivotPoint(Toolkit.getScreenWidth() >> 1,Toolkit.getScreenHeight() >> 1);
                g.setRotation(sm_EffectsRotation);

                ResourceManager.getAnimation(64).draw(g,Toolkit.getScreenWidth() >> 1,Toolkit.getScreenHeight() >> 1);
                g.setRotation(-sm_EffectsRotation);
                ResourceManager.getAnimation(64).draw(g,Toolkit.getScreenWidth() >> 1,Toolkit.getScreenHeight() >> 1);

                g.setPivotPoint(pivotX,pivotY);

                g.setRotation(currentRot);

                //-- Draw Trophy
                ResourceManager.getAnimation(66).setAnimationFrame(sm_clickedTrophy);
                ResourceManager.getAnimation(66).draw(g,Toolkit.getScreenWidth() >> 1,Toolkit.getScreenHeight() >> 1);
            }
            
        }
        g.setAlpha(currentAlpha);

    }
    /**
     * Sets the pivot to each trophy's centre so the 0.44 scale shrinks the icon in place, then
     * restores the caller's pivot and scale.
     */
    public static void drawAllUnlockedTrophies(GraphicsGL g){
        float currentScaleX = g.getScaleX();
        float currentScaleY = g.getScaleY();

        int currenPivotX = g.getPivotX(); 
        int currenPivotY = g.getPivotY();

        for(int i=0;i<TOTAL_TROPHIES;i++){
            g.setPivotPoint(sm_trophiesX[i],sm_trophiesY[i]);            
            g.setScale(TROPHIES_SCALE,TROPHIES_SCALE);
            if(sm_oldUnlockedTrophies[i] || sm_newUnlockedTrophies[i]){
                //-- If trophy is unlocked draw trophy.
                ResourceManager.getAnimation(66).setAnimationFrame(i);
                ResourceManager.getAnimation(66).draw(g,sm_trophiesX[i],sm_trophiesY[i]);
            }
        }
        g.setPivotPoint(currenPivotX,currenPivotY);
        g.setScale(currentScaleX,currentScaleY);
    }

    /**
     * Locked trophies get their silhouette frame at scale 0.44 and the overlay sprite at 0.5, both
     * centred on the trophy position.
     */
    public static void drawAllLockedTrophies(GraphicsGL g){
        float currentScaleX = g.getScaleX();
        float currentScaleY = g.getScaleY();

        int currentPivotX = g.getPivotX();
        int currentPivotY = g.getPivotY();

        //-- Backup alpha.
        float currentAlpha = g.getAlpha();

        for(int i=0;i<TOTAL_TROPHIES;i++){

            g.setPivotPoint(sm_trophiesX[i],sm_trophiesY[i]);

            if(!sm_oldUnlockedTrophies[i] && !sm_newUnlockedTrophies[i]){
                g.setScale(TROPHIES_SCALE,TROPHIES_SCALE);

                ResourceManager.getAnimation(65).setAnimationFrame(i);
                ResourceManager.getAnimation(65).draw(g,sm_trophiesX[i],sm_trophiesY[i]);

                g.setScale(0.5f,0.5f);
                //-- Draw question mark over the trophy.
                ResourceManager.getAnimation(80).draw(g,sm_trophiesX[i],sm_trophiesY[i]);
            }
        }

        //-- Restore alpha.
        g.setAlpha(currentAlpha);

        g.setPivotPoint(currentPivotX,currentPivotY);
        g.setScale(currentScaleX,currentScaleY);
    }

    /**
     * Draws the counter-rotating effect at scale 0.6 behind each trophy that is new in
     * sm_newUnlockedTrophies but not in the old flags, restoring pivot and rotation after each
     * trophy and scale at the end.
     */
    public static void drawAllUpdatingTrophiesEffects(GraphicsGL g){
        float currentScaleX = g.getScaleX();
        float currentScaleY = g.getScaleY();

        g.setScale(FX_SCALE,FX_SCALE);
        for(int i=0;i<TOTAL_TROPHIES;i++){
            if(sm_newUnlockedTrophies[i] && !sm_oldUnlockedTrophies[i]){
                int pivotX = g.getPivotX();
                int pivotY = g.getPivotY();
                
                float currentRot = g.getRotation(); 

                g.setPivotPoint(sm_trophiesX[i],sm_trophiesY[i]);
                g.setRotation(sm_EffectsRotation);

                ResourceManager.getAnimation(64).draw(g,sm_trophiesX[i],sm_trophiesY[i]);
                g.setRotation(-sm_EffectsRotation);
                ResourceManager.getAnimation(64).draw(g,sm_trophiesX[i],sm_trophiesY[i]);

                g.setPivotPoint(pivotX,pivotY);

                g.setRotation(currentRot);
            }
        }
        g.setScale(currentScaleX,currentScaleY);

    }

    /**
     * Loads the texts and builds the back button sized to its label plus 30 pixels and 28 pixels
     * tall. It then reads the header box and the trophy centres from the layout sprite; a trophy
     * box at x 100 with width 60 gets centre x 130.
     */
    public static void init(){
        TROPHIES_INSTRUCTIONS_TEXTS[0] = Toolkit.getText(49);
        TROPHIES_INSTRUCTIONS_TEXTS[1] = Toolkit.getText(50);
        TROPHIES_INSTRUCTIONS_TEXTS[2] = Toolkit.getText(51);
        TROPHIES_INSTRUCTIONS_TEXTS[3] = Toolkit.getText(52);
        TROPHIES_INSTRUCTIONS_TEXTS[4] = Toolkit.getText(53);
        TROPHIES_INSTRUCTIONS_TEXTS[5] = Toolkit.getText(54);
        TROPHIES_INSTRUCTIONS_TEXTS[6] = Toolkit.getText(55) + " (" + DCMinigolf3D.getTotalPoints() + "/100)";

        sm_footerStringCloseUp.clear();
        sm_footerStringCloseUp.append(Toolkit.getText(11));

        sm_trophyHeaderOffset = 0;
        
        SpriteObject backButtonGraph = ResourceManager.getAnimation(92);

        int textWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));

        int widthOffset = 30;
        int buttonHeight = 28;

        SpriteObject graph = ResourceManager.getAnimation(122);
        graph.getCollisionBox(BOX_INDEX_BACK_BUTTON);
        
        sm_backButton = new MenusButton();
        sm_backButton.setGraphics(backButtonGraph);
        sm_backButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        sm_backButton.setText(Toolkit.getText(161));

        sm_backButton.setEvent(BUTTON_BACK_EVENT);
        
        sm_backButton.setWidth(textWidth + widthOffset);
        sm_backButton.setHeight(buttonHeight);
        
        sm_backButton.setTextAlignment(33);
        sm_backButton.setButtonAlignment(20);

        sm_backButton.setTextYBorder(BACK_BUTTON_OFFSET);

        sm_backButton.setX(BACK_BUTTON_OFFSET);
        // Places the button at the bottom-left, 5 pixels from the bottom: screen height - 28 - 5.
        sm_backButton.setY(Toolkit.getScreenHeight() - sm_backButton.getHeight() - BACK_BUTTON_OFFSET);

        sm_headerX = graph.getCollisionBox(BOX_INDEX_HEADER).getX();
        sm_headerY = graph.getCollisionBox(BOX_INDEX_HEADER).getY();
        sm_headerW = graph.getCollisionBox(BOX_INDEX_HEADER).getWidth();
        sm_headerH = graph.getCollisionBox(BOX_INDEX_HEADER).getHeight();

        for(int i=0;i<TOTAL_TROPHIES;i++){
            sm_trophiesX[i] = graph.getCollisionBox(i+BOX_INDEX_TOP_TROPHY).getX() + (graph.getCollisionBox(i+BOX_INDEX_TOP_TROPHY).getWidth()>>1); 
            sm_trophiesY[i] = graph.getCollisionBox(i+BOX_INDEX_TOP_TROPHY).getY() + (graph.getCollisionBox(i+BOX_INDEX_TOP_TROPHY).getHeight()>>1); 
        }
    }


    /**
     * Returns true when any flag computed from the given scores differs from the old flags,
     * including a trophy that was held before and is locked now.
     */
    public static boolean hasNewTrophy(int[] i_newScores){
        boolean[] newTrophies = calculateUnlockedTrophies(i_newScores);

        for(int i=0;i<TOTAL_TROPHIES;i++){
            if(newTrophies[i]!=sm_oldUnlockedTrophies[i]){
                return true;
            }
        }

        return false;
    }
    /**
     * A back-button press or a system back returns at once, before any timer advances: to the map
     * when the screen came from the tally, otherwise to the menu. In the tally case, entering
     * STATE_CLOSING_CLOSE_UP also returns to the map, so dismissing the close-up leaves the
     * screen. In every other case the result is EVENT_NONE.
     */
    public static int logicUpdate(int delta){
        int event = EVENT_NONE;

        int buttonEvent = sm_backButton.update(delta);
        
         if (buttonEvent == BUTTON_BACK_EVENT||DCMinigolf3D.isBackButtonPressed()) {
            return (sm_backToMap)?EVENT_BACK_TO_MAP:EVENT_BACK_TO_MENU;
        }else
        {
            if(sm_backToMap && sm_state==STATE_CLOSING_CLOSE_UP)
                  return EVENT_BACK_TO_MAP;

            //-- Update effects rotation
            sm_EffectsRotation += EFFECTS_ROTATION_SPEED * delta;
            // Wrapping keeps the angle small so float precision does not degrade over time.
            if(sm_EffectsRotation > Math.PI * 2)
                sm_EffectsRotation -= Math.PI * 2;
		//-- Update header animation
        //-- Check if the text need an animation
        if(sm_trophyHeaderStringWidth > sm_headerW){

            sm_trophyHeaderOffset += HEADER_ANIMATION_SPEED * delta;
            
            // With width 300, the offset wraps at 625 to 300 plus the overshoot. Offset 625 puts
            // the second copy at right edge - 300, which is where the first copy sits at offset
            // 300, so the loop is seamless.
            if(sm_trophyHeaderOffset >= (sm_trophyHeaderStringWidth << 1)+HEADER_ANIMATION_SPACING){
                float diff = sm_trophyHeaderOffset - ((sm_trophyHeaderStringWidth << 1)+HEADER_ANIMATION_SPACING);
                sm_trophyHeaderOffset = sm_trophyHeaderStringWidth + diff;
            }
        }

            switch(sm_state){
                case STATE_NORMAL:{

                }
                break;
                case STATE_OPENING_CLOSE_UP:{
                    sm_animationTime += delta;
                    // With integer times this waits until at least 500 units have accumulated.
                    if(sm_animationTime > ANIMATION_TIME-1){
                        sm_continueTime  = 0;
                        changeState(STATE_CLOSE_UP_OPEN);
                    }
                }
                break;
                case STATE_CLOSE_UP_OPEN:{
                    sm_continueTime += delta;
                    // Clamped at 2500, the point where the footer alpha reaches 1.
                    sm_continueTime = Math.min(CONTINUE_TIME+CONTINUE_ANIMATION_TIME,sm_continueTime);
                }
                break;
                case STATE_CLOSING_CLOSE_UP:{
                    sm_animationTime += delta;

                    if(sm_animationTime > ANIMATION_TIME-1){
                        // Clearing the selection makes drawCloseUp draw only its overlay until
                        // another trophy is chosen.
                        sm_clickedTrophy = -1;
                        changeState(STATE_NORMAL);
                        sm_continueTime = 0;
                    }
                }
                break;
            }

        }
        return event;
    }
	/**
	 * In the normal state, event type 0 records the first trophy, in index order, whose centre is
	 * closer than 38 pixels; a point 30 and 20 pixels away is about 36.1 away and counts. Event
	 * type 1 on that same trophy opens its close-up, and sm_trophyDown is cleared either way.
	 * While the close-up is open, event type 1 starts closing it; other states ignore pointer
	 * input.
	 */
	public static void pointerEventOccurred( int xPos, int yPos, int eventType){
        switch(sm_state){
            case STATE_NORMAL:
            {
                sm_backButton.pointerEvent(xPos,yPos,eventType);
                if(eventType == 0){
                    //-- Check intersections with trophies or information requests.
                    sm_trophyDown = -1;
                    
                    for(int i=0;i<TOTAL_TROPHIES;i++){
                        float difX = Math.abs(xPos - sm_trophiesX[i]);
                        float difY = Math.abs(yPos - sm_trophiesY[i]);
                        float distance = (float)Math.sqrt(difX * difX + difY * difY);
                        if(distance < TROPHY_COLLISION_RADIUS){
                            //-- The click was inside a trophy.
                            sm_trophyDown = i;
                            break;
                        }
                    }

                }else if(eventType == 1){
                    for(int i=0;i<TOTAL_TROPHIES;i++){
                        float difX = Math.abs(xPos - sm_trophiesX[i]);
                        float difY = Math.abs(yPos - sm_trophiesY[i]);
                        float distance = (float)Math.sqrt(difX * difX + difY * difY);

                        if(distance < TROPHY_COLLISION_RADIUS){
                            if(i == sm_trophyDown){
                                    //-- The click was inside a trophy.
                                    sm_clickedTrophy = i;
                                    sm_animationTime = 0;
                                    changeState(STATE_OPENING_CLOSE_UP);

                                    //-- Set header closeupstring
                                    sm_headerStringCloseUp.clear();
                                    // The header shows the instructions for a locked trophy, the
                                    // "new" text for one won in this visit, and the "old" text for
                                    // one held before.
                                    if(!sm_newUnlockedTrophies[i] && !sm_oldUnlockedTrophies[i]){
                                        sm_headerStringCloseUp.append(TROPHIES_INSTRUCTIONS_TEXTS[i]);
                                    }else{
                                        if(!sm_oldUnlockedTrophies[i])
                                            sm_headerStringCloseUp.append(Toolkit.getText(NEW_TROPHIES_TIDS[i]));
                                        else    
                                            sm_headerStringCloseUp.append(Toolkit.getText(OLD_TROPHIES_TIDS[i]));
                                    }
                                    sm_trophyHeaderStringWidth = DCMinigolf3D.smFontScorecardHeadline.stringWidth(sm_headerStringCloseUp);
                                    sm_trophyHeaderOffset = 0;
                            }
                            break;
                        }
                    }

                    sm_trophyDown = -1;
                       
                }
            }
            break;
            case STATE_CLOSE_UP_OPEN:
            {
                if(eventType == 1){
                    //-- Click will retreat the closing up trophy screen.
                    changeState(STATE_CLOSING_CLOSE_UP);
                    sm_animationTime = 0;
                }
            }
            break;
        }
    }
}
